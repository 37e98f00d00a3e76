/*
 * Stores a RatingsDistribution as a JSON string and reads it back with a new Gson instance per
 * call; null input gives null either way.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.RatingsDistribution;
import com.google.gson.Gson;

public final class RatingsDistributionConverter {
    public static RatingsDistribution fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, RatingsDistribution.class);
    }

    public static String toJson(RatingsDistribution object) {
        if (object == null) {
            return null;
        }
        return new Gson().toJson(object);
    }
}
