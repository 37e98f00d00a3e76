/*
 * Stand-in for the Stripe Android SDK's SourceParams (4.x), written from its caller BillingActivity.
 */
package com.stripe.android.model;

public class SourceParams {

    private final Card card;

    private SourceParams(Card card) {
        this.card = card;
    }

    public static SourceParams createCardParams(Card card) {
        return new SourceParams(card);
    }

    public Card getCard() {
        return card;
    }
}
