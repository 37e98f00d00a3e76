/*
 * Shows one row of explored vintages under a randomly chosen landscape image. The wines are
 * limited to red or white styles when the title resource is best_reds_for_you or
 * best_whites_for_you. load runs on a new thread: a first ExploreVintagesJob uses the shared
 * market price range. If nothing remains after removing cart vintages, a fallback job retries with
 * the explorer's saved maximum price. Either result goes through showVintages, which fills the
 * shared adapter on the UI thread. bindWineTypeHolder sets the header and attaches a scroll
 * listener that asks for more wines over the EventBus when the user stops at the list's end.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.ExploreVintagesJob;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandVintageAdapter;
import com.soltator.android.marketsection.band.BaseBand;
import com.soltator.android.marketsection.band.MarketBand;
import com.soltator.android.marketsection.events.LoadMoreEvent;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Band of explored wines, optionally limited to red or white wines,
 * shown under a randomly picked landscape image.
 */
class WineTypeBinder extends BaseBand {

    private static String TAG = WineTypeBinder.class.getSimpleName();

    /**
     * Created in the constructor and set on every holder that createWineTypeHolder inflates, so
     * all holders show one list.
     */
    protected BandVintageAdapter wineAdapter;

    protected Activity activity;

    /**
     * title is the resolved string used as the adapter title and the analytics value. titleRes
     * drives the heading and the style choice in load.
     */
    private String title;
    private final int landscapeImage;

    private long userId;

    private int titleRes;

    WineTypeBinder(final DataBindAdapter band, Activity activity, FragmentManager fragmentManager, long userId, int titleRes, int screenSource, ScreenSource source) {
        super(band);
        this.activity = activity;
        // landscapeIds starts as null from its field initializer, which runs before this body, so
        // fillLandscapeIds builds a fresh list of five for each instance. Example: nextInt(5)
        // returns 2, so landscape_3 is picked and removed, leaving four.
        fillLandscapeIds();
        int randomIndex = new Random().nextInt(landscapeIds.size());
        int landscape = landscapeIds.get(randomIndex);
        landscapeIds.remove(randomIndex);
        if (landscapeIds.isEmpty()) {
            fillLandscapeIds();
            // Passing an Integer selects List.remove(Object), which removes by value; an int would
            // remove by index.
            landscapeIds.remove(new Integer(landscape));
        }

        this.landscapeImage = landscape;
        this.userId = userId;
        this.title = activity.getString(titleRes);
        this.titleRes = titleRes;
        this.wineAdapter = new BandVintageAdapter(activity, title, screenSource, source, fragmentManager);
        this.wineAdapter.setListId(userId);
    }

