/*
 * Stand-in for Google Play services' wallet FullWalletRequest, written from its callers (the checkout
 * screens and their wallet request helper).
 */
package com.google.android.gms.wallet;

public final class FullWalletRequest {

    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public FullWalletRequest build() {
            return new FullWalletRequest();
        }
    }
}
