/*
 * Converts an Address to and from a JSON string with a new Gson per call, returning null for null
 * input in both directions.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.Address;
import com.google.gson.Gson;

public final class AddressConverter {
    public static Address fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, Address.class);
    }

    public static String toJson(Address address) {
        if (address == null) {
            return null;
        }
        return new Gson().toJson(address);
    }
}