    /**
     * Creates the list when it is null and adds the five drawables only when it is empty, so a
     * call on a non-empty list changes nothing.
     */
    private void fillLandscapeIds() {
        if (landscapeIds == null) {
            landscapeIds = new ArrayList<>();
        }

        if (landscapeIds.isEmpty()) {
            landscapeIds.add(R.drawable.landscape_1);
            landscapeIds.add(R.drawable.landscape_2);
            landscapeIds.add(R.drawable.landscape_3);
            landscapeIds.add(R.drawable.landscape_4);
            landscapeIds.add(R.drawable.landscape_5);
        }
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createWineTypeHolder(parent);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWineTypeHolder((WineTypeViewHolder) holder, position);
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    public WineTypeViewHolder createWineTypeHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.market_wine_type_binder, parent, false);
        WineTypeViewHolder exploreOnExploreViewHolder = new WineTypeViewHolder(view);
        exploreOnExploreViewHolder.wines.setAdapter(wineAdapter);
        return exploreOnExploreViewHolder;
    }

    /**
     * Held per binder, not per holder. 0 means no request has been made yet. 1 means one
     * LoadMoreEvent(false) was posted. 2 means LoadMoreEvent(true) was also posted, and no more
     * are sent until the user stops away from the end, which resets it to 0.
     */
    private int scrollStage = 0;

    public void bindWineTypeHolder(final WineTypeViewHolder holder, int position) {
        WineTypeViewHolder wineViewHolder = holder;
        wineViewHolder.image.setImageResource(landscapeImage);
        wineViewHolder.heading.setText(titleRes);
        wineViewHolder.subHeading.setVisibility(View.GONE);

        // Removes every scroll listener, including one from an earlier bind of a recycled holder,
        // so only one listener per list updates scrollStage.
        wineViewHolder.wines.clearOnScrollListeners();
        wineViewHolder.wines.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast requires a LinearLayoutManager. With an empty adapter the method
                    // returns NO_POSITION (-1), which equals getItemCount() - 1, so an empty list
                    // counts as being at its end.
                    int lastVisibleItemPosition = ((LinearLayoutManager) holder.wines.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    // Example: with 10 items and item 9 fully visible at rest,
                    // LoadMoreEvent(false) is posted. The next idle stop there posts
                    // LoadMoreEvent(true), and later stops there post nothing.
                    if (lastVisibleItemPosition == wineAdapter.getItemCount() - 1) {
                        // At the end of the list ask for more once, then once more with the flag set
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

    }

    final class WineTypeViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView heading;
        TextView subHeading;
        RecyclerView wines;

        public WineTypeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            heading = (TextView) itemView.findViewById(R.id.heading);
            subHeading = (TextView) itemView.findViewById(R.id.sub_heading);
            wines = (RecyclerView) itemView.findViewById(R.id.wines);
        }
    }

    private ArrayList<Integer> landscapeIds = null;

    @Override
    public void load(final BandCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ExploreVintagesJob job = new ExploreVintagesJob(userId);
                    job.setPaging(50, 5);
                    List<Integer> styleId = new ArrayList<>();

                    // For any other title the list stays empty, so styleIds is an empty list
                    // rather than null.
                    if (titleRes == R.string.best_reds_for_you) {
                        styleId.add(WineType.RED.number());
                    } else if (titleRes == R.string.best_whites_for_you) {
                        styleId.add(WineType.WHITE.number());
                    }

                    job.styleIds = styleId;
                    PriceRange priceRange = MarketBand.getPriceRange();
                    if (priceRange != null) {
                        job.applyPriceRange(priceRange);
                    }

                    // An IOException from either job lands in the catch below and reports
                    // onNotLoaded, without a cancelled check.
                    job.onRun();
                    // If cancelled is set after the first job, nothing is reported, not even
                    // failure.
                    if (!cancelled) {
                        List<Vintage> afterFiltering = filterOutCartVintages(job.vintages);
                        if (afterFiltering != null && !afterFiltering.isEmpty()) {
                            showVintages(job, afterFiltering, callback);
                        } else {
                            // The fallback job uses its own paging values and rebuilds the same
                            // style list.
                            ExploreVintagesJob fallbackJob = new ExploreVintagesJob(userId);
                            fallbackJob.setPaging(50, 0);
                            List<Integer> styleId2 = new ArrayList<>();

                            if (titleRes == R.string.best_reds_for_you) {
                                styleId2.add(WineType.RED.number());
                            } else if (titleRes == R.string.best_whites_for_you) {
                                styleId2.add(WineType.WHITE.number());
                            }

                            fallbackJob.styleIds = styleId2;
                            // The fallback takes its range from WineExplorerSearchStore, not
                            // MarketBand, and keeps only the maximum: a maximum of 30 gives bounds
                            // 0 to 30. With no stored range, the job runs without price bounds.
                            priceRange = WineExplorerSearchStore.getPriceRange();
                            if (priceRange != null && priceRange.price_range != null) {
                                fallbackJob.setPriceBounds(0.0F, priceRange.price_range.maximum);
                            }

                            fallbackJob.onRun();
                            afterFiltering = filterOutCartVintages(fallbackJob.vintages);
                            if (afterFiltering != null && !afterFiltering.isEmpty()) {
                                showVintages(fallbackJob, afterFiltering, callback);
                            } else {
                                // The fallback path does not check cancelled again before
                                // reporting, so this failure is reported even after cancellation.
                                callback.onNotLoaded();
                            }
                        }
                    }
                } catch (IOException e) {
                    callback.onNotLoaded();
                }

            }
        }.start();

    }

    private synchronized void showVintages(final ExploreVintagesJob job, final List<Vintage> afterFiltering, final BandCallback callback) {
        // Prices are set on the calling background thread before the adapter contents are swapped
        // on the UI thread.
        wineAdapter.setCheckoutPrices(job.pricesByVintage);
        activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                // Adapter changes run on the UI thread because the adapter backs a visible
                // RecyclerView. Clearing first makes the new list replace the old one.
                wineAdapter.clear();
                wineAdapter.addVintages(afterFiltering);
                loadFriendsReviews(wineAdapter, afterFiltering);
                EventPoster.postEvent(AnalyticsEvents.Event2.MERCHANT_STOREFRONT_SHOW_BAND,
                        new Serializable[]{"Band type", title});
                // cancelled is checked again on the UI thread. When it is set, the adapter is
                // filled but success is not reported.
                if (!cancelled) {
                    callback.onLoaded();
                }
            }
        });
    }
}
