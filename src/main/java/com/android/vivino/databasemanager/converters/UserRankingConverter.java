/*
 * Stores a UserRanking as a JSON string and restores it with Gson, building a new Gson per call;
 * null input gives null in both directions.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.UserRanking;
import com.google.gson.Gson;

public final class UserRankingConverter {
    public static UserRanking fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, UserRanking.class);
    }

    public static String toJson(UserRanking object) {
        if (object == null) {
            return null;
        }
        return new Gson().toJson(object);
    }
}
