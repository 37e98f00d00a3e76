/*
 * Fetches the current price range and reads the previously saved one from preferences as JSON,
 * then overwrites the saved copy with the new one. When the currency code differs, the price
 * bounds of both the working search and the store-front search are reset to the new defaults. A
 * SearchRefreshEvent carrying the new range and whether that reset happened is posted whenever the
 * server returns a body.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.events.SearchRefreshEvent;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.retrofit.ApiClient;

import com.google.gson.Gson;
import de.greenrobot.event.EventBus;

public class PriceRangeJob extends BaseJob2 {

    public PriceRangeJob() {
        super(PriceRangeJob.class.getSimpleName(), 11);
    }

    @Override
    public final void onRun() throws Throwable {
        retrofit2.Response response = ApiClient.getInstance().soltatorApi.getPriceRange().execute();
        if (response.raw().isSuccessful()) {
            final PriceRange newTruth = (PriceRange) response.body();
            if (newTruth != null) {
                //get current price range
                PriceRange oldTruth = null;
                // On the first run nothing is stored, oldTruth stays null and no search is reset.
                if (ApiClient.getInstance().getPreferences().contains("PREF_KEY_PRICE_RANGE")) {
                    String s = ApiClient.getInstance().getPreferences().getString("PREF_KEY_PRICE_RANGE", null);
                    if (s != null) {
                        oldTruth = new Gson().fromJson(s, PriceRange.class);
                    }

                }
                //save new price range
                ApiClient.getInstance().getPreferences().edit().putString("PREF_KEY_PRICE_RANGE", new Gson().toJson(newTruth, PriceRange.class)).apply();
                //if a currency difference, updating existing default price range
                boolean setupNewSearches = false;
                // Only currency codes are compared: e.g. EUR to USD resets both searches, while
                // new amounts in the same currency leave them untouched.
                if (oldTruth != null && !oldTruth.currency.getCurrencyCode().equals(newTruth.currency.getCurrencyCode())) {
                    setupNewSearches = true;
                    WineExplorerSearch workingSearch = WineExplorerSearchStore.getSearch();
                    workingSearch.setPrice_range_minimum(newTruth.defaults.minimum);
                    workingSearch.setPrice_range_maximum(newTruth.defaults.maximum);
                    WineExplorerSearchStore.saveSearch(workingSearch);

                    WineExplorerSearch storeFrontSearch = WineExplorerSearchStore.getStoreFrontSearch();
                    storeFrontSearch.setPrice_range_minimum(newTruth.defaults.minimum);
                    storeFrontSearch.setPrice_range_maximum(newTruth.defaults.maximum);
                    WineExplorerSearchStore.saveStoreFrontSearch(storeFrontSearch);
                }
                // The flag is false when no currency change was found, including the first run.
                EventBus.getDefault().post(new SearchRefreshEvent(setupNewSearches, newTruth));
            }
        }
    }
}
