/*
 * Builds one row of vintage picks drawn from the wine styles the user rates well. load runs on a
 * new thread. It queries the local database for up to five UserWineStyle rows, passes their style
 * ids to ExploreVintagesJob and applies the shared market price range. It then drops vintages
 * already in the cart and keeps the rest in vintages before calling back. bindViewHolder empties
 * the shared adapter and refills it from that list. All load callbacks arrive off the UI thread.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jobqueue.ExploreVintagesJob;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandVintageAdapter;
import com.soltator.android.marketsection.band.BaseBand;
import com.soltator.android.marketsection.band.MarketBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Band of top picks, based on the user's well-rated wine styles.
 */
public class TopPicksBinder extends BaseBand {

    static String TAG = TopPicksBinder.class.getSimpleName();

    int selectedIndex = 0;

    private final Activity activity;
    private final long userId;

    /**
     * One adapter for the band, set on every holder that newViewHolder creates. Its list id is the
     * user id passed in.
     */
    BandVintageAdapter wineAdapter;

    public TopPicksBinder(final DataBindAdapter band, Activity activity, FragmentManager fragmentManager, long userId, int screenSource,
            ScreenSource source) {
        super(band);
        this.activity = activity;
        this.userId = userId;
        wineAdapter = new BandVintageAdapter(activity, "Top picks for you", screenSource, source, fragmentManager);
        wineAdapter.setListId(userId);
    }

    /**
     * Same English string as the adapter title. It is used as the analytics "Band type" value,
     * while the heading shown on screen comes from the top_picks_for_you resource.
     */
    public static String getTitle() {
        return "Top picks for you";
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.market_similar_wines, parent, false);
        TopPicksViewHolder viewHolder = new TopPicksViewHolder(view);
        viewHolder.winesList.setAdapter(wineAdapter);
        // These list settings are applied once per holder here, when it is created.
        viewHolder.winesList.setNestedScrollingEnabled(false);
        viewHolder.winesList.setHasFixedSize(true);
        viewHolder.winesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        return viewHolder;
    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    /**
     * Set by the load thread only on success and read by bindViewHolder. It is null before the
     * first successful load.
     */
    private List<Vintage> vintages;

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        TopPicksViewHolder holder = (TopPicksViewHolder) t;
        holder.titleText.setText(activity.getString(R.string.top_picks_for_you));
        holder.thumbnail.setImageResource(R.drawable.market_section_toppicks);
        holder.ratedImage.setVisibility(View.GONE);

        // Clear and refill so each bind shows exactly the latest loaded list, even on a recycled
        // holder.
        wineAdapter.clear();
        wineAdapter.addVintages(vintages);
        loadFriendsReviews(wineAdapter, vintages);
    }

    @Override
    public final void load(final BandCallback callback) {
        new Thread() {
            @Override
            public void run() {
                ExploreVintagesJob job = new ExploreVintagesJob(userId);
                job.setPaging(50, 3);

                // Up to five of the user's well-rated wine styles
                List<UserWineStyle> topWines = SoltatorDbHelper.userWineStyleDao
                        .queryBuilder()
                        .where(UserWineStyleDao.Properties.User_id.eq(MainApplication.getUserId()),
                                UserWineStyleDao.Properties.Style_id.notEq(0), UserWineStyleDao.Properties.Style_id.isNotNull(),
                                UserWineStyleDao.Properties.Ratings_count.gt(3),
                                UserWineStyleDao.Properties.Ratings_average.gt(3.8f)).limit(5).build().list();
                // With no qualifying style the band is rejected at once, without a network call.
                // The query filters on MainApplication.getUserId(), while the job was built with
                // the userId passed to this binder.
                if (!topWines.isEmpty()) {

                    // Style ids are copied in query order into job.wineIds. For styles 12 and 40
                    // the job gets [12, 40].
                    List<Long> wineIds = new ArrayList<Long>();
                    for (UserWineStyle wineStyle : topWines) {
                        wineIds.add(wineStyle.getStyle_id());
                    }
                    job.wineIds = wineIds;

                    PriceRange priceRange = MarketBand.getPriceRange();
                    if (priceRange != null) {
                        job.applyPriceRange(priceRange);
                    }

                    try {
                        // Only IOException is caught. Any other exception thrown by the job ends
                        // this thread without a callback.
                        job.onRun();
                        // If cancelled is set when the job returns, nothing is reported, not even
                        // failure.
                        if (!cancelled) {
                            List<Vintage> afterFiltering = filterOutCartVintages(job.vintages);
                            if (afterFiltering != null && !afterFiltering.isEmpty()) {
                                // Prices go into the adapter and the list into vintages before
                                // onLoaded, so a bind caused by the callback sees both.
                                wineAdapter.setCheckoutPrices(job.pricesByVintage);
                                vintages = afterFiltering;
                                EventPoster.postEvent(AnalyticsEvents.Event2.MERCHANT_STOREFRONT_SHOW_BAND,
                                        new Serializable[]{"Band type", getTitle()});
                                callback.onLoaded();
                            } else {
                                callback.onNotLoaded();
                            }
                        }
                    } catch (IOException e) {
                        // Unlike the success path, this does not check cancelled, so a failure is
                        // reported even after cancellation.
                        callback.onNotLoaded();
                    }
                } else {
                    callback.onNotLoaded();
                }

            }
        }.start();
    }

    /**
     * Caches the four views of market_similar_wines, the same layout the on-sale band uses.
     * ratedImage is looked up through the views module's R class.
     */
    static final class TopPicksViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RecyclerView winesList;
        TextView titleText;
        ImageView ratedImage;

        TopPicksViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
            titleText = (TextView) itemView.findViewById(R.id.similar_wine_title);
            winesList = (RecyclerView) itemView.findViewById(R.id.similarwinesList);
            ratedImage = (ImageView) itemView.findViewById(com.soltator.android.views.R.id.market_rated_image);
        }
    }
}
