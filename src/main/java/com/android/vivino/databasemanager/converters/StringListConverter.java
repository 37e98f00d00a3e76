package com.android.vivino.databasemanager.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stored as a JSON array, e.g. ["es","fr"]. Null maps to null both ways.
 */
public final class StringListConverter {
    public static ArrayList<String> fromJson(String json) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public static String toJson(ArrayList<String> list) {
        if (list == null) {
            return null;
        }
        return new Gson().toJson(list);
    }
}
