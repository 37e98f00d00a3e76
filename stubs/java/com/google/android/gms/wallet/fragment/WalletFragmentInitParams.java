/*
 * Stand-in for Google Play services' WalletFragmentInitParams, written from its callers
 * YourOrderActivity and PlaceOrderActivity.
 */
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWalletRequest;

/**
 * Keeps only a request and its code; Play services' params can also carry a masked wallet and an
 * account name.
 */
public final class WalletFragmentInitParams {

    private MaskedWalletRequest maskedWalletRequest;
    private int maskedWalletRequestCode = -1;

    private WalletFragmentInitParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public MaskedWalletRequest getMaskedWalletRequest() {
        return maskedWalletRequest;
    }

    public int getMaskedWalletRequestCode() {
        return maskedWalletRequestCode;
    }

    public static final class Builder {

        private final WalletFragmentInitParams params = new WalletFragmentInitParams();

        private Builder() {
        }

        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            params.maskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            params.maskedWalletRequestCode = requestCode;
            return this;
        }

        public WalletFragmentInitParams build() {
            return params;
        }
    }
}
