package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.retrofit.ApiClient;

public class MerchantBackend extends Merchant {
    public WineImageBackend image;
    public boolean hidden;

    /**
     * A detached copy with the same JSON fields, e.g. to save without touching this one.
     */
    public MerchantBackend getCopy() {
        return ApiClient.gson.fromJson(ApiClient.gson.toJson(this), MerchantBackend.class);
    }
}
