/*
 * Stand-in for Google Play services' Wallet (the legacy Android Pay API), written from its callers
 * YourOrderActivity and PlaceOrderActivity. No wallet is ever ready to pay here: isReadyToPay
 * answers false, so no masked or full wallet is ever handed out.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Wallet {

    public static final class WalletOptions {

        public final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {

            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    public static final Api<WalletOptions> API = new Api<>("Wallet.API");

    public static final Payments Payments = new Payments() {
        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request) {
            return new PendingResult<>(new BooleanResult(new Status(Status.SUCCESS), false));
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            throw new IllegalStateException("no wallet is ready to pay");
        }

        @Override
        public void changeMaskedWallet(GoogleApiClient client, String googleTransactionId,
                                       String merchantTransactionId, int requestCode) {
            throw new IllegalStateException("no wallet is ready to pay");
        }
    };

    private Wallet() {
    }
}
