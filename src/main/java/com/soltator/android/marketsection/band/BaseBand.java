/*
 * Base class for market bands that sit as DataBinder sections inside a multi-view-type
 * RecyclerView adapter. getItemCount() depends on a visibility flag that show() and hide() set,
 * and cancel() only raises a flag that subclasses may read. Subclasses supply getRowCount() and
 * their own load(). A set of vintage ids already in the cart is filled by addCartItems() and read
 * by filterOutCartVintages(), so addCartItems() must run first or nothing is removed. The static
 * loadFriendsReviews() fills VintageAdapter's shared review cache and refreshes that adapter when
 * the response arrives.
 */
package com.soltator.android.marketsection.band;

import android.support.v7.widget.RecyclerView;

import com.android.soltator.activities.VintageAdapter;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.features.FeatureFlags;
import com.soltator.android.marketsection.BandCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseBand<T extends RecyclerView.ViewHolder> extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder<T> implements Band {
    /**
     * Kept so getBandPosition() can ask the adapter where this binder's rows sit in the whole
     * list.
     */
    private final com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter;
    /**
     * Set by cancel() and cleared only by hide(); nothing in this class reads it, so subclasses
     * decide what it means.
     */
    protected boolean cancelled;
    /**
     * Starts false, so a new band reports zero rows until show() is called.
     */
    public boolean visible;
    /**
     * Ids only build up here; adding the same vintage twice keeps one entry, and no shown code
     * clears the set.
     */
    private Set<Long> cartVintageIds = new HashSet<Long>();
    
    public BaseBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public void load(BandCallback callback) {}

    @Override
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Turns a row index inside this band into an adapter position; subclasses pass 0 to report
     * "Position of the band" in analytics.
     */
    final int getBandPosition(int rowPosition) {
        return adapter.getPosition(BaseBand.this, rowPosition);
    }

    @Override
    public final int getItemCount() {
        // A visible band with getRowCount() of 1 gives 1; a hidden band gives 0 whatever
        // getRowCount() returns.
        return visible ? getRowCount() : 0;
    }
    
    public abstract int getRowCount();

    @Override
    public final void show() {
        visible = true;
    }

    @Override
    public final void hide() {
        // Hiding also clears cancelled, so later loads keep their results again. show() leaves
        // cancelled as it is.
        cancelled = false;
        visible = false;
    }
    
    public void onAttach() {}
    
    public void onDetach() {}
    
    public void onRecycle() {}
    
    /**
     * A null cart or null item list is ignored; each item's vintage is assumed non-null.
     */
    public final void addCartItems(CartBackend cartBackend) {
        if (cartBackend != null && cartBackend.items != null) {
            for (CartItemBackend item : cartBackend.items) {
                cartVintageIds.add(item.vintage.getId());
            }
        }
    }
    
    /**
     * Removes cart vintages in place and returns the same list. After a removal, s and i both drop
     * by one, so the element that shifted into slot i is checked next. Example: [A, B, C] with B
     * in the cart removes B at i=1, sets s=2 and i=0, then i=1 checks C.
     */
    public final List<Vintage> filterOutCartVintages(List<Vintage> vintages) {
        if (vintages != null && !vintages.isEmpty() && !cartVintageIds.isEmpty()) {
            for (int i = 0, s = vintages.size(); i < s; i++) {
                if (cartVintageIds.contains(vintages.get(i).getId())) {
                    vintages.remove(i);
                    s--;
                    i--;
                }
            }
        }
        
        return vintages;
    }
    
    /**
     * Works only when the feature flag equals 1 and both arguments are non-null. It sets
     * showReviews even when every vintage is already cached and no request is made.
     */
    public static final void loadFriendsReviews(final VintageAdapter vintageAdapter, List<Vintage> vintages) {
        // Needs to know what vintages and after update the recyclerview.
        if (FeatureFlags.getValue(FeatureFlags.FeatureFlag.market_show_friends_reviews) == 1L && vintageAdapter != null && vintages != null) {
            // Populate reviews.
            vintageAdapter.showReviews = true;

            // Check which vintage ids we don't have in memory cache.
            StringBuilder vintageIds = new StringBuilder();
            if (!vintages.isEmpty()) {
                for (Vintage vintage : vintages) {
                    if (!VintageAdapter.reviewCache.containsKey(vintage.getId())) {
                        // Builds a list such as "12,34," from the ids that are not yet cached.
                        vintageIds.append(vintage.getId()).append(",");
                    }
                }
            }
            // Only load reviews when some vintages apparently exist.
            if (vintageIds.length() > 0) {
                // Strips the trailing comma, so "12,34," becomes "12,34".
                String vintagesQuery = vintageIds.substring(0, vintageIds.length() - 1);
                ApiClient.getInstance().soltatorApi.getReviewsForVintages(vintagesQuery).enqueue(new retrofit2.Callback<Map<Long, List<ReviewBackend>>>() {
                    @Override
                    public void onResponse(retrofit2.Call<Map<Long, List<ReviewBackend>>> call, retrofit2.Response<Map<Long, List<ReviewBackend>>> response) {
                        // Non-successful responses and network failures are dropped silently, and
                        // the adapter is not refreshed.
                        if (response.raw().isSuccessful()) {
                            Map<Long, List<ReviewBackend>> reviews = response.body();
                            if (reviews != null) {
                                // Store fresh reviews.
                                for (long vintageId : reviews.keySet()) {
                                    List<ReviewBackend> vintageReviews = reviews.get(vintageId);
                                    if (vintageReviews != null && !vintageReviews.isEmpty()) {
                                        // Only the first review per vintage is cached. Vintages
                                        // that come back with an empty list stay uncached, so a
                                        // later call asks for them again.
                                        VintageAdapter.reviewCache.put(Long.valueOf(vintageId), vintageReviews.get(0));
                                    }
                                }
                                // The adapter is refreshed once, after every review has been
                                // stored.
                                vintageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(retrofit2.Call<Map<Long, List<ReviewBackend>>> call, Throwable t) {}
                });
            }
        }
    }
}
