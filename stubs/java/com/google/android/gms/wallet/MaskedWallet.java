/*
 * Stand-in for Google Play services' wallet MaskedWallet, written from its callers
 * YourOrderActivity and PlaceOrderActivity.
 */
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * Holds only two ids, an email and two addresses; Play services' MaskedWallet also carries payment
 * instrument descriptions.
 */
public final class MaskedWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final String email;
    private final UserAddress buyerBillingAddress;
    private final UserAddress buyerShippingAddress;

    private MaskedWallet(Parcel in) {
        googleTransactionId = in.readString();
        merchantTransactionId = in.readString();
        email = in.readString();
        buyerBillingAddress = in.readParcelable(UserAddress.class.getClassLoader());
        buyerShippingAddress = in.readParcelable(UserAddress.class.getClassLoader());
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getEmail() {
        return email;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public UserAddress getBuyerShippingAddress() {
        return buyerShippingAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(googleTransactionId);
        out.writeString(merchantTransactionId);
        out.writeString(email);
        out.writeParcelable(buyerBillingAddress, flags);
        out.writeParcelable(buyerShippingAddress, flags);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet(in);
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
