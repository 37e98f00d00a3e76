/*
 * Collects the checkout shipping address, prefills it from the purchase order, a prefill extra or
 * stored preferences, and can fill it from the device location, then writes it into the purchase
 * order and opens the billing screen. onCreate reads the cart by the id in the intent, wires every
 * listener, then reads the purchase order and fills the form; listeners read the view fields only
 * when clicked, so assigning some views after wiring them is fine. The next button fills
 * purchaseOrder.shipping, may first send the shipping state to the cart backend, and always ends
 * by starting billing with request code 1, whose cancel result clears the order's shipping and
 * payment. requestLocation runs on a background thread, shares currentLocation with a listener on
 * the main looper, and posts every view change back to the UI thread.
 */
package com.soltator.checkout;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.dialogfragments.NotificationDialogFragment;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.ViewUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.soltator.android.analytics.AnalyticsEvents.Event2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShippingActivity extends AppCompatActivity implements NotificationDialogFragment.Listener {

    private static final String TAG = ShippingActivity.class.getSimpleName();
    /**
     * Deserialized from the "PURCHASE_ORDER" extra near the end of onCreate; the next button and
     * onActivityResult mutate it in place, and it is put whole into the billing intent.
     */
    PurchaseOrderBody purchaseOrder;
    private TextView street;
    private TextView zip;
    private TextView city;
    private AutoCompleteTextView state;
    private TextView company;
    private View nextButton;
    private TextView fullName;
    private TextView pleaseNote;
    private TextView phone;
    private TextView email;
    SwitchCompat rememberAddress;
    private View findLocationButton;
    private View progressBar;
    /**
     * Volatile because the background thread in requestLocation clears and reads it, while the
     * location listener writes it on the main looper.
     */
    private volatile Location currentLocation;
    private View countyView;
    private TextView county;

    private CartBackend cart;
    /**
     * The launching intent's extras; several of them are copied into the billing intent on each
     * path that starts billing.
     */
    private Bundle extras;
    private LinearLayout shippingLayout;
    private TextInputLayout zipLayout;
    private TextInputLayout addressLayout;
    private TextInputLayout companyLayout;
    /**
     * Set by the text watcher only when the prefilled shipping and billing addresses matched, and
     * sent to billing as "ARG_SHIPPING_INFO_CHANGED".
     */
    boolean mShippingChanged;
    /**
     * The shipping chosen to prefill the form: the purchase order's own shipping first, else the
     * prefill extra's when saving addresses is enabled.
     */
    Shipping shipping = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            ViewUtils.setActionBarTypeface(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Stored in preferences, not a field, so the switch, next and back tracking can compute
        // time spent on this screen; it is rewritten on every onCreate, including recreation.
        ApiClient.getInstance().getPreferences().edit().putLong("activity_start_time", System.currentTimeMillis()).apply();

        // Find shopping cart
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the cart found here supplies the country that
        // drives most layout choices below.
        final long shoppingCartId = intent.getLongExtra("ARG_SHOPPING_CART_ID", 0L);
        cart = CartManager.findCart(shoppingCartId);

        findLocationButton = findViewById(R.id.find_my_location);
        progressBar = findViewById(R.id.progress_bar);
        nextButton = findViewById(R.id.next);
        fullName = (TextView) findViewById(R.id.full_name);
        pleaseNote = (TextView) findViewById(R.id.please_note);
        countyView = findViewById(R.id.county_view);
        state = (AutoCompleteTextView) findViewById(R.id.state);
        // Picking a suggested state moves focus straight on to the zip field.
        state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                zip.requestFocus();
            }
        });

        email = (TextView) findViewById(R.id.email);
        extras = getIntent().getExtras();
        shippingLayout = (LinearLayout) findViewById(R.id.shipping_linear_layout);

        // Built once and reused by the location button; its OK action repeats the same permission
        // check as the button, so confirming the warning leads to the same location request.
        final AlertDialog dialog = new AlertDialog.Builder(ShippingActivity.this).setTitle(R.string.warning).setMessage(R.string.warning_message).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The location is requested directly only on Lollipop or later with fine location
                // already granted; otherwise permission is requested with code 123, which
                // onRequestPermissionsResult matches before calling requestLocation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(ShippingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    MainApplication.getAnalytics().trackEvent(Event2.CHECKOUT_FLOW_SHIPPING_DETAILS_SCREEN_LOCATION_REQUEST.code);
                    ActivityCompat.requestPermissions(ShippingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                }
            }
        }).create();
        findLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getAnalytics().trackEvent(Event2.CHECKOUT_FLOW_SHIPPING_DETAILS_SCREEN_FIND_MY_LOCATION.code);

                // If any of street, zip, city, phone, state or county already holds text, the
                // warning dialog is shown first, since a found location overwrites those fields;
                // name, company and email are not checked.
                if (!TextUtils.isEmpty(street.getText()) || !TextUtils.isEmpty(zip.getText()) || !TextUtils.isEmpty(city.getText()) || !TextUtils.isEmpty(phone.getText()) || !TextUtils.isEmpty(state.getText()) || !TextUtils.isEmpty(county.getText())) {
                    dialog.show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(ShippingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        requestLocation();
                    } else {
                        MainApplication.getAnalytics().trackEvent(Event2.CHECKOUT_FLOW_SHIPPING_DETAILS_SCREEN_LOCATION_REQUEST.code);
                        ActivityCompat.requestPermissions(ShippingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                    }
                }
            }
        });

        // Only a "us" cart shows the note and the state dropdown; other countries hide the state
        // wrapper entirely.
        if ("us".equals(cart.shipping_country)) {
            pleaseNote.setVisibility(View.VISIBLE);

            StateDropdownAdapter adapter = new StateDropdownAdapter(this, R.layout.simple_dropdown_item_1line);
            state.setAdapter(adapter);
            // On the Next key the typed text is converted with Address.getStateName; when that
            // yields null the event is consumed (returns true) so the default Next action does not
            // run, otherwise the field gets the converted name and false lets the default Next
            // action continue.
            state.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        String state = view.getText().toString();
                        state = Address.getStateName(state, view.getContext());

                        if (state == null) {
                            return true;
                        } else {
                            view.setText(state);
                        }
                    }
                    return false;
                }
            });
        } else {
            View stateWrapper = findViewById(R.id.stateWrapper);
            stateWrapper.setVisibility(View.GONE);
        }
        rememberAddress = (SwitchCompat) findViewById(R.id.rememberAddress);
        // Each toggle writes "save_address" right away, so the choice persists even if the user
        // leaves without pressing next.
        rememberAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApiClient.getInstance().getPreferences().edit().putBoolean("save_address", isChecked).apply();

                // Track
                CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_SWITCH_REMEMBER_THIS_ADDRESS, "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false), "Value", rememberAddress.isChecked(), "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0L));
            }
        });
        city = (TextView) findViewById(R.id.city);
        county = (TextView) findViewById(R.id.county);
        company = (TextView) findViewById(R.id.company);
        street = (TextView) findViewById(R.id.address);
        zip = (TextView) findViewById(R.id.zip);

        // Zip input is cut to 25 characters and upper-cased as typed, e.g. "sw1a 1aa" becomes
        // "SW1A 1AA".
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter.LengthFilter(25);
        filterArray[1] = new InputFilter.AllCaps();

        zip.setFilters(filterArray);
        phone = (TextView) findViewById(R.id.phone);

        zipLayout = (TextInputLayout) findViewById(R.id.textInputLayoutZip);
        addressLayout = (TextInputLayout) findViewById(R.id.address_til);
        companyLayout = (TextInputLayout) findViewById(R.id.company_til);
        // Country-specific zip layout setup happens in AddressFormUtils, keyed on the cart's
        // shipping country.
        AddressFormUtils.setupZipLayout(cart.shipping_country, zipLayout);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The switch state is saved again here so the preference matches the screen even
                // if it was only restored from saved instance state.
                ApiClient.getInstance().getPreferences().edit().putBoolean("save_address", rememberAddress.isChecked()).apply();

                // Track
                CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_BUTTON_NEXT, "Parent", "Shipping info", "Next screen", "Billing info", "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0L), "Flow - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0L));

                // The returned set names the empty fields; when it is not empty the event is
                // tracked and the click stops, leaving purchaseOrder untouched.
                HashSet<String> emptyFields = AddressFormUtils.findEmptyFields(ShippingActivity.this, cart.shipping_country);
                if (!emptyFields.isEmpty()) {
                    CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_VALIDATION_ERROR_SHIPPING_DETAILS_SCREEN, "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false), "Empty fields", emptyFields);
                    return;
                }

                // A fresh Address replaces any previous one on every click, so values from an
                // earlier pass or the prefill never leak into the new address.
                if (purchaseOrder.shipping == null) {
                    purchaseOrder.shipping = new Shipping();
                }

                purchaseOrder.shipping.address = new Address();
                purchaseOrder.shipping.address.country = cart.shipping_country;

                // For "us" the typed state name is stored first and then replaced by
                // getStateCode's result, so the order holds the code rather than the name.
                if ("us".equals(cart.shipping_country)) {
                    purchaseOrder.shipping.address.state = state.getText().toString();
                    purchaseOrder.shipping.address.state = purchaseOrder.shipping.address.getStateCode(ShippingActivity.this);
                }
                purchaseOrder.shipping.address.street = street.getText().toString();
                purchaseOrder.shipping.address.city = city.getText().toString();
                // A non-empty county is joined onto the city with a comma, e.g. city "Leeds" and
                // county "West Yorkshire" give "Leeds, West Yorkshire".
                if (!TextUtils.isEmpty(county.getText())) {
                    purchaseOrder.shipping.address.city = purchaseOrder.shipping.address.city + ", " + county.getText().toString();
                }
                // The company field maps to street2, and an empty field becomes null rather than
                // an empty string.
                purchaseOrder.shipping.address.street2 = TextUtils.isEmpty(company.getText()) ? null : company.getText().toString();
                purchaseOrder.shipping.address.zip = zip.getText().toString();

                purchaseOrder.shipping.name = fullName.getText().toString();
                purchaseOrder.shipping.phone = phone.getText().toString();
                purchaseOrder.shipping.email = email.getText().toString();

                // When CartNavigator reports the shipping state as invalid for the cart, the cart
                // is first updated with the new state; either way billing is started, only the
                // timing differs.
                if (CartNavigator.isShippingStateInvalid(cart, purchaseOrder)) {
                    progressBar.setAlpha(1);
                    // Keeps the current coupon code, or null when there is no coupon discount, so
                    // the update does not drop it.
                    PutCartBody cartBody = new PutCartBody(cart.coupon_discount != null ? cart.coupon_discount.code : null, cart.shipping_country, purchaseOrder.shipping.address.state);
                    // The progress bar is shown and hidden by alpha, not visibility, around the
                    // asynchronous cart update.
                    ApiClient.getInstance().soltatorGoApi.updateCart(cart.id, cartBody).enqueue(new Callback<CartBackend>() {
                        @Override
                        public final void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                            progressBar.setAlpha(0);
                            // Only a successful response replaces the locally saved cart; an
                            // unsuccessful one still falls through to starting billing.
                            if (response.isSuccessful()) {
                                CartBackend cartBackend = response.body();
                                CartManager.saveCart(cartBackend);
                            }

                            // Billing gets the updated order, the cart id, the promo flag, the
                            // changed-shipping flag, the payment method, and the billing-state and
                            // prefill extras only when present.
                            Intent billingIntent = new Intent(ShippingActivity.this, BillingActivity.class);
                            billingIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                            if (extras.containsKey("ARG_BILLING_STATE")) {
                                billingIntent.putExtra("ARG_BILLING_STATE", extras.getSerializable("ARG_BILLING_STATE"));
                            }

                            if (extras.containsKey("PURCHASE_ORDER_PREFILL")) {
                                billingIntent.putExtra("PURCHASE_ORDER_PREFILL", extras.getSerializable("PURCHASE_ORDER_PREFILL"));
                            }

                            billingIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
                            billingIntent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
                            billingIntent.putExtra("ARG_SHIPPING_INFO_CHANGED", mShippingChanged);
                            billingIntent.putExtra("ARG_PAYMENT_METHOD", extras.getSerializable("ARG_PAYMENT_METHOD"));
                            startActivityForResult(billingIntent, 1);
                        }

                        @Override
                        public final void onFailure(Call<CartBackend> call, Throwable t) {
                            progressBar.setAlpha(0);

                            Intent billingIntent = new Intent(ShippingActivity.this, BillingActivity.class);
                            billingIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                            if (extras.containsKey("ARG_BILLING_STATE")) {
                                billingIntent.putExtra("ARG_BILLING_STATE", extras.getSerializable("ARG_BILLING_STATE"));
                            }

                            if (extras.containsKey("PURCHASE_ORDER_PREFILL")) {
                                billingIntent.putExtra("PURCHASE_ORDER_PREFILL", extras.getSerializable("PURCHASE_ORDER_PREFILL"));
                            }

                            billingIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
                            billingIntent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
                            billingIntent.putExtra("ARG_SHIPPING_INFO_CHANGED", mShippingChanged);
                            billingIntent.putExtra("ARG_PAYMENT_METHOD", extras.getSerializable("ARG_PAYMENT_METHOD"));
                            startActivityForResult(billingIntent, 1);
                        }
                    });
                } else {
                    // Same billing intent as in the callbacks, started immediately when no cart
                    // update is needed.
                    Intent billingIntent = new Intent(ShippingActivity.this, BillingActivity.class);
                    billingIntent.putExtra("PURCHASE_ORDER", purchaseOrder);
                    if (extras.containsKey("ARG_BILLING_STATE")) {
                        billingIntent.putExtra("ARG_BILLING_STATE", extras.getSerializable("ARG_BILLING_STATE"));
                    }

                    if (extras.containsKey("PURCHASE_ORDER_PREFILL")) {
                        billingIntent.putExtra("PURCHASE_ORDER_PREFILL", extras.getSerializable("PURCHASE_ORDER_PREFILL"));
                    }

                    billingIntent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
                    billingIntent.putExtra("ARG_IS_PROMO", extras.getBoolean("ARG_IS_PROMO", false));
                    billingIntent.putExtra("ARG_SHIPPING_INFO_CHANGED", mShippingChanged);
                    billingIntent.putExtra("ARG_PAYMENT_METHOD", extras.getSerializable("ARG_PAYMENT_METHOD"));
                    startActivityForResult(billingIntent, 1);
                }
            }
        });
        // Read after the listeners are wired; this is safe because they only use it when clicked.
        purchaseOrder = (PurchaseOrderBody) getIntent().getSerializableExtra("PURCHASE_ORDER");

        // After recreation only the switch is restored here; the prefill logic below runs only on
        // a fresh start.
        if (savedInstanceState != null) {
            rememberAddress.setChecked(savedInstanceState.getBoolean("save_address", true));
        } else {

            // Try purchase order shipping
            if (purchaseOrder.shipping != null) {
                shipping = purchaseOrder.shipping;
            } else {
                // The prefill extra is used only when saving addresses is enabled, defaulting to
                // true when the preference was never set.
                if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL") && ApiClient.getInstance().getPreferences().getBoolean("save_address", true)) {
                    PurchaseOrderPreFill preFilledPO = (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
                    shipping = preFilledPO.shipping;
                }
            }

            // append adds to whatever the field already holds; email uses setText, and the state
            // is filled only when getStateName turns the stored value into a name.
            if (shipping != null) {
                fullName.append(shipping.name);
                zip.append(shipping.address.zip);
                street.append(shipping.address.street);
                if (!TextUtils.isEmpty(shipping.address.street2)) {
                    company.append(shipping.address.street2);
                }
                city.append(shipping.address.city);
                if (shipping.address.state != null) {
                    String stateName = shipping.address.getStateName(this);
                    if (stateName != null) {
                        state.append(stateName);
                    }
                }
                phone.append(shipping.phone);
                email.setText(shipping.email);
            } else {
                // With no shipping source the name is built from stored first and last names
                // joined by one space, e.g. "Jane" and "Doe" give "Jane Doe".
                fullName.append(String.format("%s %s", ApiClient.getInstance().getPreferences().getString("pref_key_first_name", ""), ApiClient.getInstance().getPreferences().getString("pref_key_last_name", "")));
                if ("us".equals(cart.shipping_country)) {
                    String stateName = Address.getStateName(ApiClient.getInstance().getPreferences().getString("pref_key_state", ""), this);
                    if (!TextUtils.isEmpty(stateName)) {
                        state.append(stateName);
                    }
                }
                // Use the older stored e-mail when the current one is on the app's own domain
                String email = ApiClient.getInstance().getPreferences().getString("prefs_email", null);
                if (!TextUtils.isEmpty(email) && email.endsWith("@app.example")) {
                    email = ApiClient.getInstance().getPreferences().getString("prefs_vc_email", null);
                }
                if (!TextUtils.isEmpty(email)) {
                    this.email.setText(email);
                }
            }
            // On a fresh start the switch mirrors the stored preference, true when unset.
            rememberAddress.setChecked(ApiClient.getInstance().getPreferences().getBoolean("save_address", true));
        }

        // Lists which fields the prefill extra carries, for tracking only; it is based on the
        // extra even when that extra was not used to fill the form.
        List<String> prefillFields = new ArrayList<String>();
        if (getIntent().hasExtra("PURCHASE_ORDER_PREFILL")) {
            PurchaseOrderPreFill preFilledPO = (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");
            if (preFilledPO != null && preFilledPO.shipping != null) {

                // Street, city, zip, name and phone are always listed, while street2 and state
                // appear only when non-null.
                prefillFields.add("street");
                if (preFilledPO.shipping.address.street2 != null) {
                    prefillFields.add("street2");
                }
                prefillFields.add("city");
                prefillFields.add("zip");
                if (preFilledPO.shipping.address.state != null) {
                    prefillFields.add("state");
                }
                prefillFields.add("name");
                prefillFields.add("phone");
            }
        }

        // The prefill list is attached to the screen-shown event only when it has entries.
        if (prefillFields.size() > 0) {
            CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_SHOW_SHIPPING_DETAILS_SCREEN, "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false), "Remember this address", rememberAddress.isChecked(), "Shipping details - Prefill items", prefillFields.toArray());
        } else {
            CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_SHOW_SHIPPING_DETAILS_SCREEN, "Existing customer", ApiClient.getInstance().getPreferences().getBoolean("returning_customer", false), "Remember this address", rememberAddress.isChecked());
        }

        // The find-location button is shown only when a geocoder backend is present, since
        // requestLocation needs one to turn a location into an address.
        if (Geocoder.isPresent()) {
            findLocationButton.setVisibility(View.VISIBLE);
            shippingLayout.setFocusableInTouchMode(true);
        }

        // Country-specific hints: "nl" changes the address and company hints, "gb" shows the
        // county field, and "de" changes the address hint.
        if ("nl".equals(cart.shipping_country)) {
            addressLayout.setHint(getResources().getString(R.string.prompt_address_nl));
            companyLayout.setHint(getResources().getString(R.string.prompt_company_nl));
        }

        if ("gb".equals(cart.shipping_country)) {
            countyView.setVisibility(View.VISIBLE);
        }

        if ("de".equals(cart.shipping_country)) {
            addressLayout.setHint(getResources().getString(R.string.prompt_address_de));
        }

        PurchaseOrderPreFill preFilledPO = (PurchaseOrderPreFill) getIntent().getSerializableExtra("PURCHASE_ORDER_PREFILL");

        if (preFilledPO != null) {
            Shipping shipping = preFilledPO.shipping;
            Billing billing = preFilledPO.billing;

            // The change watcher is attached only when the prefilled shipping and billing share
            // name, street, street2, city, state name, zip and country, compared with fieldsEqual.
            if (shipping != null && shipping.address != null && billing != null && billing.address != null && fieldsEqual(billing.name, shipping.name) && fieldsEqual(billing.address.street, shipping.address.street) && fieldsEqual(billing.address.street2, shipping.address.street2) && fieldsEqual(billing.address.city, shipping.address.city) && fieldsEqual(billing.address.getStateName(this), shipping.address.getStateName(this)) && fieldsEqual(billing.address.zip, shipping.address.zip) && fieldsEqual(billing.address.country, shipping.address.country)) {
                // Attached after the fields have been filled, so the prefill itself never sets
                // mShippingChanged; only later edits do.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public final void onTextChanged(CharSequence s, int start, int before, int count) {
                        mShippingChanged = true;
                    }

                    @Override
                    public final void afterTextChanged(Editable s) {

                    }
                };

                // Phone and email are not watched, matching the fields compared above.
                fullName.addTextChangedListener(textWatcher);
                street.addTextChangedListener(textWatcher);
                company.addTextChangedListener(textWatcher);
                city.addTextChangedListener(textWatcher);
                state.addTextChangedListener(textWatcher);
                zip.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * Treats null and empty as equal, e.g. null and "" give true, "A" and "" give false, "A" and
     * "a" give false since the final comparison is case-sensitive.
     */
    private static boolean fieldsEqual(String string1, String string2) {
        if (TextUtils.isEmpty(string1) && TextUtils.isEmpty(string2)) {
            return true;
        } else if (TextUtils.isEmpty(string1) && !TextUtils.isEmpty(string2) || !TextUtils.isEmpty(string1) && TextUtils.isEmpty(string2)) {
            return false;
        }

        return string1.equals(string2);
    }

    /**
     * Shows the progress bar on the calling thread, then does the blocking connect, location
     * request and geocoding on a new thread.
     */
    private void requestLocation() {
        progressBar.setAlpha(1);
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // Cleared first so a location from an earlier request cannot be mistaken for a new
                // one.
                currentLocation = null;
                final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(ShippingActivity.this).addApi(LocationServices.API).build();
                // Waits up to 10 seconds for the connection; the request below still runs if
                // connecting did not succeed.
                googleApiClient.blockingConnect(10L, TimeUnit.SECONDS);
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(100);
                // Asks for a single update, so the listener fires at most once per request.
                locationRequest.setNumUpdates(1);

                try {
                    // await waits up to 3 seconds for the request's pending result; the listener
                    // runs on the main looper and may set currentLocation in that time.
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new LocationListener() {
                        @Override
                        public final void onLocationChanged(Location location) {
                            currentLocation = location;
                        }
                    }, Looper.getMainLooper()).await(3L, TimeUnit.SECONDS);
                } catch (IllegalStateException ignore) {
                    // An IllegalStateException from the request is logged and the code falls
                    // through to the last-known-location fallback.
                    Log.e(TAG, "IllegalStateException", ignore);
                }

                // If no fresh fix arrived, the last known location is used, but only while the
                // client is still connected.
                if (currentLocation == null && googleApiClient.isConnected()) {
                    currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                }
                googleApiClient.disconnect();

                // With no location at all, the error snackbar is shown and the progress bar hidden
                // on the UI thread.
                if (currentLocation == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Snackbar.make(findViewById(android.R.id.content), R.string.location_error, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
                            progressBar.setAlpha(0);
                        }
                    });
                } else {
                    try {
                        Geocoder geocoder = new Geocoder(ShippingActivity.this);
                        // Asks for at most one address for the coordinates; a geocoder exception
                        // is caught below and shows the same error as an empty result.
                        final List<android.location.Address> addresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);

                        if (addresses != null && !addresses.isEmpty()) {
                            final android.location.Address address = addresses.get(0);
                            // Builds the tracked field list from the parts of the address that are
                            // non-null.
                            StringBuilder fieldStStringBuilder = new StringBuilder(100);

                            if (address.getAddressLine(0) != null) {
                                fieldStStringBuilder.append("street,");
                            }
                            if (address.getSubLocality() != null || address.getLocality() != null) {
                                fieldStStringBuilder.append("city,");
                            }
                            if (address.getPhone() != null) {
                                fieldStStringBuilder.append("phone,");
                            }
                            if (address.getAdminArea() != null) {
                                fieldStStringBuilder.append("state,");
                            }

                            // Drop the trailing comma
                            fieldStStringBuilder.setLength(Math.max(0, fieldStStringBuilder.length() - 1));
                            // E.g. with an address line and an admin area the builder holds
                            // "street,state,", trimming gives "street,state" and the value is
                            // "[street,state]"; with nothing found it is "[]".
                            Serializable[] fieldsTrack = new Serializable[]{"Fields", "[" + fieldStStringBuilder.toString() + "]"};
                            MainApplication.getAnalytics().trackEvent(Event2.CHECKOUT_FLOW_SHIPPING_DETAILS_SCREEN_LOCATION_FOUND.code, fieldsTrack);

                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    // Street and zip are always overwritten, even with null, which
                                    // replaces what the user typed.
                                    street.setText(address.getAddressLine(0));
                                    zip.setText(address.getPostalCode());
                                    // The sub-locality is preferred for the city, with the
                                    // locality as fallback.
                                    if (address.getSubLocality() != null) {
                                        city.setText(address.getSubLocality());
                                    } else {
                                        city.setText(address.getLocality());
                                    }
                                    if (!TextUtils.isEmpty(address.getPhone())) {
                                        phone.setText(address.getPhone());
                                    }
                                    // The state is filled only for an address whose country code
                                    // is "US".
                                    if ("US".equals(address.getCountryCode())) {
                                        state.setText(address.getAdminArea());
                                    }

                                    progressBar.setAlpha(0);
                                }
                            });
                        } else {
                            showLocationError();
                        }
                    } catch (Exception ignore) {
                        // Any exception from geocoding or reading the address ends in the same
                        // error snackbar.
                        showLocationError();
                    }
                }
            }
        };

        // A plain thread, so the blocking calls above stay off the main thread.
        new Thread(runnable).start();
    }

    /**
     * Runs on the UI thread so it can be called from the background thread in requestLocation.
     */
    private void showLocationError() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Snackbar.make(findViewById(android.R.id.content), R.string.location_error, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED).show();
                progressBar.setAlpha(0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tracked before the default back handling finishes the activity.
        trackBackPressed();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is tracked like back and finishes with the transition instead of
        // navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            trackBackPressed();
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads on recreation.
        outState.putBoolean("save_address", rememberAddress.isChecked());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When billing (request code 1) is cancelled, shipping and payment are cleared from the
        // shared order so they are rebuilt on the next pass.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            purchaseOrder.shipping = null;
            purchaseOrder.payment = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onDialogDismissed() {

    }

    @Override
    public final void onDialogAction(int action) {
        // Action 1 moves focus to the street field; other actions do nothing.
        if (action == 1) {
            street.requestFocus();
        }
    }

    private static void trackBackPressed() {
        // Both durations are now minus a stored start time: this screen's from onCreate, the
        // flow's from "checkout_flow_start_time".
        CheckoutTracker.trackEvent(Event2.CHECKOUT_FLOW_BUTTON_BACK, "Parent", "Shipping info", "Next screen", "Review order", "Screen - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("activity_start_time", 0L), "Flow - Spent time", System.currentTimeMillis() - ApiClient.getInstance().getPreferences().getLong("checkout_flow_start_time", 0L));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 123 from the location requests is handled, and the request runs only when the
        // first result is granted; a denial does nothing.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cart by id so a cart saved by the update call is used, then lets
        // CartNavigator finish the screen when the cart is empty.
        cart = CartManager.findCart(cart.id);
        CartNavigator.finishIfCartEmpty(this, cart);
    }
}
