/*
 * Stand-in for the Stripe Android SDK's StripeException (4.x), written from its caller
 * BillingActivity.
 */
package com.stripe.android.exception;

public class StripeException extends Exception {

    private final Integer statusCode;

    public StripeException(String message, Integer statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    /** HTTP status of the answer, for example 402 for a declined card. */
    public Integer getStatusCode() {
        return statusCode;
    }
}
