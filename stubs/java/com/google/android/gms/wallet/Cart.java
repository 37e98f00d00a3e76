/*
 * Stand-in for Google Play services' wallet Cart (what a full wallet request charges), written from
 * its caller, the checkout screens' wallet request helper.
 */
package com.google.android.gms.wallet;

public final class Cart {

    private String currencyCode;
    private String totalPrice;

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public static final class Builder {

        private final Cart cart = new Cart();

        private Builder() {
        }

        public Builder setCurrencyCode(String currencyCode) {
            cart.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            cart.totalPrice = totalPrice;
            return this;
        }

        public Cart build() {
            return cart;
        }
    }
}
