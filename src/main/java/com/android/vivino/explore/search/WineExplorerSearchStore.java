package com.android.vivino.explore.search;

import android.content.SharedPreferences;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.retrofit.ApiClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the wine explorer's filter state: the working search and the storefront search, each in
 * the preferences, and the history of searches run, as WINE_EXPLORER_SEARCH rows. The price range
 * is the one PriceRangeJob stored.
 */
public class WineExplorerSearchStore {
    private static final String PREF_KEY_SEARCH = "PREF_KEY_WINE_EXPLORER_SEARCH";
    private static final String PREF_KEY_STOREFRONT_SEARCH = "PREF_KEY_STOREFRONT_SEARCH";
    private static final String PREF_KEY_PRICE_RANGE = "PREF_KEY_PRICE_RANGE";
    private static final Gson gson = new Gson();

    /**
     * A search with no filter set: empty lists, no rating, no prices. The wine types stay null,
     * which the filter panel shows as red and white.
     */
    public static WineExplorerSearch createEmptySearch() {
        WineExplorerSearch search = new WineExplorerSearch();
        search.setWine_types(null);
        search.setWine_style_ids(new ArrayList<Long>());
        search.setGrape_ids(new ArrayList<Long>());
        search.setCountry_codes(new ArrayList<String>());
        search.setFood_pairing_ids(new ArrayList<Long>());
        search.setWine_years(new ArrayList<Integer>());
        return search;
    }

    public static PriceRange getPriceRange() {
        String json = preferences().getString(PREF_KEY_PRICE_RANGE, null);
        return json != null ? gson.fromJson(json, PriceRange.class) : null;
    }

    public static WineExplorerSearch getSearch() {
        return load(PREF_KEY_SEARCH);
    }

    public static void saveSearch(WineExplorerSearch search) {
        save(PREF_KEY_SEARCH, search);
    }

    public static WineExplorerSearch getStoreFrontSearch() {
        return load(PREF_KEY_STOREFRONT_SEARCH);
    }

    public static void saveStoreFrontSearch(WineExplorerSearch search) {
        save(PREF_KEY_STOREFRONT_SEARCH, search);
    }

    /** Adds a copy of the search, dated now, to the search history. */
    public static void persistSearch(WineExplorerSearch search) {
        WineExplorerSearch entry = gson.fromJson(gson.toJson(search), WineExplorerSearch.class);
        entry.setId(null);
        entry.setCreated_at(new Date());
        SoltatorDbHelper.wineExplorerSearchDao.insert(entry);
    }

    /** The stored search; an empty one (in the price range's currency) when none is stored. */
    private static WineExplorerSearch load(String key) {
        String json = preferences().getString(key, null);
        if (json != null) {
            return gson.fromJson(json, WineExplorerSearch.class);
        }
        WineExplorerSearch search = createEmptySearch();
        PriceRange priceRange = getPriceRange();
        if (priceRange != null) {
            search.setCurrency(priceRange.currency);
        }
        return search;
    }

    private static void save(String key, WineExplorerSearch search) {
        preferences().edit().putString(key, gson.toJson(search)).apply();
    }

    private static SharedPreferences preferences() {
        return ApiClient.getInstance().getPreferences();
    }
}
