package com.android.vivino.databasemanager.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stored as a JSON array, e.g. [1,2]. Null maps to null both ways.
 */
public final class LongListConverter {
    public static ArrayList<Long> fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<Long>>() {}.getType());
    }

    public static String toJson(ArrayList<Long> list) {
        if (list == null) {
            return null;
        }
        return new Gson().toJson(list);
    }
}
