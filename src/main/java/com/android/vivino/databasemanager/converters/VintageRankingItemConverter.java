/*
 * Stores a VintageRankingItem as a JSON string and restores it with a new Gson per call; null
 * input gives null in both directions.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.VintageRankingItem;
import com.google.gson.Gson;

public final class VintageRankingItemConverter {
    public static VintageRankingItem fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, VintageRankingItem.class);
    }

    public static String toJson(VintageRankingItem object) {
        if (object == null) {
            return null;
        }
        return new Gson().toJson(object);
    }
}
