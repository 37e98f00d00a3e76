/*
 * Shows the final order review for one cart and sends its purchase order to the backend. onCreate
 * loads the cart from CartManager by id, takes the PurchaseOrderBody and billing state from the
 * extras or the saved state, and wires the buttons. The next button either asks the wallet for a
 * full wallet, whose result comes back through onActivityResult and then submitOrder, or calls
 * submitOrder directly. submitOrder first pushes the shipping state to the cart when CartNavigator
 * reports it invalid, and otherwise checks out only a valid cart. The fields cart, purchaseOrder
 * and maskedWallet are shared by click handlers, activity results and network callbacks, and
 * refreshCart redraws the summary, total, footer and wallet request from the stored cart after
 * each change.
 */
package com.soltator.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.dialogfragments.NotificationDialogFragment;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.ErrorResponse;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.AnimationUtils;
import com.android.vivino.views.ViewUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.stripe.android.model.Token;
import com.stripe.android.net.TokenParser;
import com.soltator.android.analytics.AnalyticsEvents;

import retrofit2.Response;

import java.io.IOException;

/**
 * The listener interfaces let the cart adapter, the quantity picker, the price fragment and the
 * notification dialog call back into this activity, so all of them act on the same cart and order
 * fields.
 */
public class PlaceOrderActivity extends AppCompatActivity implements NotificationDialogFragment.NotificationDialogListener,
                                                                                 CartNavigator.CartView,
                                                                                 QuantityPickerBottomSheetDialogFragment.OnChangeListener,
                                                                                 OrderPriceFragment.OrderPriceListener, ErrorReporter {
  private static final String TAG = PlaceOrderActivity.class.getSimpleName();
  private RecyclerView recyclerView;
  /**
   * The launching extras are kept so the promo flag can still be read when checkout succeeds.
   */
  private Bundle extras;
  private View progressBarContainer;
  private AlertDialog errorDialog;
  private View footerContainer;
  private ScrollView scrollView;
  /**
   * Reassigned by refreshCart to the copy held in CartManager. onCreate dereferences it without a
   * null check, so ARG_SHOPPING_CART_ID must name a cart that CartManager can find.
   */
  private CartBackend cart;
  private Button nextButton;
  private CartNavigator.CartSummaryPresenter cartSummaryPresenter;
  private TextView merchantName;
  private TextView orderTotalText;
  private TextView agreeText;
  private GoogleApiClient googleApiClient;
  /**
   * When this is non-null the order is paid through the wallet: it selects the next button's path,
   * what the edit buttons open, and the payment row's branding.
   */
  private MaskedWallet maskedWallet;
  /**
   * Package-private. It is written into the saved state and into every intent to the shipping,
   * billing and confirmation screens.
   */
  PurchaseOrderBody purchaseOrder;
  BillingActivity.BillingState billingState;
  /**
   * Set just before a non-wallet submitOrder and used as the start of the reported API response
   * time.
   */
  private long requestStartTime;
  private PurchaseOrderPreFill prefill;
  private OrderPriceFragment orderPriceFragment;
  /**
   * Set once the readiness check succeeds with true, so refreshCart can build the wallet button if
   * it does not exist yet.
   */
  private boolean walletPending;
  /**
   * Created by showWalletButton. Once it is non-null, refreshCart updates its masked wallet
   * request instead of building a new button.
   */
  private SupportWalletFragment walletFragment;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_place_order);
    scrollView = (ScrollView) findViewById(R.id.scroll_view);
    findViewById(R.id.shipping_message_container).setVisibility(View.GONE);
    merchantName = (TextView) findViewById(R.id.merchant_name);
    agreeText = (TextView) findViewById(R.id.i_agree);
    progressBarContainer = findViewById(R.id.progressBarContainer);
    // Progress stays hidden until a network call or a full wallet request starts.
    progressBarContainer.setVisibility(View.GONE);
    nextButton = (Button) findViewById(R.id.next);
    orderTotalText = (TextView) findViewById(R.id.order_total);
    footerContainer = findViewById(R.id.footer_container);
    
    ActionBar supportActionBar = getDelegate().getSupportActionBar();
    if(supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
      ViewUtils.setActionBarTypeface(this);
    }
    
    // A single dialog is built once and reused by showError. Its OK button only cancels it.
    errorDialog = new AlertDialog.Builder(this).setTitle(R.string.error).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    }).create();
    
    Log.w(TAG, "activity_start_time" + System.currentTimeMillis());
    // The stored start time is subtracted from the current time in every analytics event on this
    // screen to report time spent here.
    ApiClient.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();
    
    extras = getIntent().getExtras();
    cart = CartManager.findCart(extras.getLong("ARG_SHOPPING_CART_ID"));
    
    // The saved state wins over the extras after re-creation, because wallet results and
    // onNewIntent replace both values after launch and onSaveInstanceState writes them under these
    // same keys.
    if(savedInstanceState == null) {
      purchaseOrder = (PurchaseOrderBody) extras.getSerializable("PURCHASE_ORDER");
      billingState = (BillingActivity.BillingState) extras.getSerializable("ARG_BILLING_STATE");
    } else {
      purchaseOrder = (PurchaseOrderBody) savedInstanceState.getSerializable("PURCHASE_ORDER");
      billingState = (BillingActivity.BillingState) savedInstanceState.getSerializable("ARG_BILLING_STATE");
    }
    
    final ImageView merchantImage = (ImageView) findViewById(R.id.merchant_image);
    MerchantBackend merchant = cart.merchant;

    // Each link of the image chain is checked. If any part is missing, the placeholder drawable is
    // shown instead of a network load.
    if(merchant != null && merchant.image != null && merchant.image.variations != null && merchant.image.variations.medium_square != null) {
      Picasso.with(this).load(merchant.image.variations.medium_square).transform(new com.makeramen.roundedimageview.RoundedTransformationBuilder()
          .cornerRadiusDp(5f).build()).fit().centerCrop().into(merchantImage, null);
    } else {
      merchantImage.setImageResource(R.drawable.icon_retailer_placeholder);
    }

    // The fragment gets the cart id, this activity as listener and this activity as error reporter
    // before initValues or any later call reaches it.
    orderPriceFragment = ((OrderPriceFragment) getSupportFragmentManager().findFragmentById(R.id.orderPriceFragment));
    orderPriceFragment.cartId = cart.id;
    orderPriceFragment.listener = this;
    orderPriceFragment.errorReporter = this;
    // initValues runs only on first creation, so re-creation does not hand the fragment its
    // starting values again.
    if(savedInstanceState == null) {
      // A null merchant or name gives false, and so does any name containing "soltator" in any case.
      // "Soltator Market" gives false, while "Corner Wine Shop" gives true.
      boolean hasNoSoltatorSelling = cart.merchant != null && cart.merchant.getName() != null && !cart.merchant.getName().toLowerCase().contains("soltator"); 
      orderPriceFragment.initValues(hasNoSoltatorSelling, purchaseOrder.allows_vintage_upgrade);
    }
    if(merchant != null) merchantName.setText(merchant.getName());
    
  
    // Ship-to and price rows are turned off. The presenter is filled later by bindCart in
    // refreshCart.
    cartSummaryPresenter = new CartNavigator.CartSummaryPresenter(this, findViewById(R.id.cart_summary));
    cartSummaryPresenter.showMerchantShipsTo = false;
    cartSummaryPresenter.showPrices = false;
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    // Without LinkMovementMethod, links in the agreement text would show but could not be tapped.
    agreeText.setMovementMethod(LinkMovementMethod.getInstance());
    
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The network check comes before anything is copied into the order, so an offline tap
        // leaves the order unchanged.
        if(! MainApplication.isNetworkAvailable()) {
          showError(getString(R.string.no_network));
          return;
        }

        // The fragment's current choices are copied on every tap. With no coupon, coupon_code
        // becomes an empty string, while the PutCartBody calls below pass null instead.
        purchaseOrder.allows_vintage_upgrade = orderPriceFragment.getVintageSubstitution();
        purchaseOrder.shipping_instructions = orderPriceFragment.getDeliveryInstructions();
        purchaseOrder.coupon_code = cart.coupon_discount != null ? cart.coupon_discount.code : "";

        // Wallet path: shipping and payment are rebuilt from the masked wallet, and the full
        // wallet is requested under FULL_WALLET_REQUEST. The order is submitted from
        // onActivityResult after the payment token arrives, so the progress shown here stays up
        // until that result.
        if(maskedWallet != null) {
          progressBarContainer.setVisibility(View.VISIBLE);
          purchaseOrder.shipping = YourOrderActivity.shippingFromWallet(maskedWallet);
          purchaseOrder.payment = YourOrderActivity.paymentFromWallet(maskedWallet);
          // Missing payment name, address or phone fall back to the shipping values. The address
          // assignment shares the same address object, not a copy.
          if (purchaseOrder.payment.name == null) purchaseOrder.payment.name = purchaseOrder.shipping.name;
          if (purchaseOrder.payment.address == null) purchaseOrder.payment.address = purchaseOrder.shipping.address;
          if (purchaseOrder.payment.phone == null) purchaseOrder.payment.phone = purchaseOrder.shipping.phone;
          FullWalletRequest request = WalletRequests.createFullWalletRequest(cart, maskedWallet.getGoogleTransactionId(), cart.coupon_discount);
          Wallet.Payments.loadFullWallet(googleApiClient, request, FULL_WALLET_REQUEST);
        } else {
          // The same shipping fallbacks apply on the card path, before the order goes straight to
          // submitOrder.
          if (purchaseOrder.payment.name == null) purchaseOrder.payment.name = purchaseOrder.shipping.name;
          if (purchaseOrder.payment.address == null) purchaseOrder.payment.address = purchaseOrder.shipping.address;
          if (purchaseOrder.payment.phone == null) purchaseOrder.payment.phone = purchaseOrder.shipping.phone;
          requestStartTime = System.currentTimeMillis();
          submitOrder();
        }
      }
    });
    
    findViewById(R.id.shippingInformationLayout).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // With no stored time under a key, the default 0 makes the reported duration equal to the
        // current epoch milliseconds.
        CheckoutTracker.trackEvent(AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_EDIT_SHIPPING, "Shipping validation", true,
            "Screen - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0),
            "Flow - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0));
        // Without a wallet, ShippingActivity gets the current order, billing state, promo flag and
        // cart id. With a wallet, the wallet's own change screen opens, and its result returns
        // under CHANGE_MASKED_WALLET_REQUEST.
        if(maskedWallet == null) {
          Intent checkout = new Intent(PlaceOrderActivity.this, ShippingActivity.class);
          checkout.putExtra("PURCHASE_ORDER", purchaseOrder);
          checkout.putExtra("ARG_BILLING_STATE", billingState);
          checkout.putExtra("ARG_IS_PROMO", getIntent().getBooleanExtra("ARG_IS_PROMO", false));
          checkout.putExtra("ARG_SHOPPING_CART_ID", cart.id);
          // The prefill is forwarded only when the launching intent carried it.
          if(getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) checkout.putExtra("PURCHASE_ORDER_PREFILL", getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL"));
          startActivity(checkout);

        } else {
          Wallet.Payments
              .changeMaskedWallet(googleApiClient, maskedWallet.getGoogleTransactionId(), maskedWallet.getMerchantTransactionId(), 
                  CHANGE_MASKED_WALLET_REQUEST);
        }
      }
    });
    
    findViewById(R.id.paymentInformationLayout).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CheckoutTracker.trackEvent(AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_EDIT_BILLING, "Billing validation", true,
            "Screen - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0),
            "Flow - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0));
        if(maskedWallet == null) {
          // BillingActivity is told that shipping info did not change, along with the order,
          // billing state and cart id.
          Intent checkout = new Intent(PlaceOrderActivity.this, BillingActivity.class);
          checkout.putExtra("PURCHASE_ORDER", purchaseOrder);
          checkout.putExtra("ARG_BILLING_STATE", billingState);
          checkout.putExtra("ARG_SHIPPING_INFO_CHANGED", false);
          if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
            checkout.putExtra("PURCHASE_ORDER_PREFILL", getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL"));
          }
          checkout.putExtra("ARG_SHOPPING_CART_ID", cart.id);
          startActivity(checkout);
        } else {
          // With a wallet, billing edits go through the same wallet change flow as shipping edits.
          Wallet.Payments.changeMaskedWallet(googleApiClient, maskedWallet.getGoogleTransactionId(), maskedWallet.getMerchantTransactionId(), CHANGE_MASKED_WALLET_REQUEST);
        }
      }
    });
  
  
    if(getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
      // Once set, prefill makes showPaymentInfo show the saved card and makes the wallet setup
      // below discard any wallet passed in.
      prefill =  (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
    }
  
    if(getIntent().hasExtra("arg_android_pay_wallet")) {
      maskedWallet = getIntent().getParcelableExtra("arg_android_pay_wallet");
    }

    // Without a prefill, the wallet is set up only when the chosen payment method is ANDROID_PAY
    // and a masked wallet arrived. With a prefill, the wallet is cleared first, so setupAndroidPay
    // takes its branch that may offer the wallet button.
    if(prefill == null) {
      OrderPriceFragment.PaymentMethod paymentMethod = (OrderPriceFragment.PaymentMethod) getIntent().getSerializableExtra("ARG_PAYMENT_METHOD");
        if(OrderPriceFragment.PaymentMethod.ANDROID_PAY.equals(paymentMethod) && maskedWallet != null) {
          setupAndroidPay();
        }
    } else {
      maskedWallet = null;
      setupAndroidPay();
    }
  
    // Both the address and payment rows are drawn before updateCartIfNeeded, which may replace the
    // cart but does not change purchaseOrder.
    showShippingAddress();
    showPaymentInfo();

    // If the cart's shipping state does not match the order's, the cart is updated on the backend
    // before the user can place the order.
    updateCartIfNeeded();
  }

  /**
   * Builds and connects a client for the Wallet API, then asks whether the wallet can pay. When a
   * masked wallet already exists, a failed check is only logged. Otherwise a successful check that
   * returns true marks walletPending and builds the wallet button.
   */
  private void setupAndroidPay() {
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this, new GoogleApiClient.ConnectionCallbacks() {
      @Override public void onConnected(Bundle connectionHint) {  }
  
      @Override public void onConnectionSuspended(int cause) { }
    }, new GoogleApiClient.OnConnectionFailedListener() {
      @Override
      public void onConnectionFailed(ConnectionResult result) {
      }
    });
    Wallet.WalletOptions.Builder walletOptions = new Wallet.WalletOptions.Builder();
    walletOptions.setEnvironment(1);
    googleApiClient = builder.addApi(Wallet.API, walletOptions.build()).build();
    googleApiClient.connect();
    
    if(maskedWallet != null) {
      Wallet.Payments.isReadyToPay(googleApiClient, IsReadyToPayRequest.newBuilder().build()).setResultCallback(
          new ResultCallback() {
            @Override
            public final void onResult(Result result) {
              // The raw callback gets a plain Result, so it is cast to the BooleanResult that
              // isReadyToPay produces to read both the status and the value.
              BooleanResult readyToPayResult = (BooleanResult) result;
              if (!readyToPayResult.getStatus().isSuccess()) {
                Log.e(TAG, "isReadyToPay:" + readyToPayResult.getStatus());
              }
            }
          });
    } else {
      Wallet.Payments.isReadyToPay(googleApiClient, IsReadyToPayRequest.newBuilder().build()).setResultCallback(
          new ResultCallback() {
            @Override
            public final void onResult(Result result) {
              BooleanResult readyToPayResult = (BooleanResult) result;
              if (readyToPayResult.getStatus().isSuccess()) {
                if (readyToPayResult.getValue()) {
                  walletPending = true;
                  showWalletButton();
                }
              } else {
                Log.e(TAG, "isReadyToPay:" + readyToPayResult.getStatus());
              }
            }
          });
    }
  }

  /**
   * Builds a wallet buy-button fragment whose masked wallet request comes from the current cart.
   * Registering MASKED_WALLET_REQUEST as its request code routes the button's result to that case
   * in onActivityResult. replace() swaps any earlier button in the container instead of stacking a
   * second one.
   */
  private void showWalletButton() {
    final WalletFragmentStyle style = new WalletFragmentStyle().setBuyButtonText(6).setBuyButtonAppearance(4);
    style.setBuyButtonWidth(TypedValue.COMPLEX_UNIT_DIP, 50);
    style.setBuyButtonHeight(TypedValue.COMPLEX_UNIT_DIP, 50);
    WalletFragmentOptions options = WalletFragmentOptions.newBuilder().setEnvironment(1).setFragmentStyle(style).setTheme(1).setMode(1).build();
    walletFragment = SupportWalletFragment.newInstance(options);
    final MaskedWalletRequest maskedWalletRequest = WalletRequests.createMaskedWalletRequest(cart,
        getString(R.string.STRIPE_PUBLISHABLE_KEY), "4.1.3");
    WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder().setMaskedWalletRequest(maskedWalletRequest).setMaskedWalletRequestCode(MASKED_WALLET_REQUEST);
    walletFragment.setOnStateChangedListener(new SupportWalletFragment.OnStateChangedListener() {

      @Override public void onStateChanged(SupportWalletFragment fragment, int oldState, int newState, Bundle extras) {
        if(oldState == 2 && newState == 3) {
          // The vintage option is logged as its string or as an empty string when null, along with
          // whether a coupon is applied.
          CheckoutTracker.trackEvent(AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_ANDROID_PAY, "Vintage Substitution Option", orderPriceFragment.getVintageSubstitution() != null ? orderPriceFragment.getVintageSubstitution().toString() : "", "Coupon applied", cart.coupon_discount != null);
        }
      }
    });
    walletFragment.initialize(startParamsBuilder.build());
    getSupportFragmentManager().beginTransaction().replace(R.id.activity_place_order_dynamic_wallet_button_fragment, walletFragment).commit();
    // After the wallet button is added, the price fragment's selection is set to CREDIT_CARD.
    orderPriceFragment.selectPaymentMethod(OrderPriceFragment.PaymentMethod.CREDIT_CARD);
  }
  
  /**
   * The shipping and billing screens return here with an updated order. Both fields are replaced,
   * the rows are redrawn, the address is marked as verified and the next button is enabled.
   * getIntent() still returns the launching intent, because setIntent is not called, so prefill
   * and promo reads keep using the first extras.
   */
  @Override protected void onNewIntent(Intent intent) {
    // The new intent must carry PURCHASE_ORDER, because showShippingAddress dereferences it right
    // away.
    purchaseOrder = (PurchaseOrderBody) intent.getSerializableExtra("PURCHASE_ORDER");
    billingState = (BillingActivity.BillingState) intent.getSerializableExtra("ARG_BILLING_STATE");
    showShippingAddress();
    showPaymentInfo();
    super.onNewIntent(intent);
    findViewById(R.id.please_verify_address).setVisibility(View.GONE);
    findViewById(R.id.shipping_border).setBackgroundResource(R.drawable.green_border);
    nextButton.setEnabled(true);
  
    updateCartIfNeeded();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Home starts CheckPrefilDataActivity with arg_close set, logs the back event, then finishes
    // this screen.
    if (id == android.R.id.home) {
      Intent intent = new Intent(this, CheckPrefilDataActivity.class);
      intent.putExtra("arg_close", true);
      startActivity(intent);
      trackBackPressed();
      supportFinishAfterTransition();

      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override public void onSaveInstanceState(Bundle outState) {
    // Both keys match the ones onCreate reads from savedInstanceState.
    outState.putSerializable("ARG_BILLING_STATE", billingState);
    outState.putSerializable("PURCHASE_ORDER", purchaseOrder);
    super.onSaveInstanceState(outState);
  }
  
  @Override protected void onDestroy() {
    super.onDestroy();
    // Disconnects only a client that was built by setupAndroidPay and is still connected.
    if(googleApiClient != null && googleApiClient.isConnected()) {
      googleApiClient.disconnect();
    }
  }
  
  @Override public void onBackPressed() {
    trackBackPressed();
    super.onBackPressed();
  }
  
  /**
   * When the dialog is already showing, the new message is dropped, but progress is still hidden
   * so the screen does not stay blocked.
   */
  public final void showError(String error) {
    if(! errorDialog.isShowing()) {
      errorDialog.setMessage(error);
      errorDialog.show();
    }
    progressBarContainer.setVisibility(View.GONE);
  }
  
  /**
   * Draws the shipping block line by line: name, street, optional street2, city, then an optional
   * uppercased state code with a trailing space, then the zip. For example, a state code "ny" and
   * zip Z give the last line "NY Z", and an empty state code gives just "Z".
   */
  private void showShippingAddress() {
    TextView nameAndAddress = (TextView) findViewById(R.id.nameAndAddress);
    // The state code is looked up only for a non-empty state, and an empty code drops both the
    // state and its space.
    String stateCode = TextUtils.isEmpty(purchaseOrder.shipping.address.state) ? "" : purchaseOrder.shipping.address.getStateCode(this);
    String state = TextUtils.isEmpty(stateCode) ? "" : stateCode.toUpperCase() + " ";
    String street2 = TextUtils.isEmpty(purchaseOrder.shipping.address.street2) ? "" : purchaseOrder.shipping.address.street2 + "\n";
    nameAndAddress.setText(purchaseOrder.shipping.name + "\n"
                                + purchaseOrder.shipping.address.street + "\n"
                                + street2
                                + purchaseOrder.shipping.address.city + "\n"
                                + state
                                + purchaseOrder.shipping.address.zip);
  }
  
  /**
   * The card row is chosen from the billing state, the prefill or the wallet. The payment address
   * block appears only when the order has a payment address.
   */
  private void showPaymentInfo() {
    TextView credit_card = (TextView) findViewById(R.id.credit_card);
    ImageView credit_card_type = (ImageView) findViewById(R.id.credit_card_type);
    


    // Card type and last four digits come from the billing state, or for a saved card from the
    // prefill's billing; only a wallet payment shows the wallet branding.
    if (billingState != null && maskedWallet == null) {
      CardFormUtils.setCardTypeImage(billingState.card.type, credit_card_type);
      credit_card.setText(billingState.card.number);
    } else if (maskedWallet == null && prefill != null && prefill.billing != null) {
      CardFormUtils.setCardTypeImage(prefill.billing.brand, credit_card_type);
      credit_card.setText(prefill.billing.last4);
    } else {
      credit_card_type.setImageResource(R.drawable.android_pay_logo_hrz_fc_white);
      credit_card.setText(R.string.android_pay);
    }

    View container_payment_address = findViewById(R.id.container_payment_address);
    // Hiding the container first keeps it hidden when payment.address is null, including on a
    // redraw after it was shown.
    container_payment_address.setVisibility(View.GONE);
    if (purchaseOrder.payment.address != null) {
      String stateCode = TextUtils.isEmpty(purchaseOrder.payment.address.state) ? "" : purchaseOrder.payment.address.getStateCode(this);
      String state = TextUtils.isEmpty(stateCode) ? "" : stateCode.toUpperCase() + " ";
      container_payment_address.setVisibility(View.VISIBLE);
      TextView payment_address = (TextView) findViewById(R.id.payment_address);
      String street2 = TextUtils.isEmpty(purchaseOrder.payment.address.street2) ? "" : purchaseOrder.payment.address.street2 + "\n";
      payment_address.setText(purchaseOrder.payment.name + "\n"
                                  + purchaseOrder.payment.address.street + "\n"
                                  + street2
                                  + purchaseOrder.payment.address.city + "\n"
                                  + state
                                  + purchaseOrder.payment.address.zip);
    }
    
  }
  
  /**
   * Static, so it can use only the stored preferences. Screen time and flow time are both measured
   * from the values stored under those keys.
   */
  private static void trackBackPressed() {
    Long screentime = System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0);
    CheckoutTracker.trackEvent(
        AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_BACK, "Parent", 
        "Review order", "Next screen", "Billing info", 
        "Screen - Spent time", screentime, 
        "Flow - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0));
  }
  
  /**
   * 406 gets the spending-limit message. Any other code, including -1 when no code was delivered,
   * gets the generic unavailable message with the code added to it.
   */
  private void showWalletError(int errorCode) {
    switch (errorCode) {
      case 406: {
        Toast.makeText(PlaceOrderActivity.this, getString(R.string.spending_limit_exceeded), Toast.LENGTH_LONG).show();
        break;
      }
      default: {
        Toast.makeText(PlaceOrderActivity.this, getString(R.string.google_wallet_unavailable)+"\n"+getString(R.string.error_code, errorCode), Toast.LENGTH_LONG).show();
      }
    }
  }
  
  @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // -1 stays the code when there is no data or no error extra.
    int errorCode = -1;
    if(data != null) {
      errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1);
    }
  
    switch (requestCode) {
      // Any result under request code 1, whatever resultCode is, is shown as a wallet error.
      case 1:
        showWalletError(errorCode);
        break;
      case MASKED_WALLET_REQUEST:
        switch (resultCode) {
          // A returned masked wallet replaces shipping and payment, hides the price fragment's
          // payment method chooser, and marks the address verified. An OK result without data
          // changes nothing.
          case RESULT_OK:
            if (data != null) {
              maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
              orderPriceFragment.paymentMethodContainer.setVisibility(View.GONE);
              purchaseOrder.shipping = YourOrderActivity.shippingFromWallet(maskedWallet);
              purchaseOrder.payment = YourOrderActivity.paymentFromWallet(maskedWallet);
              showShippingAddress();
              showPaymentInfo();
              findViewById(R.id.please_verify_address).setVisibility(View.GONE);
              findViewById(R.id.shipping_border).setBackgroundResource(R.drawable.green_border);
              nextButton.setEnabled(true);
            }
            break;
          // Cancelling the buy button leaves the screen as it was, and no progress was shown for
          // it.
          case RESULT_CANCELED:
            break;
          default:
            showWalletError(errorCode);
            break;
        }
        break;
      case FULL_WALLET_REQUEST:
        switch (resultCode) {
          case RESULT_OK:
            // An OK result can carry either a full wallet, which is turned into a payment token
            // and submitted, or a new masked wallet, which only refreshes the wallet fragment.
            if(data != null && data.hasExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET")) {
              FullWallet fullWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
              PaymentMethodToken token = fullWallet.getPaymentMethodToken();
              // With a null payment token nothing is submitted.
              if( token != null ){
                try {
                  // The token string is parsed by the Stripe parser and only its id is sent. A
                  // parse failure is logged and leaves the switch without submitting.
                  Token stripeToken = TokenParser.parseToken(token.getToken());
                  purchaseOrder.payment.stripe_token = stripeToken.getId();
                } catch(Exception e) {
                  Log.e(TAG, "stripe token exception", e);
                  break;
                }
                // The shipping fallbacks are applied again after the token is set, just before
                // submitOrder.
                if(purchaseOrder.payment.name == null) purchaseOrder.payment.name = purchaseOrder.shipping.name;
                if(purchaseOrder.payment.address == null) purchaseOrder.payment.address = purchaseOrder.shipping.address;
                if(purchaseOrder.payment.phone == null) purchaseOrder.payment.phone = purchaseOrder.shipping.phone;
                submitOrder();
              }
            } else if(data != null && data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
              maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
              if(walletFragment != null) walletFragment.updateMaskedWallet(maskedWallet);
            }
            break;
          case RESULT_CANCELED:
            // Cancel and error results hide the progress the next button turned on.
            progressBarContainer.setVisibility(View.GONE);
            break;
          default:
            progressBarContainer.setVisibility(View.GONE);
            showWalletError(errorCode);
            break;
        }
        break;
      case CHANGE_MASKED_WALLET_REQUEST:
        switch(resultCode) {
          case RESULT_OK:
            // A changed masked wallet replaces shipping and payment and marks the address
            // verified, just like the first masked result, but leaves the payment method chooser
            // as it is.
            if (data != null && data.hasExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET")) {
              maskedWallet = data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
              purchaseOrder.shipping = YourOrderActivity.shippingFromWallet(maskedWallet);
              purchaseOrder.payment = YourOrderActivity.paymentFromWallet(maskedWallet);
              showShippingAddress();
              showPaymentInfo();
              findViewById(R.id.please_verify_address).setVisibility(View.GONE);
              findViewById(R.id.shipping_border).setBackgroundResource(R.drawable.green_border);
              nextButton.setEnabled(true);
            }
            break;
          case RESULT_CANCELED:
            progressBarContainer.setVisibility(View.GONE);
            break;
          default:
            progressBarContainer.setVisibility(View.GONE);
            showWalletError(errorCode);
            break;
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * These codes are passed to the wallet fragment, loadFullWallet and changeMaskedWallet, so each
   * result reaches its own case in onActivityResult.
   */
  private static final int MASKED_WALLET_REQUEST = 1001;
  private static final int FULL_WALLET_REQUEST = 1004;
  private static final int CHANGE_MASKED_WALLET_REQUEST = 1005;

  /**
   * Takes one of three paths. An invalid shipping state is pushed to the cart, with a null coupon
   * code when there is none, and the order is not checked out in the same call. A valid cart is
   * checked out. Any other invalid cart just hides progress and scrolls to the top.
   */
  private void submitOrder() {
    showProgress();
    if(CartNavigator.isShippingStateInvalid(cart, purchaseOrder)) {
      showProgress();
      PutCartBody putCart = new PutCartBody(cart.coupon_discount != null ? cart.coupon_discount.code : null, cart.shipping_country,
          purchaseOrder.shipping.address.state);
      retrofit2.Call<CartBackend> cartCall = ApiClient.getInstance().soltatorGoApi.updateCart(cart.id, putCart);
      
      cartCall.enqueue(new retrofit2.Callback<CartBackend>() {
        @Override
        public void onResponse(retrofit2.Call<CartBackend> call, Response<CartBackend> response) {
          hideProgress();
          // On success the returned cart is saved, and refreshCart reads it back by id, which also
          // replaces this.cart.
          if (response.isSuccessful()) {
            CartBackend cartResponse = response.body();
            CartManager.saveCart(cartResponse);
            refreshCart();
          } else {
            CartNavigator.showErrorSnackbar(PlaceOrderActivity.this, response);
          }
          // The check runs again on the cart refreshCart just loaded, or on the old cart after an
          // error. If the state is still invalid, the view scrolls up.
          if(CartNavigator.isShippingStateInvalid(cart, purchaseOrder)) {
            scrollToTop();
          }
        }
  
        @Override public void onFailure(retrofit2.Call<CartBackend> call, Throwable t) {
          hideProgress();
          CartNavigator.showGenericError(PlaceOrderActivity.this);
          scrollToTop();
        }
      });
    } else if(cart.valid) {
      // seen_total records the cart total the user was shown, and it is sent with the checkout.
      purchaseOrder.seen_total = cart.total_amount;
      retrofit2.Call<PurchaseOrderFull> call = ApiClient.getInstance().soltatorGoApi.checkoutCart(cart.id, purchaseOrder);
  
      call.enqueue(new retrofit2.Callback<PurchaseOrderFull>() {
        @Override public void onResponse(retrofit2.Call<PurchaseOrderFull> call, Response<PurchaseOrderFull> response) {
          hideProgress();
          if(response.isSuccessful()) {
            // The card choice held in the static field is written to preferences only after a
            // successful order, then set to null so it is written once.
            if(BillingActivity.rememberCardChoice != null) {
              ApiClient.getInstance().getPreferences().edit().putBoolean("REMEMBER_THIS_CARD", BillingActivity.rememberCardChoice).apply();
              BillingActivity.rememberCardChoice = null;
            }
            CheckoutTracker.trackEvent(AnalyticsEvents.Event2.CHECKOUT_FLOW_BUTTON_PLACE_ORDER, "Shipping validation", true,
                "Billing validation", true, 
                "Screen - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0),
                "Flow - Spent time", System.currentTimeMillis()-ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0),
                "API - Response time", System.currentTimeMillis()-requestStartTime,
                "Paid with Android Pay", maskedWallet != null,
                "Vintage Substitution Option", orderPriceFragment.getVintageSubstitution() != null ? orderPriceFragment.getVintageSubstitution().toString() : "",
                "Coupon applied", cart.coupon_discount != null);
  
            // The confirmation screen gets the full order from the response, the billing state,
            // the promo flag and the cart id, and this screen finishes.
            Intent orderConfirm = new Intent(PlaceOrderActivity.this, OrderConfirmationActivity.class);
            orderConfirm.putExtra("purchase_order_full", response.body());
            orderConfirm.putExtra("ARG_BILLING_STATE", billingState);
            orderConfirm.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
            orderConfirm.putExtra("ARG_SHOPPING_CART_ID", cart.id);
            startActivity(orderConfirm);
            supportFinishAfterTransition();
          } else {
            // The error body is read as an ErrorResponse JSON. A read failure or malformed JSON
            // falls back to the generic oops message.
            try {
              Gson gson = new Gson();
              ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
              showError(errorResponse.getError().getMessage());
            } catch (IOException e) {
              Log.e(TAG, e.getMessage());
              showError(getString(R.string.oops_error));
            } catch (JsonSyntaxException e) {
              Log.e(TAG, e.getMessage());
              showError(getString(R.string.oops_error));
            }
          }
        }
  
        // A transport failure shows the throwable's own message in the error dialog.
        @Override public void onFailure(retrofit2.Call<PurchaseOrderFull> call, Throwable t) {
          hideProgress();
          String message = t.getMessage();
          showError(message);
        }
      });
    } else {
      // The cart is invalid for some other reason, so the view scrolls to the top of the screen
      // instead of checking out.
      hideProgress();
      scrollToTop();
    }
  }
  
  @Override public void onDialogDismissed() {
  }
  
  @Override public void onDialogCancelled(int type) {
    // Only dialog type 2 closes this screen when cancelled. Other types are ignored.
    if (type == 2) {
      supportFinishAfterTransition();
    }
  }
  
  /**
   * Selecting the wallet in the price fragment taps the wallet button's first child for the user.
   * Nothing happens until the fragment exists, has a view and that view has a child. The view is
   * assumed to be a FrameLayout.
   */
  @Override public void onAndroidPaySelected() {
    if (walletFragment != null && walletFragment.getView() != null && ((FrameLayout) walletFragment.getView()).getChildCount() > 0) {
      ((FrameLayout) walletFragment.getView()).getChildAt(0).callOnClick();
    }
  }

  @Override public void setCheckoutVisibility(int vis) {
    
  }
  
  @Override public void setPaymentVisibility(int vis) {
    
  }
  
  @Override public void showProgress() {
    progressBarContainer.setVisibility(View.VISIBLE);
  }
  
  @Override public void hideProgress() {
    progressBarContainer.setVisibility(View.GONE);
  }
  
  /**
   * The new cart is stored and saved, then refreshCart reads it back from CartManager by its id.
   */
  @Override public void onCartUpdated(CartBackend cart) {
    this.cart = cart;
    CartManager.saveCart(cart);
    refreshCart();
  }
  
  /**
   * This activity is passed twice, once as the context and once as the cart view, for the quantity
   * update.
   */
  @Override public void onChangeRequested(CartItemBackend item, CheckoutPrice estimatedPrice, int stepSize) {
    CartNavigator.updateCartItemQuantity(this, this, cart.id, item, estimatedPrice, stepSize);
  }
  
  @Override protected void onResume() {
    super.onResume();
    // Refreshing on every resume picks up cart changes saved by other screens.
    refreshCart();
  }
  
  private void refreshCart() {
    // Re-reading by id lets the copy most recently saved to CartManager take the place of the one
    // held here.
    cart = CartManager.findCart(cart.id);
    cartSummaryPresenter.bindCart(cart, null);
    // The total is formatted only when both currency and amount exist. An invalid cart shows "--"
    // either way.
    if(cart.currency != null && cart.total_amount != null) {
      orderTotalText.setText(com.android.vivino.views.TextUtils.avgPriceFormatterWithZeroes(cart.total_amount.doubleValue(), cart.currency, MainApplication.userLocale));
    }
    if(! cart.valid) orderTotalText.setText("--");

    // An existing adapter gets the new cart. Otherwise one is created with this activity as both
    // listeners.
    if(recyclerView.getAdapter() != null) {
      ((CartNavigator.CartAdapter) recyclerView.getAdapter()).updateCart(cart);
    } else {
      recyclerView.setAdapter(new CartNavigator.CartAdapter(this, cart, this, this));
    }
  
    // The wallet request is rebuilt from the current cart so the wallet sees its latest total. A
    // button still waiting because of walletPending is built here instead.
    if(walletFragment != null) {
      if(purchaseOrder.payment.name == null) purchaseOrder.payment.name = purchaseOrder.shipping.name;
      if(purchaseOrder.payment.address == null) purchaseOrder.payment.address = purchaseOrder.shipping.address;
      if(purchaseOrder.payment.phone == null) purchaseOrder.payment.phone = purchaseOrder.shipping.phone;

      walletFragment.updateMaskedWalletRequest(WalletRequests.createMaskedWalletRequest(cart,
          getString(R.string.STRIPE_PUBLISHABLE_KEY), "4.1.3"));
    } else if(walletPending) {
      showWalletButton();
    }
    
    // finishIfCartEmpty is given the freshly loaded cart, before the promo row and borders are
    // updated.
    CartNavigator.finishIfCartEmpty(this, cart);
    orderPriceFragment.updatePromoVisibility(cart);
    // The green border is reset first and is turned red below only for the two shipping codes.
    findViewById(R.id.shipping_border).setBackgroundResource(R.drawable.green_border);
  
    if(cart.valid) {
      // The footer is animated only when its visibility actually changes, so repeated refreshes do
      // not restart the animation.
      if(footerContainer.getVisibility() == View.GONE) {
        AnimationUtils.showView(footerContainer);
      }
    } else {
      if(footerContainer.getVisibility() == View.VISIBLE) {
        AnimationUtils.hideView(footerContainer);
      }
      // Only a missing shipping state or country turns the shipping border red. Other invalid
      // codes just hide the footer.
      if("no_shipping_state".equals(cart.invalid_code) || "no_shipping_country".equals(cart.invalid_code)) {
        findViewById(R.id.shipping_border).setBackgroundResource(R.drawable.red_border);
      }
    }
  }
  
  /**
   * Runs the same shipping-state cart update as submitOrder, but quietly: a failure only hides
   * progress, and nothing scrolls or shows an error.
   */
  private void updateCartIfNeeded() {
    if(CartNavigator.isShippingStateInvalid(cart, purchaseOrder)) {
      showProgress();
      PutCartBody putCart = new PutCartBody(cart.coupon_discount != null ? cart.coupon_discount.code : null, cart.shipping_country,
                                            purchaseOrder.shipping.address.state);
      retrofit2.Call<CartBackend> cartCall = ApiClient.getInstance().soltatorGoApi.updateCart(cart.id, putCart);
    
      cartCall.enqueue(new retrofit2.Callback<CartBackend>() {
        @Override
        public void onResponse(retrofit2.Call<CartBackend> call, Response<CartBackend> response) {
          hideProgress();
          if (response.isSuccessful()) {
            CartBackend cartResponse = response.body();
            CartManager.saveCart(cartResponse);
            refreshCart();
          }
        }
    
        @Override public void onFailure(retrofit2.Call<CartBackend> call, Throwable t) {
          hideProgress();
        }
      });
    }
  }
  
  private void scrollToTop() {
    // The scroll is animated back to the top, and a null scroll view is skipped.
    if(scrollView != null) scrollView.smoothScrollTo(0, 0);
  }

  /**
   * Errors reported by the price fragment go into the same shared dialog as this screen's own
   * errors.
   */
  @Override public void reportError(String text) {
    showError(text);
  }
}
