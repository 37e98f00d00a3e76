package com.android.vivino.restmanager.vivinomodels;

import android.net.Uri;

import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.retrofit.UriAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MerchantBackend extends Merchant {
    public WineImageBackend image;
    public boolean hidden;

    /**
     * A detached copy with the same JSON fields, e.g. to save without touching this one.
     */
    public MerchantBackend getCopy() {
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, new UriAdapter()).create();
        return gson.fromJson(gson.toJson(this), MerchantBackend.class);
    }
}
