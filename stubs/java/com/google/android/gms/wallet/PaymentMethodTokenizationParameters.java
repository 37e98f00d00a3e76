/*
 * Stand-in for Google Play services' wallet PaymentMethodTokenizationParameters (how the wallet hands
 * the card to the payment service), written from its caller, the checkout screens' wallet request
 * helper.
 */
package com.google.android.gms.wallet;

import android.os.Bundle;

public final class PaymentMethodTokenizationParameters {

    private int paymentMethodTokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getPaymentMethodTokenizationType() {
        return paymentMethodTokenizationType;
    }

    public Bundle getParameters() {
        return new Bundle(parameters);
    }

    public static final class Builder {

        private final PaymentMethodTokenizationParameters result = new PaymentMethodTokenizationParameters();

        private Builder() {
        }

        /** 1 is a payment gateway (such as Stripe), 2 a network token. */
        public Builder setPaymentMethodTokenizationType(int type) {
            result.paymentMethodTokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            result.parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return result;
        }
    }
}
