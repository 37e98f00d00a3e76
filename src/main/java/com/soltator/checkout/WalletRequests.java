package com.soltator.checkout;

import com.android.vivino.jsonModels.Coupon;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

/**
 * The wallet requests of a cart: the masked wallet (the buyer's addresses, with Stripe as the
 * payment gateway) and the full wallet that charges the cart's total.
 */
final class WalletRequests {

    private WalletRequests() {
    }

    static MaskedWalletRequest createMaskedWalletRequest(CartBackend cart, String publishableKey, String stripeVersion) {
        // Type 1: the card goes to a payment gateway, here Stripe with this key and API version.
        PaymentMethodTokenizationParameters parameters = PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(1)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", publishableKey)
                .addParameter("stripe:version", stripeVersion)
                .build();
        return MaskedWalletRequest.newBuilder()
                .setMerchantName(cart.merchant != null ? cart.merchant.getName() : null)
                .setPhoneNumberRequired(true)
                .setShippingAddressRequired(true)
                .setCurrencyCode(cart.currency != null ? cart.currency.getCurrencyCode() : null)
                .setEstimatedTotalPrice(cart.total_amount != null ? cart.total_amount.toPlainString() : null)
                .setPaymentMethodTokenizationParameters(parameters)
                .build();
    }

    /**
     * The cart's total already has the coupon taken off, so the coupon adds no line of its own.
     */
    static FullWalletRequest createFullWalletRequest(CartBackend cart, String googleTransactionId, Coupon coupon) {
        return FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode(cart.currency != null ? cart.currency.getCurrencyCode() : null)
                        .setTotalPrice(cart.total_amount != null ? cart.total_amount.toPlainString() : null)
                        .build())
                .build();
    }
}
