/*
 * Stand-in for Google Play services' wallet PaymentMethodToken, written from its caller
 * PlaceOrderActivity (the token of a full wallet).
 */
package com.google.android.gms.wallet;

public final class PaymentMethodToken {

    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
