/*
 * Finds the user's most recent label scan from the last 15 days that has no review, fetches
 * vintages similar to it on a background thread, and shows them as one band row. The row shows the
 * scanned wine's thumbnail, which opens its details, a title and a horizontal list of the similar
 * vintages. load() fills lastScannedUserVintage and then similarVintages, bindHolder draws only
 * when both are set, and subclasses reuse this flow by overriding getTitle, getBandName and load.
 * A scroll listener posts up to two load-more events when the list settles on its last item.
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
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jobqueue.SimilarVintagesJob;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandVintageAdapter;
import com.soltator.android.marketsection.events.LoadMoreEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Based on the last wine the user scanned, display a list of similar wines.
 */
public class SimilarWinesBand extends BaseBand {

    private static String tag = SimilarWinesBand.class.getSimpleName();
    /**
     * Shared by all instances; it rounds the corners of the thumbnail by 5dp.
     */
    private static final Transformation imageOptions = new RoundedTransformationBuilder().cornerRadiusDp(5.0F).build();
    /**
     * Null until a background load completes without being cancelled; subclasses assign it from
     * their own load.
     */
    protected List<Vintage> similarVintages = null;
    /**
     * Set synchronously at the start of load, and also used by the thumbnail click handler and by
     * subclass titles.
     */
    protected UserVintage lastScannedUserVintage = null;
    private final BandVintageAdapter wineAdapter;
    final Activity activity;
    /**
     * 0 means no load-more event has been posted at the current end of the list, 1 means the first
     * event has been posted, and 2 means both have been posted; it goes back to 0 once the list
     * settles away from the end.
     */
    private int scrollStage = 0;


    public SimilarWinesBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager) {
        super(adapter);
        this.activity = activity;
        // getBandName can be overridden and is called during construction. The shown override
        // returns a constant, so a LastRatedWinesBand adapter gets "Similar wines for last rated
        // wine".
        wineAdapter = new BandVintageAdapter(activity, getBandName(), AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, ScreenSource.MARKET, fragmentManager);
    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createSimilarViewHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        SimilarWinesViewHolder holder = (SimilarWinesViewHolder) t;
        bindHolder(holder);
    }

    public SimilarWinesViewHolder createSimilarViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_similar_wines, parent, false);
        final SimilarWinesViewHolder holder = new SimilarWinesViewHolder(view);

        return holder;
    }

    /**
     * Subclasses replace this to describe why the wines are shown; the default refers to the last
     * scan.
     */
    protected String getTitle() {
        return activity.getString(R.string.similar_to_the_last_one_you_scanned);
    }

    public static final class SimilarWinesViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public RecyclerView winesList;
        public ImageView ratedImage;

        public SimilarWinesViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image);
            title = (TextView) view.findViewById(R.id.similar_wine_title);
            winesList = (RecyclerView) view.findViewById(R.id.similarwinesList);
            // Looked up through a different R class than the other views, and it is not set
            // anywhere in this band.
            ratedImage = (ImageView) itemView.findViewById(com.soltator.android.views.R.id.market_rated_image);
        }
    }

    public String getBandName() {
        return "Similar wines to last scanned";
    }

    public void bindHolder(final SimilarWinesViewHolder holder) {
        // Binding before both loads finish leaves the holder's views untouched.
        if (lastScannedUserVintage == null || similarVintages == null) {
            return; // Nothing loaded yet.
        }
        holder.winesList.setAdapter(wineAdapter);
        holder.title.setText(getTitle());
        // Loads the large image variation of the scanned wine, showing a placeholder until it
        // arrives.
        RequestCreator request = Picasso.with(activity).load(lastScannedUserVintage.getWineImage().getVariation_large())
                .placeholder(R.drawable.thumbnail_placeholder);
        request.fit();
        request.transform(imageOptions).into(holder.thumbnail, null);
        holder.winesList.setNestedScrollingEnabled(true);
        holder.winesList.setHasFixedSize(true);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail view is passed along with the scanned entry, so the details screen
                // can open from that view.
                VintageNavigator.openVintageDetails(activity, lastScannedUserVintage, holder.thumbnail, ScreenSource.MARKET);
            }
        });

        // Clearing before adding keeps exactly one listener, even though a new one is created on
        // every bind.
        holder.winesList.clearOnScrollListeners();
        holder.winesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //bottom of list!
                    if (((LinearLayoutManager) holder.winesList.getLayoutManager()).findLastCompletelyVisibleItemPosition() == wineAdapter.getItemCount() - 1) {
                        if (scrollStage == 0) {
                            // Load more first time around
                            EventBus.getDefault().post(new LoadMoreEvent(false));
                            scrollStage = 1;
                        } else if (scrollStage == 1) {
                            // Load more second time around
                            EventBus.getDefault().post(new LoadMoreEvent(true));
                            scrollStage = 2;
                        }
                    } else {
                        scrollStage = 0;
                    }
                }
            }
        });

        // Replaces the adapter contents with the current result, so repeated binds do not pile up
        // duplicates.
        wineAdapter.clear();
        wineAdapter.addVintages(similarVintages);
        wineAdapter.notifyDataSetChanged();
        loadFriendsReviews(wineAdapter, similarVintages);
    }

    @Override
    public void load(final BandCallback callback) {
        QueryBuilder<UserVintage> userVintageQueryBuilder = SoltatorDbHelper.userVintageDao.queryBuilder();
        // Keeps entries created in the last 15 days that have no review id but do have a label id,
        // meaning scans that were not rated.
        long timeIntervalInDays = 15;
        userVintageQueryBuilder.where(
                UserVintageDao.Properties.Created_at.gt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(timeIntervalInDays)),
                UserVintageDao.Properties.Review_id.isNull(),
                UserVintageDao.Properties.Label_id.isNotNull());
        userVintageQueryBuilder.orderDesc(UserVintageDao.Properties.Id);
        // Only one row is fetched, ordered by Id. unique() yields null when nothing matches.
        lastScannedUserVintage = (UserVintage) userVintageQueryBuilder.limit(1).build().unique();

        // A scan with no vintage id cannot be looked up, and one whose local review is already
        // loaded counts as rated, so both hide the band.
        if (lastScannedUserVintage == null
                || lastScannedUserVintage.getVintage_id() == null
                || lastScannedUserVintage.getLocal_review() != null) {
            callback.onNotLoaded();
        } else {
            // The similar-vintage lookup runs on a new thread, so the callback below is called
            // from that thread, not the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SimilarVintagesJob job = new SimilarVintagesJob(lastScannedUserVintage.getVintage_id());
                    // An IOException is ignored, and the code then reads whatever job.vintages
                    // holds after the failed call.
                    try {
                        job.findSimilarVintages();
                    } catch (IOException e) {
                        // ignored
                    }
                    // While cancelled is set, the result is discarded, similarVintages keeps its
                    // old value and no callback is called.
                    if (!cancelled) {
                        similarVintages = job.vintages;
                        if (!similarVintages.isEmpty()) {
                            // Analytics here reports the literal band name, not the value of
                            // getBandName().
                            MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.code, "Band type", "Similar wines to last scanned", "Position of the band", getBandPosition(0));
                            callback.onLoaded();
                        } else {
                            callback.onNotLoaded();
                        }
                    }
                }
            }).start();
        }
    }
}
