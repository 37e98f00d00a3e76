/*
 * Builds the market band of wishlisted wines that can be bought. load reads the wishlisted user
 * vintages from the local database, asks the server for price availability of up to 500 of them,
 * stores the returned prices and keeps the vintages with a positive minimum price. With at least
 * two such vintages it sorts them, keeps 50, logs the band and reports loaded; every other outcome
 * reports not loaded. bindHolder then copies the kept vintages into a single adapter owned by the
 * section.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.MarketBandAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WishlistSection extends SimilarWinesBand {
    private static final String TAG = WishlistSection.class.getSimpleName();
    /**
     * Every wishlisted row from the last load; the response handler reads it to map vintage ids to
     * wishlist dates for sorting.
     */
    private List<UserVintage> userVintages = new ArrayList<>();
    /**
     * Priced vintages in display order, filled asynchronously by the load callback and read by
     * every bind.
     */
    private List<Vintage> vintages = new ArrayList<>();
    /**
     * Created once in the constructor and reused by every bind, which empties and refills it.
     */
    private MarketBandAdapter wishlistAdapter;
    private String vintageIds;

    @Override public void bindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindHolder((SimilarWinesBand.SimilarWinesViewHolder)holder);
    }

    public WishlistSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter binderAdapter, Activity activity, FragmentManager fragmentManager) {
        super(binderAdapter, activity, fragmentManager);


        wishlistAdapter = new MarketBandAdapter(activity, fragmentManager);
        wishlistAdapter.bandType = getBandName();
        wishlistAdapter.showLabel = false;
    }

    @Override public void bindHolder(SimilarWinesBand.SimilarWinesViewHolder holder) {
        holder.winesList.setAdapter(wishlistAdapter);
        holder.title.setText(getTitle());
        holder.thumbnail.setImageResource(R.drawable.market_section_wishlisted);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.ratedImage.setVisibility(View.INVISIBLE);
        holder.winesList.setNestedScrollingEnabled(false);
        holder.winesList.setHasFixedSize(true);
        // Clearing before adding keeps a rebind from showing each vintage twice.
        wishlistAdapter.clear();
        wishlistAdapter.addVintages(vintages);
        wishlistAdapter.notifyDataSetChanged();
        EditorialSection.saveVintageIds(wishlistAdapter, holder.winesList);
    }

    @Override public final String getTitle() {
        return activity.getString(R.string.from_your_wish_list);
    }

    @Override public final String getBandName() {
        return "From your wishlist";
    }

    @Override public void load(final BandCallback callback) {
        // Clearing here means a reload starts from an empty band even if the request then fails.
        vintages.clear();

        userVintages = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Wishlisted.eq(true)).build().list();

        // Fewer than two wishlisted vintages ends here without a request; two is also the floor
        // for priced vintages below.
        if(userVintages.size() < 2) {
            callback.onNotLoaded();
        }
        else{

            StringBuilder sb = new StringBuilder(100);

            // At most the first 500 wishlisted ids are sent, each followed by a comma; for
            // example, ids 7 and 9 give "7,9,".
            for(int i = 0; i < userVintages.size() && i < 500; i++){
                UserVintage uv = userVintages.get(i);
                sb.append(uv.getVintage_id());
                sb.append(",");
            }
            vintageIds = sb.toString();

            // Unlike the top-list request, the country has no default here and may be null; the
            // state goes through Address.getStateCode before sending.
            String country = MainApplication.getWineListPrefs().getString("pref_key_country", null);
            String state = MainApplication.getWineListPrefs().getString("pref_key_state", null);
            String mapped = Address.getStateCode(state, MainApplication.getAppContext());

            ApiClient.getInstance().soltatorGoApi.getPriceAvailability(vintageIds, country, mapped)
                    .enqueue(new Callback<Map<Long, PriceAvailabilityBackend>>() {
                        @Override
                        public void onResponse(Call<Map<Long, PriceAvailabilityBackend>> call, Response<Map<Long, PriceAvailabilityBackend>> response) {
                            if (response.raw().isSuccessful()) {
                                final Map<Long, PriceAvailabilityBackend> prices = response.body();
                                SoltatorDbHelper.beginTransaction();
                                try {
                                    // Only ids already in the local vintage table count. A price
                                    // is stored for each of them, even a null or zero one, but
                                    // only a minimum above 0 puts the vintage in the band.
                                    for(long key : prices.keySet()) {
                                        Vintage vintage = SoltatorDbHelper.vintageDao.load(key);
                                        if (vintage != null) {
                                            PriceAvailabilityBackend availability = prices.get(key);
                                            PriceAvailabilityManager.storePriceAvailability(key, availability);
                                            if(availability != null && availability.retail_vc_prices_minimum > 0){
                                                vintages.add(vintage);
                                            }
                                        }
                                    }
                                    SoltatorDbHelper.setTransactionSuccessful();
                                } finally {
                                    SoltatorDbHelper.endTransaction();
                                }
                                if (vintages.size() >= 2) {
                                    // Built from every wishlisted row, including any past the 500
                                    // sent, so sortVintages can find the wishlist date of each
                                    // kept vintage.
                                    Map<Long, UserVintage> vintageMap = new HashMap<>();
                                    for (UserVintage vintage : userVintages) {
                                        vintageMap.put(vintage.getVintage_id(), vintage);
                                    }
                                    sortVintages(prices, vintageMap, vintages);
                                    // Trims after sorting, so the 50 kept are the best ranked; for
                                    // example, 73 priced vintages lose positions 50 to 72.
                                    if (vintages.size() > 50) {
                                        vintages.subList(50, vintages.size()).clear();
                                    }
                                    loadFriendsReviews(wishlistAdapter, vintages);

                                    EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND,
                                            new Serializable[]{"Band type", "From your wishlist", "Position of the band", getBandPosition(0)});
                                    callback.onLoaded();
                                } else {
                                    callback.onNotLoaded();
                                }
                            } else {
                                callback.onNotLoaded();
                            }
                        }

                        @Override
                        public void onFailure(Call<Map<Long, PriceAvailabilityBackend>> call, Throwable t) {
                            callback.onNotLoaded();
                        }
                    });
        }
    }

    // Discounted vintages first (bigger discount, then lower price), the rest newest wishlisted first
    static void sortVintages(final Map<Long, PriceAvailabilityBackend> prices, final Map<Long, UserVintage> vintageMap, List<Vintage> vintages) {
        // Assumes every vintage in the list has an entry in prices. This holds for the list built
        // by load, since its vintages come from the response keys. The raw Comparator casts each
        // element to Vintage.
        Collections.sort(vintages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Vintage leftVintage = (Vintage) lhs;
                Vintage rightVintage = (Vintage) rhs;

                // Example: a drop from 20 to 15 gives (20 - 15) / 20 × 100 = 25% and a drop from
                // 10 to 9 gives 10%, so the first sorts ahead. Two discounts that both round to
                // 25% fall back to the lower minimum price.
                if (hasDiscount(leftVintage) && hasDiscount(rightVintage)) {
                    if (priceDiscountPercent(leftVintage) == priceDiscountPercent(rightVintage)) {
                        return Float.compare(minimumPrice(leftVintage), minimumPrice(rightVintage));
                    }

                    return Float.compare(priceDiscountPercent(rightVintage), priceDiscountPercent(leftVintage));
                } else if (hasDiscount(leftVintage)) {
                    return -1;
                } else if (hasDiscount(rightVintage)) {
                    return 1;
                }

                // The lookups cross over: userVintageLeft holds the right vintage's row. The
                // result therefore compares right's created_at against left's, which puts later
                // wishlist dates first.
                UserVintage userVintageLeft = vintageMap.get(rightVintage.getId());
                UserVintage userVintageRight = vintageMap.get(leftVintage.getId());

                return userVintageLeft.getCreated_at().compareTo(userVintageRight.getCreated_at());

            }

            private int priceDiscountPercent(Vintage vintage) {
                PriceAvailabilityBackend p = prices.get(vintage.getId());
                // The percentage is rounded to an int before comparing, so 24.6 and 25.4 both
                // count as 25 and are treated as equal.
                float percent = ((p.retail_vc_prices_discounted_from_price - p.retail_vc_prices_minimum) / p.retail_vc_prices_discounted_from_price) * 100f;
                return Math.round(percent);
            }

            private float minimumPrice(Vintage vintage) {
                return prices.get(vintage.getId()).retail_vc_prices_minimum;
            }

            private boolean hasDiscount(Vintage vintage) {
                // Any non-zero discounted-from price counts as a discount, whatever the minimum
                // is.
                return prices.get(vintage.getId()).retail_vc_prices_discounted_from_price != 0F;
            }


        });
    }
}
