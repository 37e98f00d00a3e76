/*
 * Shows one horizontally scrolling row per editorial top list. load fetches the lists for the
 * user's stored country and state, then sizes the per-row tracking flags and dialog slots to
 * match. Each bindViewHolder fills its row's wines from a static one-day cache keyed by top-list
 * id, or from a network fetch that also saves the list and its vintages to the database. The
 * read-more dialog, scroll restoration, description fade and load-more events all hang off
 * listeners that are reattached on every bind. Because bandTracked and readMoreFragments are only
 * allocated in load, rows are expected to be bound only after load has succeeded.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.TopListHelper;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.ReadMoreDialogFragment;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.MarketVintageAdapter;
import com.soltator.android.marketsection.events.LoadMoreEvent;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EditorialSection extends BaseBand {
    static String TAG = EditorialSection.class.getSimpleName();

    /**
     * Static, so every instance shares the items fetched per top-list id; entries use the CREATED
     * expiration policy with a duration of one day in milliseconds, after which a bind fetches the
     * list again.
     */
    protected static com.android.soltator.ExpiringCache<Long, List<TopListItem>> topListCache = new com.android.soltator.ExpiringCache<>(com.android.soltator.ExpiringCache.ExpirationPolicy.CREATED, 500,
            TimeUnit.DAYS.toMillis(1));

    protected List<TopListBackend> topLists = new ArrayList<>();
    private Activity activity;
    /**
     * Maps a row position to the first visible wine index, recorded whenever that row's horizontal
     * list goes idle, so a recycled row can scroll back to where the user left it.
     */
    Map<Integer, Integer> scrollPositions = new HashMap<>();

    /**
     * One flag per top list, recreated on each successful load, so the show-band analytics event
     * fires once per list per load rather than on every rebind.
     */
    private boolean[] bandTracked;

    /**
     * Touch state shared by all rows: the last x seen, the pixel slop a move must exceed to count
     * as a drag, and whether the current gesture has become a drag.
     */
    int touchStartX;
    int touchSlop = 5;
    boolean isUserScrolling;

    final FragmentManager fragmentManager;
    /**
     * Lazily created read-more dialog per row, indexed like topLists, so reopening a row's dialog
     * reuses the same fragment.
     */
    DialogFragment[] readMoreFragments;

    public EditorialSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager
            fragmentManager) {
        super(adapter);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final int getRowCount() {
        return topLists.size();
    }

    @Override
    public final void load(final BandCallback callback) {
        ApiClient.getInstance().soltatorGoApi.getTopLists(MainApplication.getUserId(), "editorial",
                ApiClient.getInstance().getPreferences().getString("pref_key_country", "us"),
                ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).enqueue
                (new retrofit2.Callback<List<TopListBackend>>() {
            @Override
            public void onResponse(retrofit2.Call<List<TopListBackend>> call, retrofit2.Response<List<TopListBackend>> response) {
                if (response.raw().isSuccessful()) {
                    // Replaces the previous lists entirely; both arrays are resized to the new
                    // count so indexing by row position stays in bounds.
                    topLists = response.body();

                    bandTracked = new boolean[topLists.size()];
                    readMoreFragments = new DialogFragment[topLists.size()];

                    // An empty list is reported as not loaded so the band is not shown with no
                    // rows.
                    if (topLists.size() > 0) {
                        callback.onLoaded();
                    } else {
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
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_editorial_top_list, parent, false);

        return new EditorialViewHolder(inflate);
    }

    /**
     * Shared by every row: 0 means the last wine is not yet fully visible, 1 means the first
     * load-more event has been posted, and 2 means the second has been posted and no more are sent
     * until the user scrolls away from the end.
     */
    int scrollStage = 0;

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final EditorialViewHolder holder = (EditorialViewHolder) viewHolder;

        if (!topLists.isEmpty()) {
            final TopListBackend backend = topLists.get(position);

            if (bandTracked != null && !bandTracked[position]) {
                MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.code,
                        new Serializable[]{"Band type", "Editorial", "Name", backend.getName(),
                        "Position of the band", getBandPosition(0)});
                bandTracked[position] = true;
            }

            // A fresh adapter per bind keeps a recycled holder from showing the previous row's
            // wines; an async response later fills the adapter created for that bind.
            final MarketVintageAdapter vintageAdapter = new MarketVintageAdapter(activity);
            holder.wineList.setAdapter(vintageAdapter);

            holder.titleView.setText(backend.getName());
            holder.descriptionView.setText(backend.getDescription());
            holder.descriptionGroup.setAlpha(1f);

            // Without a medium image, any pending Picasso load is cancelled so a recycled holder
            // cannot later receive the previous row's picture, and the view is cleared.
            if (backend.image.variations.medium != null) {
                RequestCreator request = Picasso.with(activity).load(backend.image.variations.medium);
                request.fit();
                request.into(holder.imageView, null);
            } else {
                Picasso.with(activity).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            // Returns false for every event, so the horizontal list still performs its own
            // scrolling while this listener only watches the gesture.
            holder.wineList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN:
                            touchStartX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_OUTSIDE:
                            // The start x is moved on every move event, so the slop applies to
                            // each step: a move from 100 to 108 gives 8, which exceeds 5 and marks
                            // a drag.
                            int diff = Math.abs(touchStartX - ((int) event.getX()));

                            if (diff > touchSlop) {
                                isUserScrolling = true;
                            }
                            touchStartX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // A tap (not a drag) over the read-more area opens it
                            if (!isUserScrolling) {
                                // Only lifts whose x lies within the read-more button's width
                                // count, so taps elsewhere on the list do nothing; the drag flag
                                // is cleared afterwards for the next gesture.
                                if (event.getX() < holder.readMoreButton.getWidth()) {
                                    holder.readMoreButton.performClick();
                                }
                            }

                            isUserScrolling = false;
                            break;
                    }
                    return false;
                }
            });

            holder.readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Track band's action
                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code,
                            new Serializable[]{"Band type", "Editorial", "Action", "Read " +
                                    "more", "Name", backend.getName(), "Position of the band", getBandPosition(0)});

                    // Any dialog already shown under the shared tag is removed in the same
                    // transaction before this one is shown, and the back stack entry lets back
                    // dismiss it.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment prev = fragmentManager.findFragmentByTag("ReadMoreDialogFragment");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);
                    if (readMoreFragments[position] == null) {
                        readMoreFragments[position] = ReadMoreDialogFragment.createWithDate(backend.getName(), backend.getDescription()
                                , backend.getUpdated_at(), backend.author);
                    }
                    // The isAdded check keeps a cached fragment from being shown a second time
                    // while it is still attached.
                    if (!readMoreFragments[position].isAdded()) {
                        readMoreFragments[position].show(fragmentTransaction, "ReadMoreDialogFragment");
                    }
                }
            });

            // Holders are recycled, so old listeners, with their stale position and scroll total,
            // are removed before a new one is attached.
            holder.wineList.clearOnScrollListeners();
            holder.wineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Scroll distance accumulated since this bind; it starts at zero, matching the
                // full alpha set on the description above.
                float totalScrollX = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    totalScrollX += dx;

                    // The description fades in proportion to horizontal scroll: with a group width
                    // of 400 and 100 pixels scrolled, alpha is 0.25 and the group is drawn at
                    // 0.75, reaching fully transparent once the scroll equals the width.
                    float alpha = Math.min(totalScrollX / holder.descriptionGroup.getWidth(), 1f);
                    holder.descriptionGroup.setAlpha(1f - alpha);
                    holder.descriptionGroup.getWidth();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Saved only when scrolling stops, keyed by this bind's row position, and
                        // read back at the end of the next bind.
                        scrollPositions.put(position, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

                        LinearLayoutManager layoutManager = (LinearLayoutManager) holder.wineList.getLayoutManager();
                        // Reaching the end at rest posts a LoadMoreEvent with false the first time
                        // and true the second time; stopping anywhere short of the end resets the
                        // stage to 0.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == vintageAdapter.getItemCount() - 1) {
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

            vintageAdapter.clear();

            // A cache hit fills the adapter synchronously; a null or empty cached list leaves the
            // row empty, and no price availability fetch is started on this path.
            if (topListCache.containsKey(backend.getId())) {
                List<TopListItem> topListItems = topListCache.get(backend.getId());

                if (topListItems != null && !topListItems.isEmpty()) {
                    for (TopListItem item : topListItems) {
                        vintageAdapter.addVintage(item.getVintage());
                    }
                }

                vintageAdapter.notifyDataSetChanged();
                loadFriendsReviews(vintageAdapter, vintageAdapter.vintages);
            } else {
                ApiClient.getInstance().soltatorGoApi.getTopList(backend.getId().toString()).enqueue(new retrofit2.Callback<TopListBackend>() {
                    @Override
                    public void onResponse(retrofit2.Call<TopListBackend> call, retrofit2.Response<TopListBackend> response) {
                        if (response.raw().isSuccessful()) {
                            TopListBackend backend = response.body();
                            // The list is saved before the transaction; the ratings, the cache
                            // entry and each vintage are written inside it, so the vintage writes
                            // commit together.
                            TopListHelper.saveTopList(backend);

                            SoltatorDbHelper.beginTransaction();
                            try {
                                TopListHelper.saveVintageTopListRatings(backend.items, backend.getId());
                                if (backend.items != null && !backend.items.isEmpty()) {
                                    // Only non-empty item lists are cached, so an empty list is
                                    // fetched again on the next bind.
                                    topListCache.put(backend.getId(), backend.items);
                                    for (TopListItem item : backend.items) {
                                        VintageHelper.saveVintage(item.getVintage());
                                        vintageAdapter.addVintage(item.getVintage());
                                    }
                                }
                                SoltatorDbHelper.setTransactionSuccessful();
                            } finally {
                                // Runs even when a save throws, so the transaction is always
                                // closed; it only commits when setTransactionSuccessful was
                                // reached.
                                SoltatorDbHelper.endTransaction();
                            }

                            vintageAdapter.notifyDataSetChanged();
                            // Once the adapter holds the vintages, prices are fetched in the
                            // background and the friends' reviews requested.
                            saveVintageIds(vintageAdapter, holder.wineList);
                            BaseBand.loadFriendsReviews(vintageAdapter, vintageAdapter.vintages);
                        }
                    }

                    // A failed fetch leaves the row's wine list empty and caches nothing, so the
                    // next bind of this row tries again.
                    @Override
                    public void onFailure(retrofit2.Call<TopListBackend> call, Throwable t) {
                    }
                });
            }

            // Applied after the adapter is filled from cache; on the network path the items arrive
            // later, after this scroll has been requested.
            Integer lastPosition = scrollPositions.get(position);
            if (lastPosition != null) {
                holder.wineList.getLayoutManager().scrollToPosition(lastPosition);
            }
        }
    }

    /**
     * Fetches price availability for the adapter's vintages in the background and then refreshes the adapter.
     *
     * @param vintageAdapter
     */
    public static void saveVintageIds(final SimilarWinesAdapter vintageAdapter, final View view) {
        // Ids are collected on the calling thread before the worker starts; a null vintage list
        // gives an empty id list, and the fetch still runs.
        final List<Long> ids = new ArrayList<>();
        if (vintageAdapter.vintages != null) {
            for (Vintage v : vintageAdapter.vintages) {
                ids.add(v.getId());
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                PriceAvailabilityManager.fetchPriceAvailability(ids);
                // The blocking fetch runs off the main thread, and the refresh is posted back
                // through the view, since adapters must be notified on the UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        vintageAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Caches the row's child views, looked up once per inflated row layout, so binds do not search
     * the view tree.
     */
    static final class EditorialViewHolder extends RecyclerView.ViewHolder {
        LinearLayout descriptionGroup;

        TextView titleView;
        TextView descriptionView;
        ImageView imageView;
        Button readMoreButton;

        RecyclerView wineList;

        public EditorialViewHolder(View view) {
            super(view);
            descriptionGroup = (LinearLayout) view.findViewById(R.id.description_group);

            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
            imageView = (ImageView) view.findViewById(R.id.image);
            readMoreButton = (Button) view.findViewById(R.id.read_more);

            wineList = (RecyclerView) view.findViewById(R.id.wines);
        }
    }
}
