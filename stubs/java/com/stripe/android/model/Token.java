/*
 * Stand-in for the Stripe Android SDK's Token model (4.x), written from its caller
 * PlaceOrderActivity.
 */
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
