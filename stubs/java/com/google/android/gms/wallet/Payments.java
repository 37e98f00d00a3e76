/*
 * Stand-in for Google Play services' wallet Payments, written from its callers YourOrderActivity
 * and PlaceOrderActivity; Wallet.Payments is the one instance.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface Payments {

    PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request);

    void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode);

    void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId,
                            int requestCode);
}
