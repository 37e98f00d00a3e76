/*
 * A top-list band that fetches "discount" top lists for the stored country and state, then places
 * them in the inherited topLists array by level. Label, image and the "on sale in" text come from
 * resources, preferences and the country table. getLevelPreferenceKey() names the preference whose
 * stored level is sent with the show event.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents.Event2;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.MarketBandAdapter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PriceAgentBand extends ComputationalTopListSection {
    private static String TAG = PriceAgentBand.class.getSimpleName();

    public PriceAgentBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager) {
        super(adapter, activity, new MarketBandAdapter(activity, fragmentManager));
    }

    @Override
    protected final String getChartsLabel() {
        return activity.getString(R.string.found_by_soltator_price_agent);
    }

    @Override
    protected final String getUpdatedText() {
        String result = "";
        
        // An unset country reads as an empty string, so it falls through to the database lookup
        // below.
        String tempCountrySelection = ApiClient.getInstance().getPreferences().getString("pref_key_country", "");
        if ("us".equals(tempCountrySelection)) {
            String tempStateSelection = ApiClient.getInstance().getPreferences().getString("pref_key_state", "");
            // Only a two-character state is mapped to a name. binarySearch needs us_state_codes
            // sorted, with us_states in the same order; for example, a code found at index i shows
            // tempStateNames[i]. A code that is not found is shown as it is.
            if (tempStateSelection.length() == 2) {
                String[] tempStateNames = activity.getResources().getStringArray(R.array.us_states);
                String[] tempStateValues = activity.getResources().getStringArray(R.array.us_state_codes);
                int itemToSelect = Arrays.binarySearch(tempStateValues, tempStateSelection);
                if (itemToSelect >= 0) {
                    tempStateSelection = tempStateNames[itemToSelect];
                }
            }
            // US users always get text, even when the state is empty or unknown.
            result = activity.getString(R.string.on_sale_in_, tempStateSelection);
        } else {
            // Other countries are looked up by code. If no row matches, the result stays an empty
            // string.
            Country country = SoltatorDbHelper.countryDao.queryBuilder().where(CountryDao.Properties.Code.eq(tempCountrySelection)).build().unique();
            if (country != null) {
                result = activity.getString(R.string.on_sale_in_, country.getName());
            }
        }
        
        return result;
    }

    @Override
    protected final void bindTopListViewHolder(TopListViewHolder base) {
        base.image.setImageResource(R.drawable.list_img_tall_price_agent);
        base.overlay.setVisibility(View.GONE);
    }

    @Override
    public final void load(final BandCallback callback) {
        // Here an unset country defaults to "us", and an unset state is sent as null.
        ApiClient.getInstance().soltatorGoApi.getTopLists(MainApplication.getUserId(), "discount", 
                ApiClient.getInstance().getPreferences().getString("pref_key_country", "us"), 
                ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).enqueue(new retrofit2.Callback<List<TopListBackend>>() {
            @Override
            public void onResponse(retrofit2.Call<List<TopListBackend>> call, retrofit2.Response<List<TopListBackend>> response) {
                if (response.raw().isSuccessful()) {
                    // A successful response is assumed to have a non-null body.
                    if (response.body().size() > 0) {
                        // A fresh array of four slots is built for each response. Level 1 goes to
                        // index 0 and level 4 to index 3. Lists with a null or non-positive level
                        // are skipped, and slots with no matching list stay null.
                        topLists = new TopListBackend[4];
                        for (TopListBackend backend : response.body()) {
                            if (backend.getLevel() != null && backend.getLevel() > 0) {
                                topLists[backend.getLevel().intValue() - 1] = backend;
                            }
                        }

                        // Event.
                        MainApplication.getApplicationInstance().trackEvent(Event2.MARKET_SHOW_BAND.code, new Serializable[] {
                                "Band type", "Found by Soltator price agent", "Level", 
                                MainApplication.getWineListPrefs().getInt("market_top_list_level_price_agent", 1) + 1,
                                "Position of the band", getBandPosition(0)
                        });
                        
                        callback.onLoaded();
                    } else {
                        // An empty list counts as not loaded, just like an HTTP error or a network
                        // failure.
                        callback.onNotLoaded();
                    }
                } else {
                    callback.onNotLoaded();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<TopListBackend>> call, Throwable t) {
                callback.onNotLoaded();
            }
        });
    }

    @Override
    protected final String getLevelPreferenceKey() {
        return "market_top_list_level_price_agent";
    }

    @Override
    public final String getTitle() {
        return "Found by Soltator price agent";
    }
}
