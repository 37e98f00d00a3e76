/*
 * Stand-in for Google Play services' wallet MaskedWalletRequest, written from its callers (the checkout
 * screens and their wallet request helper).
 */
package com.google.android.gms.wallet;

public final class MaskedWalletRequest {

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public MaskedWalletRequest build() {
            return new MaskedWalletRequest();
        }
    }
}
