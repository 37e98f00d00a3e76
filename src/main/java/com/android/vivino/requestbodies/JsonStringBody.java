/*
 * Subclasses render themselves as JSON of their own fields, through ApiClient's shared Gson
 * instance.
 */
package com.android.vivino.requestbodies;

import com.android.vivino.retrofit.ApiClient;

public abstract class JsonStringBody {

    @Override
    public String toString() {
        return ApiClient.gson.toJson(this);
    }
}
