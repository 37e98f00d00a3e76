/*
 * Stand-in for Google Play services' wallet FullWalletRequest, written from its callers (the checkout
 * screens and their wallet request helper).
 */
package com.google.android.gms.wallet;

/**
 * Keeps only the Google transaction id and cart; Play services' request also carries a merchant
 * transaction id.
 */
public final class FullWalletRequest {

    private String googleTransactionId;
    private Cart cart;

    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public Cart getCart() {
        return cart;
    }

    public static final class Builder {

        private final FullWalletRequest request = new FullWalletRequest();

        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            request.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return request;
        }
    }
}
