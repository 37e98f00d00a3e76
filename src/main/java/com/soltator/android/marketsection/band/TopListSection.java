/*
 * Shows one horizontal row per top list on the market screen. load fetches the lists for the
 * user's country and state, sorts them and resets the per-row analytics flags, and rows can only
 * be bound after that. Each bind attaches a fresh VintageListAdapter and fills it from the static
 * cache, or, on a miss, from a per-list request whose result is saved to the database and cached.
 * It then fetches price availability on a background thread and redraws. Scrolling a row to its
 * end posts LoadMoreEvent on EventBus, stepping through scrollStage, which all rows of one section
 * share.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.TopListHelper;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BinderAdapter;
import com.soltator.android.marketsection.adapters.VintageListAdapter;
import com.soltator.android.marketsection.events.LoadMoreEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TopListSection extends BaseBand {
    static String TAG = TopListSection.class.getSimpleName();
    /**
     * Static, so every instance and every bind share it; keyed by top-list id and filled by each
     * successful per-list request. The last argument works out to 86,400,000 ms, one day.
     */
    static com.android.soltator.ExpiringCache<Long, List<TopListItem>> cache = new com.android.soltator.ExpiringCache<>(com.android.soltator.ExpiringCache.ExpirationPolicy.CREATED, 500, TimeUnit.DAYS.toMillis(1));

    /**
     * Indexed by adapter position in bindViewHolder. load replaces it wholesale, so it stays
     * empty, and getRowCount returns 0, until a non-empty response arrives.
     */
    protected List<TopListBackend> topLists = new ArrayList<>();
    /**
     * Scroll step shared by all rows: 0 waits for the first idle stop at the end and 1 for the
     * second. At 2 nothing more is posted until a stop away from the end resets it to 0.
     */
    int scrollStage = 0;
    private Activity activity;
    private final FragmentManager fragmentManager;
    /**
     * One flag per top list, sized in load, so MARKET_SHOW_BAND is posted once per list per load
     * rather than on every rebind.
     */
    private boolean[] trackedBands;

    @Override public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_vc_top_list, parent, false);
        return new TopListViewHolder(view);
    }

    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopListViewHolder topListHolder = (TopListViewHolder) holder;
        if (!topLists.isEmpty()) {
            final TopListBackend backend = topLists.get(position);

            if (!trackedBands[position]) {
                Serializable[] serializables = {"Band type", "VC specific", "Name", backend.getName(), "Position of the band", getBandPosition(position)};
                EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND, serializables);
                trackedBands[position] = true;
            }

            // A new adapter on each bind, so a recycled holder never shows the wines of the list
            // it held before; the cost is that every rebind reads the cache or refetches.
            final VintageListAdapter adapter = new VintageListAdapter(activity, fragmentManager);
            adapter.bandType = "VC specific";
            topListHolder.wines.setAdapter(adapter);
            topListHolder.wines.setNestedScrollingEnabled(false);
            topListHolder.wines.setHasFixedSize(true);
            // Recycled holders keep listeners from earlier binds; clearing first leaves exactly
            // one, tied to this bind's adapter.
            topListHolder.wines.clearOnScrollListeners();
            topListHolder.wines.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // The first idle stop at the end asks for a toast, the second one for more
                @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) topListHolder.wines.getLayoutManager();
                        int lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        final int lastPosition = adapter.getItemCount() - 1;
                        // The end counts only when the last item is completely visible. Example:
                        // with 10 wines, a last fully visible position of 9 equals 10 - 1, so the
                        // stage advances; if a stop shows only up to 8, the stage drops back to 0.
                        if (lastVisiblePosition == lastPosition) {
                            if (scrollStage == 0) {
                                EventBus.getDefault().post(new LoadMoreEvent(false));
                                scrollStage = 1;
                            } else if (scrollStage == 1) {
                                EventBus.getDefault().post(new LoadMoreEvent(true));
                                scrollStage = 2;
                            }
                        } else {
                            scrollStage = 0;
                        }
                    }
                }
            });

            topListHolder.title.setText(backend.getName());

            // Cache hit: the same steps as a successful response, minus the database writes.
            if (cache.containsKey(backend.getId())) {
                List<TopListItem> value = cache.get(backend.getId());
                List<Vintage> vintages = new ArrayList<>();
                for (TopListItem item : value) {
                    vintages.add(item.getVintage());
                }
                adapter.addVintages(vintages);
                adapter.notifyDataSetChanged();
                loadPriceAvailability(adapter, vintages);
                loadFriendsReviews(adapter, adapter.vintages);
            } else {

                // The callback holds this bind's adapter, so the fetched wines go to the adapter
                // created above.
                ApiClient.getInstance().soltatorGoApi.getTopList(backend.getId().toString()).enqueue(new Callback<TopListBackend>
                                                                                                     () {
                    @Override public void onResponse(Call<TopListBackend> call, Response<TopListBackend> response) {
                        // Non-2xx responses, and network errors in onFailure, leave the row with
                        // its title and image but no wines.
                        if (response.raw().isSuccessful()) {
                            TopListBackend list = response.body();
                            TopListHelper.saveTopList(list);
                            // All vintage saves run in one transaction. It is marked successful
                            // only after the adapter calls, and the finally block ends it on every
                            // path, including a throw.
                            SoltatorDbHelper.beginTransaction();
                            try {
                                cache.put(list.getId(), list.items);
                                List<Vintage> vintages = new ArrayList<>();
                                for (TopListItem item : list.items) {
                                    VintageHelper.saveVintage(item.getVintage());
                                    vintages.add(item.getVintage());
                                }
                                adapter.addVintages(vintages);
                                adapter.notifyDataSetChanged();
                                loadPriceAvailability(adapter, vintages);
                                loadFriendsReviews(adapter, adapter.vintages);
                                SoltatorDbHelper.setTransactionSuccessful();
                            } finally {
                                SoltatorDbHelper.endTransaction();
                            }
                        }
                    }

                    @Override public void onFailure(Call<TopListBackend> call, Throwable t) {

                    }
                });
            }

            // Only the medium variation is used. With none, the image view is cleared.
            if (backend.image.variations.medium != null) {
                Picasso.with(activity).load(backend.image.variations.medium).into(topListHolder.image, null);
            } else {
                // Cancelling first stops a pending load from an earlier bind of this recycled view
                // from landing after the image is cleared.
                Picasso.with(activity).cancelRequest(topListHolder.image);
                topListHolder.image.setImageDrawable(null);
            }
        }
    }

    public TopListSection(BinderAdapter binderAdapter, Activity activity, FragmentManager fragmentManager) {
        super(binderAdapter);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override public final int getRowCount() {
        return topLists.size();
    }

    @Override public final void load(final BandCallback callback) {
        // Asks for the user's lists with the fixed argument "vc"; the country falls back to "us"
        // when unset and the state to null.
        ApiClient.getInstance().soltatorGoApi.getTopLists(MainApplication.getUserId(), "vc", ApiClient.getInstance().getPreferences().getString("pref_key_country", "us"), ApiClient.getInstance().getPreferences().getString("pref_key_state", null))
            .enqueue(new Callback<List<TopListBackend>>() {
            @Override public void onResponse(Call<List<TopListBackend>> call, Response<List<TopListBackend>> response) {
                if (response.raw().isSuccessful()) {
                    topLists = response.body();
                    // An empty list counts as not loaded, so trackedBands is only sized when there
                    // are rows to bind.
                    if (!topLists.isEmpty()) {
                        VintageNavigator.sortByLevel(topLists);
                        trackedBands = new boolean[topLists.size()];
                        callback.onLoaded();
                    } else {
                        callback.onNotLoaded();
                    }
                } else {
                    callback.onNotLoaded();
                }
            }

            @Override public void onFailure(Call<List<TopListBackend>> call, Throwable t) {
                callback.onNotLoaded();
            }
        });
    }

    /**
     * Collects the vintage ids and calls PriceAvailabilityManager.fetchPriceAvailability on a new
     * plain thread, off the main thread. A null or empty list makes the thread end at once without
     * a redraw.
     */
    private void loadPriceAvailability(final VintageListAdapter adapter, final List<Vintage> vintages) {
        new Thread(new Runnable() {
            @Override public void run() {
                if (vintages != null && !vintages.isEmpty()) {
                    List<Long> vintageIds = new ArrayList<>();
                    for (Vintage vintage : vintages) {
                        vintageIds.add(vintage.getId());
                    }
                    PriceAvailabilityManager.fetchPriceAvailability(vintageIds);

                    // Redraw the list once the prices are stored
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }


            }
        }).start();
    }

    /**
     * Holds the title, image and nested wine list, found once per inflated row so that binds don't
     * search the view tree again.
     */
    static final class TopListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        RecyclerView wines;

        public TopListViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            wines = (RecyclerView) itemView.findViewById(R.id.wines);
        }
    }
}
