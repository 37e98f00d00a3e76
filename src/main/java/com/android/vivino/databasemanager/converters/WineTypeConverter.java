/*
 * Stores a WineType as the integer from number() and restores it by passing that integer's decimal
 * text to Gson as JSON, so reading depends on how Gson maps WineType; null on either side becomes
 * WineType.UNKNOWN.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.WineType;
import com.google.gson.Gson;

public final class WineTypeConverter {
    public static WineType fromInteger(Integer value) {
        if (value != null) {
            String json = value.toString();
            return new Gson().fromJson(json, WineType.class);
        } else {
            return WineType.UNKNOWN;
        }
    }

    public static Integer toInteger(WineType object) {
        if (object != null) {
            return object.number();
        } else {
            return WineType.UNKNOWN.number();
        }
    }
}
