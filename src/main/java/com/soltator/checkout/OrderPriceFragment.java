package com.soltator.checkout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.jsonModels.ErrorResponse;
import com.android.vivino.requestbodies.PutCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The order choices of the review screens: what the shop does when a vintage is sold out, the
 * delivery instructions, a coupon for the cart and, when a wallet can pay, the payment method.
 * The host sets cartId, the listener and the error reporter right after the layout is inflated.
 */
public class OrderPriceFragment extends Fragment {

    public enum PaymentMethod {
        ANDROID_PAY,
        CREDIT_CARD
    }

    /**
     * The host's part: the payment method choice shows or hides its checkout button and wallet
     * button, and a coupon reaches it as an updated cart.
     */
    public interface OrderPriceListener extends CartNavigator.CartView {

        void onAndroidPaySelected();

        void setCheckoutVisibility(int visibility);

        void setPaymentVisibility(int visibility);
    }

    public long cartId;
    public OrderPriceListener listener;
    public ErrorReporter errorReporter;
    public View paymentMethodContainer;

    private View vintageSubstitutionContainer;
    private LinearLayout vintageSubstitutionOptions;
    private final List<OptionItem> vintageSubstitutionItems = new ArrayList<>();
    private EditText deliveryInstructions;
    private View couponContainer;
    private EditText couponCode;
    private TextView couponApplied;
    private RadioGroup paymentMethods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_price_fragment, container, false);
        vintageSubstitutionContainer = view.findViewById(R.id.vintage_substitution_container);
        vintageSubstitutionOptions = (LinearLayout) view.findViewById(R.id.vintage_substitution_options);
        deliveryInstructions = (EditText) view.findViewById(R.id.delivery_instructions);
        couponContainer = view.findViewById(R.id.coupon_container);
        couponCode = (EditText) view.findViewById(R.id.coupon_code);
        couponApplied = (TextView) view.findViewById(R.id.coupon_applied);
        paymentMethodContainer = view.findViewById(R.id.payment_method_container);
        paymentMethods = (RadioGroup) view.findViewById(R.id.payment_methods);

        // Item 0 lets the shop send a newer vintage, item 1 leaves the wine out.
        vintageSubstitutionItems.clear();
        vintageSubstitutionItems.add(option(R.string.checkout_vintage_substitution_allow, R.string.checkout_vintage_substitution_allow_details, true));
        vintageSubstitutionItems.add(option(R.string.checkout_vintage_substitution_refuse, R.string.checkout_vintage_substitution_refuse_details, false));
        bindVintageSubstitution();

        view.findViewById(R.id.apply_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCoupon(couponCode.getText().toString().trim());
            }
        });

        paymentMethods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener == null) {
                    return;
                }
                if (checkedId == R.id.payment_android_pay) {
                    listener.setCheckoutVisibility(View.GONE);
                    listener.setPaymentVisibility(View.VISIBLE);
                    listener.onAndroidPaySelected();
                } else if (checkedId == R.id.payment_credit_card) {
                    listener.setCheckoutVisibility(View.VISIBLE);
                    listener.setPaymentVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    private OptionItem option(int title, int details, boolean checked) {
        OptionItem item = new OptionItem();
        item.title = getString(title);
        item.details = getString(details);
        item.checked = checked;
        return item;
    }

    /**
     * Rows are rebuilt from the adapter on every change; a tap checks its row only.
     */
    private void bindVintageSubstitution() {
        RadioItemAdapter adapter = new RadioItemAdapter(getContext(), vintageSubstitutionItems);
        vintageSubstitutionOptions.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View row = adapter.getView(i, null, vintageSubstitutionOptions);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < vintageSubstitutionItems.size(); j++) {
                        vintageSubstitutionItems.get(j).checked = j == position;
                    }
                    bindVintageSubstitution();
                }
            });
            vintageSubstitutionOptions.addView(row);
        }
    }

    /**
     * Shows the vintage choice only when asked to; a given choice is preselected, otherwise a newer
     * vintage is allowed.
     */
    public void initValues(boolean showVintageSubstitution, Boolean allowsVintageUpgrade) {
        vintageSubstitutionContainer.setVisibility(showVintageSubstitution ? View.VISIBLE : View.GONE);
        boolean allow = allowsVintageUpgrade == null || allowsVintageUpgrade;
        vintageSubstitutionItems.get(0).checked = allow;
        vintageSubstitutionItems.get(1).checked = !allow;
        bindVintageSubstitution();
    }

    /**
     * @return whether a newer vintage may be sent, or null while the choice is not shown
     */
    public Boolean getVintageSubstitution() {
        if (vintageSubstitutionContainer.getVisibility() != View.VISIBLE) {
            return null;
        }
        return vintageSubstitutionItems.get(0).checked;
    }

    /**
     * @return the typed instructions, or null when there are none
     */
    public String getDeliveryInstructions() {
        String text = deliveryInstructions.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * A cart with a coupon shows it as applied; otherwise a code can be typed.
     */
    public void updatePromoVisibility(CartBackend cart) {
        if (cart != null && cart.coupon_discount != null && !TextUtils.isEmpty(cart.coupon_discount.code)) {
            couponContainer.setVisibility(View.GONE);
            couponApplied.setText(getString(R.string.checkout_coupon_applied, cart.coupon_discount.code));
            couponApplied.setVisibility(View.VISIBLE);
        } else {
            couponContainer.setVisibility(View.VISIBLE);
            couponApplied.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the payment method choice with the given method checked, or none for null.
     */
    public void selectPaymentMethod(PaymentMethod paymentMethod) {
        paymentMethodContainer.setVisibility(View.VISIBLE);
        if (paymentMethod == PaymentMethod.ANDROID_PAY) {
            paymentMethods.check(R.id.payment_android_pay);
        } else if (paymentMethod == PaymentMethod.CREDIT_CARD) {
            paymentMethods.check(R.id.payment_credit_card);
        } else {
            paymentMethods.clearCheck();
        }
    }

    /**
     * Puts the code on the cart (PUT carts/{id}), keeping its shipping country and state. The
     * updated cart goes to the host; a refusal is reported with the server's message, unless the
     * screen was left meanwhile.
     */
    private void applyCoupon(String code) {
        if (TextUtils.isEmpty(code)) {
            couponCode.setError(getString(R.string.required));
            return;
        }
        CartBackend cart = CartManager.findCart(cartId);
        listener.showProgress();
        ApiClient.getInstance().soltatorGoApi.updateCart(cartId, new PutCartBody(code, cart.shipping_country, cart.shipping_state)).enqueue(new Callback<CartBackend>() {
            @Override
            public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                listener.hideProgress();
                if (response.isSuccessful()) {
                    listener.onCartUpdated(response.body());
                } else if (isAdded()) {
                    String message = getString(R.string.oops_error);
                    try {
                        ErrorResponse errorResponse = ApiClient.gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                        message = errorResponse.getError().getMessage();
                    } catch (Exception e) {
                        // The generic message stays.
                    }
                    errorReporter.reportError(message);
                }
            }

            @Override
            public void onFailure(Call<CartBackend> call, Throwable t) {
                listener.hideProgress();
                if (isAdded()) {
                    errorReporter.reportError(getString(R.string.oops_error));
                }
            }
        });
    }
}
