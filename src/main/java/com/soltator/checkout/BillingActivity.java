/*
 * Collects billing details for a checkout order, either reusing a saved card shown read-only or
 * taking a new card typed in or scanned with card.io, plus a billing address or a "same as
 * shipping" choice. When a new card is used, Next validates each card field, builds a Stripe Card
 * with the chosen address, and exchanges it for a Stripe source whose id is written into the
 * order's payment before PlaceOrderActivity is started; an unedited saved card skips Stripe. The
 * cardEdited flag chooses between these two paths, and it becomes true when the new-card form is
 * shown or when no saved card exists. onCreate builds its state from the order's payment, a
 * prefill, or the saved bundle, and onSaveInstanceState writes those bundle keys back. Analytics
 * events carry screen and flow times that are read from shared preferences.
 */
package com.soltator.checkout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.dialogfragments.NotificationDialogFragment;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.Payment;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.ViewUtils;
import com.stripe.android.SourceCallback;
import com.stripe.android.Stripe;
import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.soltator.android.analytics.AnalyticsEvents.Event2;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Expects the intent to carry ARG_SHOPPING_CART_ID for a cart that CartManager can find, and a
 * PURCHASE_ORDER extra. onCreate dereferences both without null checks on a first creation.
 */
public class BillingActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance. The Next handler writes it from the remember
     * switch before any validation, and it stays null until Next is first pressed.
     */
    public static Boolean rememberCardChoice;
    static final String TAG = BillingActivity.class.getSimpleName();
    private View scanCardBig;

    /**
     * Serializable wrapper sent as the ARG_BILLING_STATE extra to PlaceOrderActivity. It is read
     * back from this activity's own intent both when restoring the saved-card view and when Next
     * reuses the saved card.
     */
    public static final class BillingState implements Serializable {

        public final CardSummary card;

        public BillingState(CardSummary card) {
            this.card = card;
        }
    }
    
    /**
     * Card details kept after tokenizing: putBillingState puts only the last four digits into
     * number, so no full number or CVC is stored here.
     */
    public static final class CardSummary implements Serializable {
        
        public final String number;
        public final int expMonth;
        public final int expYear;
        public final String type;
        
        public CardSummary(String number, int expMonth, int expYear, String type) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.type = type;
        }
    }
    
    private SwitchCompat sameAddressSwitch;
    private SwitchCompat rememberCardSwitch;
    EditText creditCardField;
    EditText monthField;
    EditText yearField;
    EditText cvcField;
    View containerMonthYear;
    View containerCvc;
    View progressBarContainer;
    View creditCardView;
    private View existingCreditCardView;
    private EditText existingCreditCardField;
    private EditText existingMonthField;
    private EditText existingYearField;
    TextInputLayout zipLayout;
    private TextView fullNameText;
    private TextView addressText;
    private TextView companyText;
    private TextView cityText;
    private TextView zipText;
    private AutoCompleteTextView stateText;
    private View editCardButton;
    ImageView creditCardTypeImage;
    private ImageView existingCardTypeImage;
    String shippingCountry;
    private Button nextButton;
    private LinearLayout addressLayout;
    CartBackend shoppingCart;
    PurchaseOrderBody purchaseOrder;
    private View scanCardContainer;

    /**
     * True means Next must validate and tokenize the new-card form. False means Next reuses the
     * saved card without calling Stripe. The value is saved and restored under CARD_EDITED.
     */
    private boolean cardEdited;
    /**
     * Brand string of the saved card, used to choose its type image. It is saved across recreation
     * because the image itself is not.
     */
    private String existingCardType;
    /**
     * Request code for the card.io scan. onActivityResult uses it to tell scans apart from the
     * review screen, which is started with request code 1.
     */
    private int scanRequestCode = 100;
    private View scanCardBigButton;

    /**
     * Wires every view and listener, fills the form from one of three sources, then reconciles the
     * billing address with any prefill. The billing-address text watcher is attached last, so none
     * of the programmatic text changes made before it can switch the form to a new card.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        ViewUtils.setActionBarTypeface(this);
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Stores the screen start time. Later events subtract it to report "Screen - Spent time";
        // for example, a Next tap 30000 ms after this line reports 30000.
        Log.w(TAG, "activity_start_time"+System.currentTimeMillis());
        ApiClient.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();

        // If the extra is absent, the id defaults to 0. The shipping country read below
        // dereferences the result, so a cart must be found here.
        this.shoppingCart = CartManager.findCart(getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0));

        scanCardContainer = findViewById(R.id.scan_card_container);
        scanCardBig = findViewById(R.id.scan_card_big);
        scanCardBigButton = findViewById(R.id.scan_card_big_button);
        nextButton = (Button)findViewById(R.id.next);
        progressBarContainer = findViewById(R.id.progressBarContainer);
        creditCardField = (EditText)findViewById(R.id.credit_card);
        containerMonthYear = findViewById(R.id.container_month_year);
        monthField = (EditText)findViewById(R.id.month);
        yearField = (EditText)findViewById(R.id.year);
        containerCvc = findViewById(R.id.container_cvc);
        cvcField = (EditText)findViewById(R.id.cvc);
        creditCardView = findViewById(R.id.credit_card_view);
        existingCreditCardView = findViewById(R.id.existing_credit_card_view);
        existingCreditCardField = (EditText)findViewById(R.id.existing_credit_card);
        existingMonthField = (EditText)findViewById(R.id.existing_month);
        existingYearField = (EditText)findViewById(R.id.existing_year);
        editCardButton = findViewById(R.id.edit_card);
        creditCardTypeImage = (ImageView)findViewById(R.id.credit_card_type);
        existingCardTypeImage = (ImageView)findViewById(R.id.existing_credit_card_type);

        // The scan tap resets activity_start_time as well. From then on, screen-time values are
        // measured from the scan tap rather than from when the screen opened.
        View.OnClickListener scanCardOnClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                Intent scanIntent = new Intent(BillingActivity.this, CardIOActivity.class);
                Log.w(TAG, "activity_start_time"+System.currentTimeMillis());
                ApiClient.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();
                CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_BUTTON_SCAN_YOUR_CARD,
                        "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false),
                        "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0),
                        "Flow - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0));

                // Hides the card.io logo, skips its confirmation and manual-entry screens, and
                // keeps the app theme. The scan result comes back through onActivityResult under
                // scanRequestCode.
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);

                startActivityForResult(scanIntent, scanRequestCode);
            }
        };
        scanCardBigButton.setOnClickListener(scanCardOnClickListener);

        this.shippingCountry = shoppingCart.shipping_country;

        stateText = (AutoCompleteTextView)findViewById(R.id.state);
        // Choosing a state from the dropdown moves focus straight on to the zip field.
        stateText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                findViewById(R.id.zip).requestFocus();
            }
        });

        // The state field is used only for US orders. For any other country its wrapper is hidden,
        // and the Card built on Next gets a null state.
        if ("us".equals(shippingCountry)) {
            StateDropdownAdapter stateDropdownAdapter = new StateDropdownAdapter(this,
                    R.layout.simple_dropdown_item_1line);
            stateText.setAdapter(stateDropdownAdapter);
            stateText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On the keyboard's Next action, the typed text is replaced by the name
                    // Address.getStateName returns. If it returns null, the action is consumed
                    // (returns true) so focus stays on the unrecognised state; returning false
                    // otherwise lets the default Next move focus.
                    if(actionId == EditorInfo.IME_ACTION_NEXT) {
                        String state = Address.getStateName(v.getText().toString(), v.getContext());
                        if(state == null) {
                            return true;
                        }
                        v.setText(state);
                    }
                    return false;
                }
            });
        }
        else {
            findViewById(R.id.stateWrapper).setVisibility(View.GONE);
        }

        sameAddressSwitch = (SwitchCompat)findViewById(R.id.sameAddress);
        rememberCardSwitch = (SwitchCompat)findViewById(R.id.rememberCard);
        rememberCardSwitch.setOnCheckedChangeListener(new RememberCardListener());

        addressLayout = (LinearLayout)findViewById(R.id.addressLayout);

        fullNameText = (TextView)findViewById(R.id.full_name);
        // Appends "first last" from preferences. Missing names default to empty, so a first name
        // "Ann" with no last name gives "Ann " with a trailing space.
        fullNameText.append(String.format("%s %s",
                ApiClient.getInstance().getPreferences().getString("pref_key_first_name", ""),
                ApiClient.getInstance().getPreferences().getString("pref_key_last_name", "")));

        cityText = (TextView)findViewById(R.id.city);
        companyText = (TextView)findViewById(R.id.company);
        addressText = (TextView)findViewById(R.id.address);
        zipText = (TextView)findViewById(R.id.zip);
        // Limits the zip to 25 characters and forces upper case as the user types.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(25);
        filterArray[1] = new InputFilter.AllCaps();
        zipText.setFilters(filterArray);
        zipLayout = (TextInputLayout)findViewById(R.id.textInputLayoutZip);
        AddressFormUtils.setupZipLayout(shippingCountry, zipLayout);

        sameAddressSwitch.setOnCheckedChangeListener(new SameAddressListener());

        // The order from the intent. A first creation reads its payment without a null check, and
        // onActivityResult clears that payment when the review screen is cancelled.
        purchaseOrder = (PurchaseOrderBody)getIntent().getSerializableExtra("PURCHASE_ORDER");

        // Next first validates the billing address, then takes one of two paths. It tokenizes a
        // new card through Stripe when cardEdited is set, and otherwise forwards the saved card
        // straight to PlaceOrderActivity.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                rememberCardChoice = rememberCardSwitch.isChecked();
                CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_BUTTON_NEXT,
                        "Parent", "Billing info",
                        "Next screen", "Review order",
                        "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0),
                        "Flow - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0));

                // The address is checked only when billing differs from shipping. Any empty field
                // logs a validation event and stops here, so the screen does not move on.
                if (!sameAddressSwitch.isChecked()) {
                    HashSet <String> emptyFields = AddressFormUtils.findEmptyFields(BillingActivity.this, shippingCountry);
                    if (!emptyFields.isEmpty()) {
                        CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_VALIDATION_ERROR_BILLING_DETAILS_SCREEN,
                                "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false),
                                "Empty fields", emptyFields);
                        return;
                    }
                }

                // New card path. The layouts are looked up again here so their errors can be set,
                // and each is cleared first so only failures from this tap stay shown.
                if (cardEdited) {
                    BillingActivity activity = BillingActivity.this;

                    ImageView cardTypeImage = creditCardTypeImage;
                    EditText cvcEntry = cvcField;
                    View containerMonthYear = findViewById(R.id.container_month_year);
                    View containerCvc = findViewById(R.id.container_cvc);
                    TextView cardNumberView = (TextView)findViewById(R.id.credit_card);
                    TextView monthView = (TextView)findViewById(R.id.month);
                    TextView yearView = (TextView)findViewById(R.id.year);
                    TextView cvcView = (TextView)findViewById(R.id.cvc);
                    TextInputLayout cardNumTIL = (TextInputLayout)findViewById(R.id.credit_card_til);
                    TextInputLayout expMonTIL = (TextInputLayout)findViewById(R.id.month_til);
                    TextInputLayout expYearTIL = (TextInputLayout)findViewById(R.id.year_til);
                    TextInputLayout cvcTIL = (TextInputLayout)findViewById(R.id.container_cvc);

                    cardNumTIL.setError(null);
                    expMonTIL.setError(null);
                    expYearTIL.setError(null);
                    cvcTIL.setError(null);

                    // Each later validator call is placed before "&& isValid", so every validator
                    // still runs and sets its own field error even after an earlier one has
                    // failed.
                    boolean isValid = CardFormUtils.validateCardNumber(
                            activity, cardNumberView, containerMonthYear, true, cardTypeImage, cvcEntry, cardNumTIL);

                    // Validate expiry
                    isValid = CardFormUtils.validateExpiry(
                            activity, monthView, yearView, containerCvc, true, expMonTIL, expYearTIL) && isValid;

                    // Validate year
                    isValid = CardFormUtils.validateYear(
                            activity, monthView, yearView, containerCvc, true, expYearTIL) && isValid;

                    // Validate expiry range
                    isValid = CardFormUtils.validateExpiryRange(
                            activity, monthView, yearView, containerCvc, true, expMonTIL, expYearTIL) && isValid;

                    // Validate CVC number
                    Integer error = R.string.required;
                    // An empty CVC keeps the "required" error and leaves isValidCvc false.
                    // Non-empty text is checked by Stripe's Card.validateCVC, which gives the
                    // "invalid" error on failure or no error on success.
                    boolean isValidCvc = false;
                    if (!TextUtils.isEmpty(cvcView.getText())) {
                        isValidCvc = new Card(null, null, null, cvcView.getText().toString()).validateCVC();
                        if (!isValidCvc) {
                            error = R.string.invalid;
                        }
                        else {
                            error = null;
                        }
                    }
                    if (error != null && cvcTIL != null) {
                        String errorDescription = activity.getString(error);
                        cvcTIL.setError(errorDescription);
                    }

                    // All four card checks and the CVC check must pass before anything is sent to
                    // Stripe.
                    isValid = isValid && isValidCvc;
                    if (isValid) {
                        String card = creditCardField.getText().toString();
                        int month = Integer.parseInt(monthField.getText().toString());
                        int year = Integer.parseInt(yearField.getText().toString());
                        String cvc = cvcField.getText().toString();
                        // This order is read again from the intent only to supply the shipping
                        // address when billing is the same as shipping.
                        PurchaseOrderBody purchaseOrderBody =
                                (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");
                        final Card creditCard;
                        if (!sameAddressSwitch.isChecked()) {
                            String state = "us".equals(shippingCountry)
                                    ? Address.getStateCode(stateText.getText().toString(), BillingActivity.this)
                                    : null;
                            creditCard = new Card(
                                    card, month, year, cvc,
                                    fullNameText.getText().toString(),
                                    addressText.getText().toString(),
                                    TextUtils.isEmpty(companyText.getText()) ? null : companyText.getText().toString(),
                                    cityText.getText().toString(),
                                    state,
                                    zipText.getText().toString(),
                                    shippingCountry,
                                    shoppingCart.currency.getCurrencyCode());
                        }
                        else {
                            creditCard = new Card(
                                    card, month, year, cvc,
                                    purchaseOrderBody.shipping.name,
                                    purchaseOrderBody.shipping.address.street,
                                    purchaseOrderBody.shipping.address.street2,
                                    purchaseOrderBody.shipping.address.city,
                                    purchaseOrderBody.shipping.address.state,
                                    purchaseOrderBody.shipping.address.zip,
                                    shippingCountry,
                                    shoppingCart.currency.getCurrencyCode());
                        }
                        // Fades the progress container to transparent, then on the animation's end
                        // makes it visible at full opacity. hideProgress later fades it out and
                        // sets it to GONE.
                        progressBarContainer.animate().alpha(0).setListener(
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        progressBarContainer.setVisibility(View.VISIBLE);
                                        progressBarContainer.setAlpha(1f);
                                    }
                                }
                        );
                        // Hides the soft keyboard from whichever view has focus, if any view does.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        // createSource runs asynchronously and reports back through onSuccess or
                        // onError, and both of them hide the progress first.
                        final Stripe stripe = new Stripe(BillingActivity.this);
                        stripe.setDefaultPublishableKey(getString(R.string.STRIPE_PUBLISHABLE_KEY));
                        stripe.createSource(SourceParams.createCardParams(creditCard), new SourceCallback() {
                            @Override
                            public void onSuccess(Source source) {
                                hideProgress();
                                // Only sources whose flow is FLOW_NONE move on to review. For any
                                // other flow, the progress is hidden and the screen stays as it
                                // is.
                                if (Source.FLOW_NONE.equals(source.getFlow())) {
                                    Bundle extras = BillingActivity.this.getIntent().getExtras();
                                    PurchaseOrderBody purchaseOrder = (PurchaseOrderBody)extras.getSerializable("PURCHASE_ORDER");
                                    Intent placeOrderActivityIntent = new Intent(BillingActivity.this, PlaceOrderActivity.class);
                                    placeOrderActivityIntent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
                                    placeOrderActivityIntent.putExtra("ARG_SHOPPING_CART_ID", shoppingCart.id);
                                    placeOrderActivityIntent.putExtra("ARG_PAYMENT_METHOD", extras.getSerializable("ARG_PAYMENT_METHOD"));
                                    // No payment yet means this is the first pass. A new Payment
                                    // is filled, the prefill is forwarded, and review is started
                                    // for result code 1, so a cancel returns here with the payment
                                    // cleared. When a payment already exists, review is started
                                    // plainly and this screen finishes.
                                    if (purchaseOrder.payment == null) {
                                        purchaseOrder.payment = new Payment();
                                        fillPaymentFromForm(source.getId(), purchaseOrder);
                                        placeOrderActivityIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                                        if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
                                            placeOrderActivityIntent.putExtra(
                                                    "PURCHASE_ORDER_PREFILL",
                                                    getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL"));
                                        }
                                        // Sends review a summary holding only the last four
                                        // digits, the expiry and the brand of the tokenized card.
                                        putBillingState(placeOrderActivityIntent, creditCard);
                                        startActivityForResult(placeOrderActivityIntent, 1);
                                    }
                                    else {
                                        fillPaymentFromForm(source.getId(), purchaseOrder);
                                        placeOrderActivityIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                                        putBillingState(placeOrderActivityIntent, creditCard);
                                        startActivity(placeOrderActivityIntent);
                                        BillingActivity.this.finish();
                                    }
                                }
                            }

                            // Logs the error's class name, its HTTP status (when it is a
                            // StripeException), its message and its cause. It then replaces any
                            // earlier notification dialog with the same tag and shows a new one
                            // holding the message.
                            @Override
                            public void onError(Exception error) {
                                hideProgress();
                                String errorType = error.getClass().getSimpleName();
                                String statusCode = "";
                                if (error instanceof StripeException) {
                                    statusCode = String.valueOf(((StripeException)error).getStatusCode());
                                }
                                String errorCode = error.getCause() != null ?
                                        error.getCause().toString() : "";
                                CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_ERROR_STRIPE_API,
                                        "HTTP code", statusCode,
                                        "Error type", errorType,
                                        "Error message", error.getLocalizedMessage(),
                                        "error code", errorCode);
                                FragmentManager fm = getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                Fragment prevFragment = getSupportFragmentManager().
                                        findFragmentByTag(
                                                "commonnotificationDialog");
                                if(prevFragment != null){
                                    ft.remove(prevFragment);
                                }
                                ft.addToBackStack(null);
                                DialogFragment newFragment = NotificationDialogFragment.newInstance(
                                        getString(R.string.error), error.getLocalizedMessage(), 0);
                                newFragment.show(ft, "commonnotificationDialog");
                            }
                        });
                    }
                }
                else {
                    // Saved card path: no Stripe call is made. billingState is null when the
                    // intent carries no ARG_BILLING_STATE, and it is forwarded that way.
                    Bundle extras = getIntent().getExtras();
                    PurchaseOrderBody purchaseOrder = (PurchaseOrderBody)extras.getSerializable("PURCHASE_ORDER");
                    BillingState billingState = (BillingState)extras.getSerializable("ARG_BILLING_STATE");
                    Intent placeOrderActivityIntent = new Intent(BillingActivity.this, PlaceOrderActivity.class);
                    placeOrderActivityIntent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
                    placeOrderActivityIntent.putExtra("ARG_SHOPPING_CART_ID", shoppingCart.id);
                    placeOrderActivityIntent.putExtra("ARG_PAYMENT_METHOD", extras.getSerializable("ARG_PAYMENT_METHOD"));
                    // On the first pass the payment is created with a null token. When a payment
                    // already exists, its own stripe_token is passed back in, so only the address
                    // fields are rewritten. Unlike the new-card path, this branch never finishes
                    // the screen.
                    if (purchaseOrder.payment == null) {
                        purchaseOrder.payment = new Payment();
                        fillPaymentFromForm(null, purchaseOrder);
                        placeOrderActivityIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                        placeOrderActivityIntent.putExtra("ARG_BILLING_STATE", billingState);
                        // The saved card may be the prefill's, which the review screen shows.
                        if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
                            placeOrderActivityIntent.putExtra("PURCHASE_ORDER_PREFILL", getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL"));
                        }
                        startActivityForResult(placeOrderActivityIntent, 1);
                    }
                    else {
                        fillPaymentFromForm(purchaseOrder.payment.stripe_token, purchaseOrder);
                        placeOrderActivityIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                        placeOrderActivityIntent.putExtra("ARG_BILLING_STATE", billingState);
                        startActivity(placeOrderActivityIntent);
                    }
                }
            }
        });

        // Validates the card number silently (no error layout) on each change. Focus jumps to the
        // expiry month once the number is valid.
        creditCardField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Move on to the expiry month once the card number is complete
                if (CardFormUtils.validateCardNumber(BillingActivity.this, creditCardField, containerMonthYear,
                        false, creditCardTypeImage, cvcField, null)) {
                    monthField.requestFocus();
                }
            }
        });
        monthField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two or more characters in the month move focus on to the year, for example "07".
                if (s.length() >= 2) {
                    yearField.requestFocus();
                }
            }
        });
        yearField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves focus on to the CVC once the month and year together pass the silent
                // expiry range check.
                if (CardFormUtils.validateExpiryRange(BillingActivity.this, monthField, yearField, containerCvc,
                        false, null, null)) {
                    cvcField.requestFocus();
                }
            }
        });

        // On a first creation, there are three sources. An order that already has a payment fills
        // the form from that payment. A prefill is used when the REMEMBER_THIS_CARD preference is
        // on (it defaults to true). Otherwise there is no saved card, so cardEdited is set and
        // Next must tokenize a new card.
        if (savedInstanceState == null) {
            if (purchaseOrder.payment != null) {
                Payment payment = purchaseOrder.payment;
                fullNameText.setText(payment.name);
                // A payment with a null address means "same as shipping" was chosen, because
                // fillPaymentFromForm clears the address in that case. The switch listeners are
                // already attached, so a change made here fires their transition and tracking.
                if (payment.address != null) {
                    zipText.setText(payment.address.zip);
                    addressText.setText(payment.address.street);
                    if (!TextUtils.isEmpty(payment.address.street2)) {
                        companyText.setText(payment.address.street2);
                    }
                    cityText.setText(payment.address.city);
                    // The stored state is turned back into a name for display, and only for US
                    // addresses. If no name is found, the field is left as it is.
                    if ("us".equals(payment.address.country)) {
                      String state = payment.address.getStateName(this);
                      if (state != null) {
                          stateText.setText(state);
                      }
                    }

                    sameAddressSwitch.setChecked(false);
                }
                else {
                    sameAddressSwitch.setChecked(true);
                }

                // Returning from review with a card summary shows the saved-card view. Without a
                // summary, the new-card form and the scan button are shown instead.
                BillingState billingState = (BillingState)getIntent().getSerializableExtra("ARG_BILLING_STATE");
                if (billingState != null) {
                    existingCreditCardField.setText(billingState.card.number);
                    existingMonthField.setText(String.valueOf(billingState.card.expMonth));
                    existingYearField.setText(String.valueOf(billingState.card.expYear));
                    existingCardType = billingState.card.type;
                    CardFormUtils.setCardTypeImage(existingCardType, existingCardTypeImage);
                    creditCardView.setVisibility(View.GONE);
                    scanCardContainer.setVisibility(View.GONE);
                    existingCreditCardView.setVisibility(View.VISIBLE);
                    existingCreditCardView.setAlpha(1);
                } else {
                    creditCardView.setVisibility(View.VISIBLE);
                    existingCreditCardView.setVisibility(View.GONE);
                    scanCardContainer.setVisibility(View.VISIBLE);
                }
                rememberCardSwitch.setChecked(
                        ApiClient.getInstance().getPreferences().getBoolean("REMEMBER_THIS_CARD", true));
            }
            else if (
                    getIntent().hasExtra("PURCHASE_ORDER_PREFILL")
                    && ApiClient.getInstance().getPreferences().getBoolean("REMEMBER_THIS_CARD", true)) {
                PurchaseOrderPreFill prefill = (PurchaseOrderPreFill)getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
                Billing billing = prefill.billing;
                fullNameText.setText(billing.name);
                if (billing.address != null) {
                    zipText.setText(billing.address.zip);
                    addressText.setText(billing.address.street);
                    if (!TextUtils.isEmpty(billing.address.street2)) {
                        companyText.setText(billing.address.street2);
                    }
                    cityText.setText(billing.address.city);
                    if ("us".equals(billing.address.country)) {
                        String state = billing.address.getStateName(this);
                        if (state != null) {
                            stateText.setText(state);
                        }
                    }
                    sameAddressSwitch.setChecked(false);
                }
                else {
                    sameAddressSwitch.setChecked(true);
                }

                // Shows the prefill's last four digits, expiry and brand in the read-only
                // saved-card view.
                existingCreditCardField.setText(billing.last4);
                existingMonthField.setText(String.valueOf(billing.exp_month));
                existingYearField.setText(String.valueOf(billing.exp_year));
                existingCardType = billing.brand;
                CardFormUtils.setCardTypeImage(existingCardType, existingCardTypeImage);
                creditCardView.setVisibility(View.GONE);
                scanCardContainer.setVisibility(View.GONE);
                existingCreditCardView.setVisibility(View.VISIBLE);
                existingCreditCardView.setAlpha(1);
            }
            else {
                cardEdited = true;
            }

            // The visibility is set directly because the switch listener only fires when the
            // checked state actually changes.
            if (sameAddressSwitch.isChecked()) {
                addressLayout.setVisibility(View.GONE);
            } else {
                addressLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            // After recreation, state comes from the keys written in onSaveInstanceState. A
            // missing visibility key reads as 0, which is View.VISIBLE.
            sameAddressSwitch.setChecked(savedInstanceState.getBoolean("SAME_AS_SHIPPING_ADDRESS", false));
            rememberCardSwitch.setChecked(savedInstanceState.getBoolean("REMEMBER_THIS_CARD", true));
            creditCardView.setVisibility(savedInstanceState.getInt("CONTAINER_CARD_VISIBILITY"));
            existingCreditCardView.setVisibility(savedInstanceState.getInt("CONTAINER_EXISTING_CARD_VISIBILITY"));
            existingCreditCardView.setAlpha(1);
            existingCardType = savedInstanceState.getString("EXISTING_CREDIT_CARD_TYPE");
            CardFormUtils.setCardTypeImage(existingCardType, existingCardTypeImage);
            cardEdited = savedInstanceState.getBoolean("CARD_EDITED", false);
        }

        // Edit swaps the saved card for the new-card form and puts focus on the number field.
        editCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewCardForm(true);
            }
        });

        CheckoutTracker.trackEvent(
                Event2.CHECKOUT_FLOW_SHOW_BILLING_DETAILS_SCREEN,
                "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false),
                "Same as shipping address", sameAddressSwitch.isChecked(),
                "Remember this card", rememberCardSwitch.isChecked());

        // Runs on every creation, including recreation. When each field of the prefill's billing
        // address matches the order's shipping address, with states compared by name and null
        // treated as equal to empty, the switch is turned on. Otherwise the prefill address is
        // copied into the form, and a new card is required if the shipping info changed.
        PurchaseOrderPreFill prefill = (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
        if (prefill != null && prefill.billing != null && prefill.billing.address != null) {
            PurchaseOrderBody currentOrder = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");
            if (currentOrder != null && currentOrder.shipping != null && currentOrder.shipping.address != null) {
                if (stringsMatch(prefill.billing.name, currentOrder.shipping.name)
                    && stringsMatch(prefill.billing.address.street, currentOrder.shipping.address.street)
                    && stringsMatch(prefill.billing.address.street2, currentOrder.shipping.address.street2)
                    && stringsMatch(prefill.billing.address.city, currentOrder.shipping.address.city)
                    && stringsMatch(prefill.billing.address.getStateName(this), currentOrder.shipping.address.getStateName(this))
                    && stringsMatch(prefill.billing.address.zip, currentOrder.shipping.address.zip)
                    && stringsMatch(prefill.billing.address.country, currentOrder.shipping.address.country)
                ) {
                    sameAddressSwitch.setChecked(true);
                }
                else {
                    sameAddressSwitch.setChecked(false);
                    fullNameText.setText(prefill.billing.name);
                    addressText.setText(prefill.billing.address.street);
                    companyText.setText(prefill.billing.address.street2);
                    cityText.setText(prefill.billing.address.city);
                    stateText.setText(prefill.billing.address.getStateName(this));
                    zipText.setText(prefill.billing.address.zip);

                    if (getIntent().getBooleanExtra("ARG_SHIPPING_INFO_CHANGED", false)) {
                        showNewCardForm(false);
                    }
                }
            }
        }

        // Once attached, any edit to the billing address while the saved card is showing switches
        // to the new-card form. That way a changed address is always tokenized together with a
        // newly entered card.
        TextWatcher editBillingAddressTextWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (creditCardView.getVisibility() != View.VISIBLE) {
                    showNewCardForm(false);
                }
            }
        };

        fullNameText.addTextChangedListener(editBillingAddressTextWatcher);
        addressText.addTextChangedListener(editBillingAddressTextWatcher);
        companyText.addTextChangedListener(editBillingAddressTextWatcher);
        cityText.addTextChangedListener(editBillingAddressTextWatcher);
        stateText.addTextChangedListener(editBillingAddressTextWatcher);
        zipText.addTextChangedListener(editBillingAddressTextWatcher);
    }

    /**
     * Clears the new-card views' alpha, then fades out the saved card. On the fade's end it hides
     * the saved card, fades in the form and the scan button, and sets cardEdited. Because
     * cardEdited is set only when the fade ends, a Next tap during the fade still takes the
     * saved-card path.
     */
    private void showNewCardForm(final boolean focusField) {
        creditCardView.setAlpha(0);
        scanCardContainer.setAlpha(0);
        existingCreditCardView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                existingCreditCardView.setVisibility(View.GONE);
                creditCardView.setVisibility(View.VISIBLE);
                scanCardContainer.setVisibility(View.VISIBLE);
                creditCardView.animate().alpha(1);
                scanCardContainer.animate().alpha(1);
                cardEdited = true;
                if (focusField) {
                    creditCardField.requestFocus();
                }
            }
        });
    }

    /**
     * Treats null and "" as the same value; otherwise the comparison is exact and case-sensitive.
     * For example, (null, "") gives true, ("Main St", null) gives false, and ("a", "A") gives
     * false.
     */
    private static boolean stringsMatch(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        if (TextUtils.isEmpty(a) && !TextUtils.isEmpty(b)) {
            return false;
        }
        if (!TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * A scan result fills the number, a valid expiry and the CVC, and the text watchers then
     * advance focus as if the values had been typed. A scan with no result logs a back event. A
     * review screen cancelled under code 1 clears the payment, so the next Next takes the
     * first-pass branch again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == scanRequestCode) {
            if ((data != null) && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                CheckoutTracker.trackEvent(Event2.CARD_IO_FLOW_SCAN_COMPLETE,
                        "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0)
                );
                if (scanResult.cardNumber != null) {
                    creditCardField.setText(scanResult.cardNumber);
                }

                // Only show expiry month and year if scan is valid
                if (scanResult.isExpiryValid()) {
                    monthField.setText(String.valueOf(scanResult.expiryMonth));
                    yearField.setText(String.valueOf(scanResult.expiryYear));
                }

                if (scanResult.cvv != null) {
                    cvcField.setText(scanResult.cvv);
                }
            }
            else {
                CheckoutTracker.trackEvent(Event2.CARD_IO_FLOW_BUTTON_BACK,
                        "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0)
                );
            }
        }
        else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            purchaseOrder.payment = null;
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow logs the same back event as the system back button before closing
        // the screen.
        if (item.getItemId() == android.R.id.home) {
            trackBackNavigation();
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fades the progress container out, then sets it to GONE and restores full opacity, so the
     * next showing starts opaque.
     */
    final void hideProgress() {
        progressBarContainer.animate().alpha(0).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBarContainer.setVisibility(View.GONE);
                        progressBarContainer.setAlpha(1f);
                    }
                }
        );
    }

    /**
     * Shows or hides the billing address form. On KitKat and later, beginDelayedTransition
     * animates the change. Unchecking the switch also moves focus to the name field.
     */
    private class SameAddressListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(addressLayout);
            }
            if (isChecked) {
                addressLayout.setVisibility(View.GONE);
            }
            else {
                addressLayout.setVisibility(View.VISIBLE);
                fullNameText.requestFocus();
            }
            CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_SWITCH_SAME_AS_SHIPPING_ADDRESS,
                    "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false),
                    "Same as shipping address", sameAddressSwitch.isChecked(),
                    "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0)
            );
        }
    }

    /**
     * Only logs the toggle. The choice itself is read from the switch when Next is pressed.
     */
    private class RememberCardListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_SWITCH_REMEMBER_THIS_CARD,
                    "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false),
                    "Remember this card", rememberCardSwitch.isChecked(),
                    "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0)
            );
        }
    }

    /**
     * Keeps the last four characters of the card number; a 16-character number keeps characters 12
     * to 15. A number shorter than four characters throws IllegalArgumentException.
     */
    private static void putBillingState(Intent intent, Card card) {
        String cardNumber = card.getNumber();
        if (cardNumber.length() != 4) {
            if (cardNumber.length() > 4) {
                cardNumber = cardNumber.substring(cardNumber.length() - 4);
            }
            else {
                throw new IllegalArgumentException("word has less than 4 characters!");
            }
        }
        int expMonth = card.getExpMonth();
        int expYear = card.getExpYear();
        String type = card.getType();
        CardSummary summary = new CardSummary(cardNumber, expMonth, expYear, type);
        BillingState billingState = new BillingState(summary);
        intent.putExtra("ARG_BILLING_STATE", billingState);
    }

    /**
     * Sets the token, which may be null, and then either builds a new billing Address from the
     * form or clears the name, address and phone when billing is the same as shipping. onCreate
     * later reads a null address as "same as shipping".
     */
    private void fillPaymentFromForm(String id, PurchaseOrderBody purchaseOrder) {
        purchaseOrder.payment.stripe_token = id;
        if (!sameAddressSwitch.isChecked()) {
            purchaseOrder.payment.name = fullNameText.getText().toString();
            purchaseOrder.payment.address = new Address();
            purchaseOrder.payment.address.country = shippingCountry;
            // For US orders, the typed state text is stored first so that getStateCode can turn it
            // into a code. For other countries the state is left unset.
            if ("us".equals(shippingCountry)) {
                purchaseOrder.payment.address.state = stateText.getText().toString();
                purchaseOrder.payment.address.state =
                        purchaseOrder.payment.address.getStateCode(BillingActivity.this);
            }
            purchaseOrder.payment.address.street = addressText.getText().toString();
            purchaseOrder.payment.address.city = cityText.getText().toString();
            purchaseOrder.payment.address.street2 = TextUtils.isEmpty(companyText.getText()) ?
                    null : companyText.getText().toString();
            purchaseOrder.payment.address.zip = zipText.getText().toString();
        }
        else {
            purchaseOrder.payment.name = null;
            purchaseOrder.payment.address = null;
            purchaseOrder.payment.phone = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Logs navigation back to shipping info before the default back handling.
        trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        // Each key is read back in onCreate's restore branch, and CARD_EDITED keeps Next on the
        // same path after recreation.
        saveInstanceState.putBoolean("SAME_AS_SHIPPING_ADDRESS", sameAddressSwitch.isChecked());
        saveInstanceState.putBoolean("REMEMBER_THIS_CARD", rememberCardSwitch.isChecked());
        saveInstanceState.putInt("CONTAINER_CARD_VISIBILITY", creditCardView.getVisibility());
        saveInstanceState.putInt("CONTAINER_EXISTING_CARD_VISIBILITY", existingCreditCardView.getVisibility());
        saveInstanceState.putString("EXISTING_CREDIT_CARD_TYPE", existingCardType);
        saveInstanceState.putBoolean("CARD_EDITED", cardEdited);

        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Reports screen time and flow time, each measured from its start timestamp in preferences; a
     * missing timestamp defaults to 0.
     */
    private static void trackBackNavigation() {
        CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_BUTTON_BACK,
                "Parent", "Billing info",
                "Next screen", "Shipping info",
                "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0),
                "Flow - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks the cart up again by id on every resume, so Next works with the current cart. The
        // refreshed cart is then handed to CartNavigator.finishIfCartEmpty.
        this.shoppingCart = CartManager.findCart(shoppingCart.id);
        CartNavigator.finishIfCartEmpty(this, shoppingCart);
    }
}
