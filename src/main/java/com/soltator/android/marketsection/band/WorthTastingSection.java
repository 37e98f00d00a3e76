/*
 * Builds the market band of the user's top-rated wines that can be bought again. load takes the
 * top-rated user vintages, remembers each one's rating in query order, and asks the server for
 * price availability of up to 500 of them. Prices are stored and vintages with a positive minimum
 * price are kept; with at least two, the band is assembled in rating order, capped at 50.
 * bindHolder hands the ratings and vintages to one adapter owned by the section and requests
 * friends' reviews on each bind.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.databasemanager.UserVintageQueries;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.RatedVintageAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorthTastingSection extends SimilarWinesBand {
    private static final String TAG = WorthTastingSection.class.getSimpleName();
    private List<UserVintage> userVintages = new ArrayList<>();
    private List<Vintage> vintages = new ArrayList<>();
    private RatedVintageAdapter tastingAdapter;
    private String vintageIds;
    /**
     * Insertion-ordered, so iterating it replays the order of getTopRatedVintages; it is also
     * handed to the adapter as its ratings source.
     */
    private LinkedHashMap<Long, Float> ratings = new LinkedHashMap<>();
    /**
     * Priced vintages by id, a lookup used only to rebuild the band in rating order.
     */
    private Map<Long, Vintage> vintagesById = new HashMap<>();

    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindHolder((SimilarWinesBand.SimilarWinesViewHolder)holder);
    }

    public WorthTastingSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter binderAdapter, Activity activity, FragmentManager fragmentManager) {
        super(binderAdapter, activity, fragmentManager);
        // One adapter for the section's lifetime; bindHolder clears and refills it rather than
        // making a new one.
        tastingAdapter = new RatedVintageAdapter(activity, fragmentManager);
        tastingAdapter.bandType = getBandName();
    }

    @Override public final void bindHolder(SimilarWinesBand.SimilarWinesViewHolder holder) {
        holder.winesList.setAdapter(tastingAdapter);
        holder.title.setText(getTitle());
        holder.thumbnail.setVisibility(View.INVISIBLE);
        holder.ratedImage.setVisibility(View.VISIBLE);
        holder.winesList.setNestedScrollingEnabled(false);
        holder.winesList.setHasFixedSize(true);
        tastingAdapter.clear();
        // The adapter gets a reference to the section's own map, so it sees the ratings from the
        // latest load.
        tastingAdapter.ratings = ratings;
        tastingAdapter.addVintages(vintages);
        tastingAdapter.notifyDataSetChanged();
        EditorialSection.saveVintageIds(tastingAdapter, holder.winesList);
        // Runs on every bind, unlike the wishlist band, which asks once per load.
        loadFriendsReviews(tastingAdapter, vintages);
    }

    @Override public final String getTitle() {
        return activity.getString(R.string.worth_tasting_again);
    }

    @Override public final String getBandName() {
        return "Worth tasting again";
    }

    @Override public final void load(final BandCallback callback) {

        // All four collections are emptied first, so after a failed or unsuccessful request
        // vintagesById is empty and the check below reports not loaded.
        userVintages.clear();
        vintagesById.clear();
        vintages.clear();
        ratings.clear();
        userVintages = UserVintageQueries.getTopRatedVintages();
        // A single rated vintage is enough to send the request, though the band still needs two
        // priced ones.
        if(userVintages.isEmpty()){
            callback.onNotLoaded();
        }
        else{

            StringBuilder sb = new StringBuilder(100);

            for (int i = 0; i < userVintages.size() && i < 500; i++) {
                UserVintage uv = userVintages.get(i);
                sb.append(uv.getVintage_id().toString()).append(",");
                // Ratings are recorded only for the same first 500 vintages whose ids are sent.
                ratings.put(uv.getVintage_id(), uv.getLocal_review().getRating());
            }

            vintageIds = sb.toString();
            String country = MainApplication.getWineListPrefs().getString("pref_key_country", null);
            String state = MainApplication.getWineListPrefs().getString("pref_key_state", null);
            // The country may be null when unset; only the state is mapped through
            // Address.getStateCode.
            String mapped = Address.getStateCode(state, MainApplication.getAppContext());

            ApiClient.getInstance().soltatorGoApi.getPriceAvailability(vintageIds, country, mapped)
                    .enqueue(new Callback<Map<Long, PriceAvailabilityBackend>>() {

                        @Override public void onResponse(Call<Map<Long, PriceAvailabilityBackend>> call, Response<Map<Long, PriceAvailabilityBackend>> response) {
                            if (response.raw().isSuccessful()) {
                                Map<Long, PriceAvailabilityBackend> prices = response.body();
                                SoltatorDbHelper.beginTransaction();
                                try {
                                    for(long key : prices.keySet()) {
                                        Vintage vintage = SoltatorDbHelper.vintageDao.load(key);
                                        // Unlike the wishlist band, a null availability is skipped
                                        // before storing.
                                        if (vintage != null && prices.get(key) != null) {
                                            PriceAvailabilityManager.storePriceAvailability(key, prices.get(key));
                                            // A zero or negative minimum is still stored above but
                                            // keeps the vintage out of the band.
                                            if(prices.get(key).retail_vc_prices_minimum > 0){
                                                vintagesById.put(key, vintage);
                                            }
                                        }
                                    }
                                    SoltatorDbHelper.setTransactionSuccessful();
                                } finally {
                                    SoltatorDbHelper.endTransaction();
                                }
                            }

                            // Also reached for unsuccessful responses; vintagesById is then empty,
                            // so the band reports not loaded. Example: 3 rated vintages with 1
                            // priced give a size of 1 and not loaded.
                            if (vintagesById.size() >= 2) {

                                // Keep the order of the user's ratings
                                for(Map.Entry<Long, Float> entry: ratings.entrySet()){
                                    if(vintagesById.containsKey(entry.getKey())){
                                        vintages.add(vintagesById.get(entry.getKey()));
                                        // Stops at 50 priced vintages, taken in rating order.
                                        if(vintages.size() == 50){
                                            break;
                                        }
                                    }
                                }
                                EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND,
                                        new Serializable[]{"Band type", "Worth tasting again", "Position of the band", getBandPosition(0)});
                                callback.onLoaded();
                            } else {
                                callback.onNotLoaded();
                            }
                        }

                        @Override public void onFailure(Call<Map<Long, PriceAvailabilityBackend>> call, Throwable t) {
                            callback.onNotLoaded();
                        }
                    });

        }
    }

}
