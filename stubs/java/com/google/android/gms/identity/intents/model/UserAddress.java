/*
 * Stand-in for Google Play services' UserAddress, written from its caller YourOrderActivity (the
 * billing and shipping address of a masked wallet).
 */
package com.google.android.gms.identity.intents.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stub carries only eight fields; the Play services class also has further address lines, a
 * sorting code, email, company name and a post-box flag.
 */
public final class UserAddress implements Parcelable {

    private final String name;
    private final String address1;
    private final String address2;
    private final String administrativeArea;
    private final String locality;
    private final String countryCode;
    private final String postalCode;
    private final String phoneNumber;

    private UserAddress(Parcel in) {
        name = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        administrativeArea = in.readString();
        locality = in.readString();
        countryCode = in.readString();
        postalCode = in.readString();
        phoneNumber = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address1);
        out.writeString(address2);
        out.writeString(administrativeArea);
        out.writeString(locality);
        out.writeString(countryCode);
        out.writeString(postalCode);
        out.writeString(phoneNumber);
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            return new UserAddress(in);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
}
