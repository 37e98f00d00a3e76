package com.android.vivino.explore.search;

import android.content.SharedPreferences;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the wine explorer's filters in two slots, the explorer's own and the merchant
 * storefront's, and the price range that PriceRangeJob stores. All are kept in the preferences as
 * JSON. The searches run are kept as the search history, in WINE_EXPLORER_SEARCH.
 */
public final class WineExplorerSearchStore {

    private static final String PREF_KEY_PRICE_RANGE = "PREF_KEY_PRICE_RANGE";
    private static final String PREF_KEY_SEARCH = "PREF_KEY_WINE_EXPLORER_SEARCH";
    private static final String PREF_KEY_STORE_FRONT_SEARCH = "PREF_KEY_STORE_FRONT_SEARCH";

    private WineExplorerSearchStore() {
    }

    /** The stored price range, or null before the first one was received. */
    public static PriceRange getPriceRange() {
        String json = preferences().getString(PREF_KEY_PRICE_RANGE, null);
        return json == null ? null : ApiClient.gson.fromJson(json, PriceRange.class);
    }

    /**
     * A search without filters, its price bounds set to the stored range's defaults. Its wine types
     * are null, which the filter panel shows as red and white.
     */
    public static WineExplorerSearch createEmptySearch() {
        WineExplorerSearch search = new WineExplorerSearch(null, new Date(), null, null, null, null, null,
                new ArrayList<Long>(), new ArrayList<Long>(), new ArrayList<String>(), new ArrayList<Long>(), new ArrayList<Integer>());
        PriceRange priceRange = getPriceRange();
        if (priceRange != null && priceRange.defaults != null) {
            search.setPrice_range_minimum(priceRange.defaults.minimum);
            search.setPrice_range_maximum(priceRange.defaults.maximum);
            search.setCurrency(priceRange.currency);
        }
        return search;
    }

    public static WineExplorerSearch getSearch() {
        return load(PREF_KEY_SEARCH);
    }

    public static void saveSearch(WineExplorerSearch search) {
        save(PREF_KEY_SEARCH, search);
    }

    public static WineExplorerSearch getStoreFrontSearch() {
        return load(PREF_KEY_STORE_FRONT_SEARCH);
    }

    public static void saveStoreFrontSearch(WineExplorerSearch search) {
        save(PREF_KEY_STORE_FRONT_SEARCH, search);
    }

    /**
     * Adds a copy of the search, dated now, to the search history. A search taken before the range
     * arrived has no currency; its prices, from the panel, are in the stored range's.
     */
    public static void persistSearch(WineExplorerSearch search) {
        WineExplorerSearch entry = ApiClient.gson.fromJson(ApiClient.gson.toJson(search, WineExplorerSearch.class), WineExplorerSearch.class);
        PriceRange priceRange = getPriceRange();
        if (entry.getCurrency() == null && priceRange != null) {
            entry.setCurrency(priceRange.currency);
        }
        entry.setId(null);
        entry.setCreated_at(new Date());
        SoltatorDbHelper.wineExplorerSearchDao.insert(entry);
    }

    private static WineExplorerSearch load(String key) {
        String json = preferences().getString(key, null);
        return json == null ? createEmptySearch() : ApiClient.gson.fromJson(json, WineExplorerSearch.class);
    }

    private static void save(String key, WineExplorerSearch search) {
        preferences().edit().putString(key, ApiClient.gson.toJson(search, WineExplorerSearch.class)).apply();
    }

    private static SharedPreferences preferences() {
        return ApiClient.getInstance().getPreferences();
    }
}
