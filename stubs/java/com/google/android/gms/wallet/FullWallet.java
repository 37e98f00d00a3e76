/*
 * Stand-in for Google Play services' wallet FullWallet, written from its caller PlaceOrderActivity.
 */
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable {

    private final PaymentMethodToken paymentMethodToken;

    private FullWallet(Parcel in) {
        paymentMethodToken = new PaymentMethodToken(in.readString());
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the token is parceled; Play services' FullWallet also carries an email and
        // addresses.
        out.writeString(paymentMethodToken.getToken());
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in);
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
