package com.android.vivino.databasemanager.converters;

import android.text.TextUtils;
import android.util.Log;

import com.android.vivino.databasemanager.othermodels.WineType;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses wine types stored as comma separated text,
 * each wine type is represented by an integer - see {@link com.android.vivino.databasemanager.othermodels.WineType#number()}
 */
public class WineTypeListConverter extends BaseConverter {

    private static String TAG = WineTypeListConverter.class.getSimpleName();

    /**
     * Never returns null: null or empty text gives an empty list. Example: "1,x,3" yields two
     * types, and "x" is logged and skipped.
     */
    public static ArrayList<WineType> parseWineTypes(String string) {
        final ArrayList<WineType> wines = new ArrayList<>();
        if (!TextUtils.isEmpty(string)) {
            final String separator = ",";
            final String[] split = string.split(separator);
            final int size = split.length;
            if (size > 0) {
                for (String id : split) {
                    try {
                        // Parsed in base 10 without trimming, so " 3" or an empty item between two
                        // commas fails and is skipped.
                        WineType wineType = WineTypeConverter.fromInteger(Integer.parseInt(id, 10));
                        wines.add(wineType);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "NumberFormatException: " + e);
                    }
                }
            }
        }
        return wines;
    }

    /**
     * The reverse of parseWineTypes: the numbers joined by commas, e.g. RED and WHITE give "1,2".
     * Null gives null.
     */
    public static String joinWineTypes(List<WineType> wineTypes) {
        if (wineTypes == null) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        for (WineType wineType : wineTypes) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(WineTypeConverter.toInteger(wineType));
        }
        return builder.toString();
    }
}
