package com.android.vivino.databasemanager.othermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Wine type, stored and sent as its number. Gson reads and writes the number (e.g. "1" is RED),
 * which WineTypeConverter relies on.
 */
public enum WineType {
    @SerializedName("0")
    UNKNOWN(0),
    @SerializedName("1")
    RED(1),
    @SerializedName("2")
    WHITE(2),
    @SerializedName("3")
    SPARKLING(3),
    @SerializedName("4")
    ROSE(4),
    @SerializedName("5")
    DESSERT(5),
    @SerializedName("6")
    PORT(6);

    private final int number;

    WineType(int number) {
        this.number = number;
    }

    public int number() {
        return number;
    }
}
