/*
 * Review-order screen of checkout. It shows one cart, found by the id in the intent, with its
 * merchant, items and prices, and it offers two ways on: the Next button to the shipping screen,
 * or a Google Wallet buy button that leads to order placement. Either path first needs the
 * legal-age confirmation, which is stored in preferences and sent to the user settings endpoint.
 * The question dialog's id (1 or 2) tells onAgeConfirmed which path to resume. The cart is
 * reloaded on each resume and after updates, which also refreshes the item list, the summary and
 * the wallet request.
 */
package com.soltator.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.dialogfragments.NotificationDialogFragment;
import com.android.vivino.dialogfragments.QuestionDialogFragment;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.Payment;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.ViewUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.soltator.android.analytics.AnalyticsEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;

/**
 * Serves as CartNavigator's cart view, as OrderPriceFragment's listener and error reporter, and as
 * listener for the question and quantity dialogs, so most methods below are callbacks driven by
 * those collaborators.
 */
public class YourOrderActivity extends AppCompatActivity
        implements NotificationDialogFragment.NotificationDialogListener, QuestionDialogFragment.QuestionDialogListener,
        CartNavigator.CartView, QuantityPickerBottomSheetDialogFragment.OnChangeListener,
        OrderPriceFragment.OrderPriceListener, ErrorReporter {

    private static final String logTag = YourOrderActivity.class.getSimpleName();

    private View progressBar;

    private GoogleApiClient googleApiClient;
    private SupportWalletFragment walletFragment;
    private OrderPriceFragment orderPriceFragment;
    /**
     * Set from the result of request code 1001 and kept across recreation through the saved-state
     * bundle; placeOrderOrConfirmAge builds the order from it.
     */
    private MaskedWallet maskedWallet;
    /**
     * One dialog reused for every reportError call; only its message changes.
     */
    private AlertDialog errorDialog;
    /**
     * Set once isReadyToPay succeeds, so refreshCart can create the wallet fragment if it does not
     * exist yet.
     */
    private boolean showWalletButton;

    private View walletButtonContainer;
    private RecyclerView recyclerView;
    private TextView nextButton;

    /**
     * Replaced by refreshCart and onCartUpdated; the other methods read the latest copy through
     * this field.
     */
    private CartBackend cart;
    private CartNavigator.CartSummaryPresenter cartSummaryPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the masked wallet lets placeOrderOrConfirmAge still use it after the activity
        // is recreated.
        if (savedInstanceState != null) {
            maskedWallet = savedInstanceState.getParcelable("maskedWallet");
        }

        Bundle extras = getIntent().getExtras();
        // Defaults to 0 when the extra is absent.
        long cartId = getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0L);
        cart = CartManager.findCart(cartId);

        // A US cart with no shipping state is sent to ShippingActivity with the same promo,
        // prefill, billing-state and cart-id extras, and this screen finishes without building its
        // layout.
        if ("us".equals(cart.shipping_country) && TextUtils.isEmpty(cart.shipping_state)) {
            // Missing shipping state for us cart.
            PurchaseOrderBody purchaseOrderBody = new PurchaseOrderBody();
            // The order body starts empty here, unlike in goToShipping, which copies the vintage
            // and delivery choices into it.
            Intent intent = new Intent(this, ShippingActivity.class);
            intent.putExtra("PURCHASE_ORDER", purchaseOrderBody);
            intent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
            if (extras.containsKey("PURCHASE_ORDER_PREFILL")) {
                intent.putExtra("PURCHASE_ORDER_PREFILL", extras.getSerializable("PURCHASE_ORDER_PREFILL"));
            }
            if (extras.containsKey("ARG_BILLING_STATE")) {
                intent.putExtra("ARG_BILLING_STATE", extras.getSerializable("ARG_BILLING_STATE"));
            }
            intent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
            startActivity(intent);
            // Finishing takes this screen off the back stack, so Back from shipping does not
            // return to it.
            finish();
        }
        else {
            setContentView(R.layout.activity_your_order);
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            progressBar = findViewById(R.id.progressBar);
            // Stays hidden until showProgress is called through the cart-view interface.
            progressBar.setVisibility(View.GONE);

            TextView agree = (TextView) findViewById(R.id.i_agree);
            // LinkMovementMethod makes the links in the agreement text respond to taps.
            agree.setMovementMethod(LinkMovementMethod.getInstance());

            Log.w(logTag, "activity_start_time" + System.currentTimeMillis());
            // Start time of this screen; goToShipping subtracts it from the current time to report
            // how long the user stayed here.
            ApiClient.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();

            ViewUtils.setActionBarTypeface(this);

            ImageView merchant_image = (ImageView) findViewById(R.id.merchant_image);
            MerchantBackend merchantBackend = cart.merchant;
            // Every step of the image chain is checked; if any is missing, the image view is
            // hidden instead of loading.
            if (merchantBackend != null && merchantBackend.image != null && merchantBackend.image.variations != null && merchantBackend.image.variations.medium_square != null) {
                // Loads the medium square variant, rounds its corners by 5dp, and fits and
                // center-crops it into the view.
                Picasso.with(this)
                        .load(merchantBackend.image.variations.medium_square)
                        .transform(new RoundedTransformationBuilder().cornerRadiusDp(5.0F).build())
                        .fit()
                        .centerCrop().into(merchant_image, null);
            } else {
                merchant_image.setVisibility(View.GONE);
            }

            // The price fragment comes from the layout; it is given the cart id and this activity
            // as both listener and error reporter.
            orderPriceFragment = (OrderPriceFragment) getSupportFragmentManager().findFragmentById(R.id.orderPriceFragment);
            orderPriceFragment.cartId = cart.id;
            orderPriceFragment.listener = this;
            orderPriceFragment.errorReporter = this;

            TextView merchantName = (TextView) findViewById(R.id.merchant_name);
            if (merchantBackend != null) {
                merchantName.setText(merchantBackend.getName());
            }

            walletButtonContainer = findViewById(R.id.activity_your_order_dynamic_wallet_button_fragment);

            cartSummaryPresenter = new CartNavigator.CartSummaryPresenter(this, findViewById(R.id.cart_summary));
            cartSummaryPresenter.showPrices = false;
            cartSummaryPresenter.showDiscounts = false;

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

            nextButton = (TextView) findViewById(R.id.next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Age verification is remembered in preferences; once it is set, Next goes
                    // straight to shipping, otherwise the question dialog is shown first.
                    if (ApiClient.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false)) {
                        goToShipping();
                    }
                    else {
                        // Any earlier dialog under the same tag is removed in the same
                        // transaction, so only one is shown at a time.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("notificationDialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        // US carts get their own wording of the age question.
                        String text = "us".equals(cart.shipping_country) ? getString(R.string.i_am_of_legal_drinking_age_us) : getString(R.string.i_am_of_legal_drinking_age);
                        // Dialog id 2: continue to shipping once the age is confirmed
                        DialogFragment df = QuestionDialogFragment.newInstance(getString(R.string.confirm_your_age), text, getString(R.string.yes), getString(R.string.no), 2);
                        df.show(ft, "notificationDialog");
                    }
                }
            });

            // The connection callbacks are empty; the client only serves as the handle passed to
            // the Wallet calls below.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this,
                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public final void onConnected(Bundle connectionHint) {}
                        @Override
                        public final void onConnectionSuspended(int cause) {}
                    }, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public final void onConnectionFailed(ConnectionResult result) {}
                    });

            Wallet.WalletOptions.Builder walletOptionsBuilder = new Wallet.WalletOptions.Builder();
            // The same environment value is passed to the wallet fragment options in setupWallet.
            walletOptionsBuilder.setEnvironment(1);
            googleApiClient = builder.addApi(Wallet.API, walletOptionsBuilder.build()).build();

            googleApiClient.connect();

            IsReadyToPayRequest request = IsReadyToPayRequest.newBuilder().build();

            // The request is made right after connect, and the answer arrives later in this
            // callback.
            Wallet.Payments.isReadyToPay(
                    googleApiClient, request).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(Result result) {

                    BooleanResult readyToPayResult = (BooleanResult) result;
                    // A failed status is only logged, so showWalletButton stays false, Next keeps
                    // its default text and no wallet button is added.
                    if (readyToPayResult.getStatus().isSuccess()) {
                        if (readyToPayResult.getValue()) {
                            /**
                             * Ready to pay. Continue with Buy button display.
                             */
                            showWalletButton = true;
                            setupWallet();
                            nextButton.setText(R.string.continue_with_credit_card);
                        }
                    }
                    else {
                        Log.e(logTag, "isReadyToPay:" + readyToPayResult.getStatus());
                    }
                }
            });

            // Built once and shown by reportError; its OK button just cancels it.
            errorDialog = new AlertDialog.Builder(this).setTitle(R.string.error).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create();
        }
    }

    /**
     * Carries the vintage substitution and delivery instructions from the price fragment to the
     * shipping screen, together with the promo flag, the cart id and any prefill or billing-state
     * extras. Unlike the US redirect in onCreate, this activity stays on the back stack.
     */
    private void goToShipping() {
        PurchaseOrderBody purchaseOrderBody = new PurchaseOrderBody();
        purchaseOrderBody.allows_vintage_upgrade = orderPriceFragment.getVintageSubstitution();
        purchaseOrderBody.shipping_instructions = orderPriceFragment.getDeliveryInstructions();

        Intent intent = new Intent(YourOrderActivity.this, ShippingActivity.class);

        // Both durations are the current time minus a stored start time; for example, a screen
        // start of 1000 ms and a current time of 46000 ms give 45000 ms. If
        // checkout_flow_start_time was never stored, its default of 0 makes the flow value equal
        // the current time in milliseconds.
        CheckoutTracker.trackEvent(AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_NEXT, "Parent", "Review order", "Next screen", "Shipping info", "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0L), "Flow - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0L));

        intent.putExtra("PURCHASE_ORDER", purchaseOrderBody);
        intent.putExtra("ARG_IS_PROMO", getIntent().getBooleanExtra("ARG_IS_PROMO", false));
        // Optional extras are forwarded only if this activity received them.
        if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
            intent.putExtra("PURCHASE_ORDER_PREFILL", getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL"));
        }
        if (getIntent().hasExtra("ARG_BILLING_STATE")) {
            intent.putExtra("ARG_BILLING_STATE", getIntent().getSerializableExtra("ARG_BILLING_STATE"));
        }
        intent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
        startActivity(intent);
    }

    @Override
    public final void onDialogCancelled(int id) {
        // Cancelling the question raised by Next (id 2) closes the screen; cancelling the wallet
        // one (id 1) leaves it open.
        if (id == 2) {
            supportFinishAfterTransition();
        }
    }

    @Override
    public final void onDialogDismissed() {}

    @Override
    public final void onAgeConfirmed(int id) {
        // 1: Android Pay order, 2: continue to shipping
        if (id == 1 || id == 2) {
            // The flag is saved locally first, so later checks pass at once; the server update
            // runs in the background and its response and failure are both ignored.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("is_age_verified", true);
            ApiClient.getInstance().getPreferences().edit().putBoolean("pref_key_is_age_verified", true).apply();
            ApiClient.getInstance().soltatorGoApi.updateUserSettings(ApiClient.getInstance().getUserId(), jsonObject).enqueue(new Callback<UserBackend>() {
                @Override
                public final void onResponse(Call<UserBackend> call, Response<UserBackend> response) {}
                @Override
                public final void onFailure(Call<UserBackend> call, Throwable t) {}
            });

            // Id 1 resumes the wallet order and id 2 resumes the Next button's path to shipping.
            if (id == 1) {
                placeOrderOrConfirmAge();
            }
            else {
                goToShipping();
            }
        }
    }

    @Override
    public final void onAndroidPaySelected() {}

    @Override
    public final void closeScreen() {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the masked wallet so onCreate can restore it.
        outState.putParcelable("maskedWallet", maskedWallet);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects only a client that is still connected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays -1 when there is no result data or the data has no error-code extra.
        int errorCode = -1;
        if (data != null) {
            errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
        }
        switch (requestCode) {
            // Request code 1 is always shown as a wallet error, whatever the result code.
            case 1:
                showWalletError(errorCode);
                break;
            // 1001 is the masked wallet request code set in setupWallet: OK stores the wallet and
            // goes on to the order, cancel does nothing, and any other result shows the error.
            case 1001:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                            placeOrderOrConfirmAge();
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                    default:
                        showWalletError(errorCode);
                        break;
                }
                break;
        }
        // The superclass call lets the activity forward results that belong to its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds shipping and payment details from maskedWallet and opens PlaceOrderActivity with
     * Android Pay as the payment method. An unverified user is shown the age question with id 1,
     * and confirming it calls this method again through onAgeConfirmed.
     */
    private void placeOrderOrConfirmAge() {
        if (ApiClient.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false)) {
            PurchaseOrderBody purchaseOrderBody = new PurchaseOrderBody();
            // Needs maskedWallet, which onActivityResult or the restored state supplies before
            // this point.
            purchaseOrderBody.shipping = shippingFromWallet(maskedWallet);
            purchaseOrderBody.payment = paymentFromWallet(maskedWallet);

            Intent intent = new Intent(this, PlaceOrderActivity.class);
            intent.putExtra("PURCHASE_ORDER", purchaseOrderBody);
            intent.putExtra("ARG_IS_PROMO", getIntent().getBooleanExtra("ARG_IS_PROMO", false));
            intent.putExtra("arg_android_pay_wallet", maskedWallet);
            intent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
            intent.putExtra("ARG_PAYMENT_METHOD", OrderPriceFragment.PaymentMethod.ANDROID_PAY);
            startActivity(intent);
        }
        else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("notificationDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            String text = "us".equals(cart.shipping_country) ? getString(R.string.i_am_of_legal_drinking_age_us) : getString(R.string.i_am_of_legal_drinking_age);
            // Dialog id 1: place the Android Pay order once the age is confirmed
            DialogFragment df = QuestionDialogFragment.newInstance(getString(R.string.confirm_your_age), text, getString(R.string.yes), getString(R.string.no), 1);
            df.show(ft, "notificationDialog");
        }
    }

    /**
     * Copies the billing address with the country code lowercased; state is set, and lowercased,
     * only for US addresses and is otherwise left unset. For example, country "US" with area "CA"
     * gives country "us" and state "ca".
     */
    static Payment paymentFromWallet(MaskedWallet maskedWallet) {
        Payment payment = new Payment();
        payment.address = new Address();
        UserAddress billingAddress = maskedWallet.getBuyerBillingAddress();
        payment.address.city = billingAddress.getLocality();
        payment.address.street = billingAddress.getAddress1();
        payment.address.street2 = billingAddress.getAddress2();
        payment.address.country = billingAddress.getCountryCode().toLowerCase(Locale.ENGLISH);
        if ("us".equals(payment.address.country)) {
            payment.address.state = billingAddress.getAdministrativeArea().toLowerCase(Locale.ENGLISH);
        }
        payment.address.zip = billingAddress.getPostalCode();
        payment.name = maskedWallet.getBuyerBillingAddress().getName();
        payment.phone = maskedWallet.getBuyerBillingAddress().getPhoneNumber();
        return payment;
    }

    /**
     * Unlike paymentFromWallet, the state is always copied as given and lowercased only for US. A
     * non-US area such as "NSW" stays "NSW", while a US "NY" becomes "ny".
     */
    static Shipping shippingFromWallet(MaskedWallet maskedWallet) {
        Shipping shipping = new Shipping();
        shipping.email = maskedWallet.getEmail();
        shipping.address = new Address();
        UserAddress shippingAddress = maskedWallet.getBuyerShippingAddress();
        shipping.address.city = shippingAddress.getLocality();
        shipping.address.street = shippingAddress.getAddress1();
        shipping.address.street2 = shippingAddress.getAddress2();
        shipping.address.state = shippingAddress.getAdministrativeArea();
        shipping.address.country = shippingAddress.getCountryCode().toLowerCase(Locale.ENGLISH);
        if ("us".equals(shipping.address.country)) {
            shipping.address.state = shippingAddress.getAdministrativeArea().toLowerCase(Locale.ENGLISH);
        }
        shipping.address.zip = shippingAddress.getPostalCode();
        shipping.name = maskedWallet.getBuyerShippingAddress().getName();
        shipping.phone = maskedWallet.getBuyerShippingAddress().getPhoneNumber();
        return shipping;
    }

    /**
     * Creates the wallet buy-button fragment for the current cart, puts it into the dynamic
     * container and calls the price fragment's selectPaymentMethod with null. The masked wallet
     * comes back to onActivityResult under request code 1001.
     */
    private void setupWallet() {
        WalletFragmentStyle walletFragmentStyle = new WalletFragmentStyle()
                .setBuyButtonText(5)
                .setBuyButtonAppearance(4);

        // The button fills its container, whose visibility setPaymentVisibility controls.
        walletFragmentStyle.setBuyButtonWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        walletFragmentStyle.setBuyButtonHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        WalletFragmentOptions walletFragmentOptions = WalletFragmentOptions.newBuilder()
                .setEnvironment(1)
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(1)
                .setMode(1)
                .build();

        walletFragment = SupportWalletFragment.newInstance(walletFragmentOptions);
        // Built from the cart and the publishable-key string resource; refreshCart rebuilds it
        // with the same arguments whenever the cart is reloaded.
        MaskedWalletRequest maskedWalletRequest = WalletRequests.createMaskedWalletRequest(cart, getString(R.string.STRIPE_PUBLISHABLE_KEY), "4.1.3");

        WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                .setMaskedWalletRequest(maskedWalletRequest)
                .setMaskedWalletRequestCode(1001);

        walletFragment.setOnStateChangedListener(new SupportWalletFragment.OnStateChangedListener() {
            @Override
            public final void onStateChanged(SupportWalletFragment fragment, int oldState, int newState, Bundle extras) {
                // Tracks the Android Pay button event
                if (oldState == 2 && newState == 3) {
                    CheckoutTracker.trackEvent(AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_ANDROID_PAY);
                }
            }
        });

        walletFragment.initialize(startParamsBuilder.build());
        // replace swaps out any fragment already in the container, so a repeat call leaves one buy
        // button rather than a stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_your_order_dynamic_wallet_button_fragment, walletFragment).commit();

        orderPriceFragment.selectPaymentMethod(null);
    }

    /**
     * Code 406 gets the spending-limit message; any other code, including -1 when none was
     * supplied, shows the generic unavailable text with the code added on a new line.
     */
    private void showWalletError(int errorCode) {
        switch (errorCode) {
            case 406:
                Toast.makeText(this, getString(R.string.spending_limit_exceeded), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, getString(R.string.google_wallet_unavailable) + "\n" + getString(R.string.error_code, errorCode), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public final void setCheckoutVisibility(int visibility) {
        nextButton.setVisibility(visibility);
    }

    /**
     * Applies to the container rather than the wallet fragment, so it works whether or not a
     * fragment has been added.
     */
    @Override
    public final void setPaymentVisibility(int visibility) {
        walletButtonContainer.setVisibility(visibility);
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onCartUpdated(CartBackend cart) {
        this.cart = cart;
        CartManager.saveCart(cart);
        refreshCart();
    }

    @Override
    public final void onChangeRequested(CartItemBackend cartItemBackend, CheckoutPrice prices, int minimumQuantity) {
        // Passes this activity as both context and cart view, so the result comes back through
        // onCartUpdated or the progress callbacks.
        CartNavigator.updateCartItemQuantity(this, this, cart.id, cartItemBackend, prices, minimumQuantity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart is reloaded from CartManager every time the screen returns to the foreground.
        refreshCart();
    }

    /**
     * Reloads the cart by id and rebinds the summary and list. The wallet request is updated if
     * the fragment exists, or the fragment is created if isReadyToPay has already succeeded. Then
     * CartNavigator checks for an empty cart and the price fragment updates its promo section.
     */
    private void refreshCart() {
        cart = CartManager.findCart(cart.id);
        cartSummaryPresenter.bindCart(cart, null);
        // An existing adapter is updated in place, so the list is built only once.
        if (recyclerView.getAdapter() != null) {
            ((CartNavigator.CartAdapter) recyclerView.getAdapter()).updateCart(cart);
        }
        else {
            recyclerView.setAdapter(new CartNavigator.CartAdapter(this, cart, this, this));
        }
        // Refresh wallet with the correct shopping cart.
        if (walletFragment != null) {
            walletFragment.updateMaskedWalletRequest(WalletRequests.createMaskedWalletRequest(cart, getString(R.string.STRIPE_PUBLISHABLE_KEY), "4.1.3"));
        }
        else if (showWalletButton) {
            setupWallet();
        }
        CartNavigator.finishIfCartEmpty(this, cart);
        orderPriceFragment.updatePromoVisibility(cart);
    }

    @Override
    public final void reportError(String error) {
        if (errorDialog.isShowing()) {
            return;
        }
        errorDialog.setMessage(error);
        errorDialog.show();
    }
}
