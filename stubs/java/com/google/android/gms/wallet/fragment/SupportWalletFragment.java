/*
 * Stand-in for Google Play services' SupportWalletFragment (the wallet buy button), written from its
 * callers YourOrderActivity and PlaceOrderActivity. Those show it only once a wallet is ready to
 * pay, which the Wallet stand-in never is; it keeps what it is given and shows no button.
 */
package com.google.android.gms.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

public final class SupportWalletFragment extends Fragment {

    public interface OnStateChangedListener {

        void onStateChanged(SupportWalletFragment fragment, int oldState, int newState, Bundle extras);
    }

    private WalletFragmentOptions options;
    private OnStateChangedListener onStateChangedListener;
    private WalletFragmentInitParams initParams;
    private MaskedWalletRequest maskedWalletRequest;
    private MaskedWallet maskedWallet;

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.options = options;
        return fragment;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
        maskedWalletRequest = initParams.getMaskedWalletRequest();
    }

    public void updateMaskedWalletRequest(MaskedWalletRequest request) {
        maskedWalletRequest = request;
    }

    public void updateMaskedWallet(MaskedWallet maskedWallet) {
        this.maskedWallet = maskedWallet;
    }
}
