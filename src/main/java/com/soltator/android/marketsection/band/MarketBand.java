/*
 * Base for a market page band: one row with a landscape header image, a heading and a horizontal
 * list of vintages for one wine style. Subclasses supply the heading, band type, screen source and
 * default style id, and call loadBand with candidate style ids. loadBand searches the styles on a
 * background thread and stores the style, its vintages and a related liked style name in fields.
 * It then signals the callback, and the next bindViewHolder pushes those fields into the band's
 * inner adapter. A median of the user's recent wine prices narrows each search, and header images
 * come from a static pool so bands differ until the pool runs out.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.databasemanager.vivinomodels.LabelScanDao;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleRelatedDao;
import com.android.vivino.jobqueue.ExploreWinesJob;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.Range;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandStyleVintageAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public abstract class MarketBand extends BaseBand {
    static String                   TAG              = MarketBand.class.getSimpleName();
    /**
     * Shared by every band; each constructor removes the image it takes, so images repeat only
     * after the pool is refilled.
     */
    private static ArrayList<Integer> landscapeImages = null;
    protected BandCallback callback = null;

    /**
     * Variables set when creating band
     */
    protected Activity              activity;
    /**
     * Picked once in the constructor and reused on every bind.
     */
    private final int               imageRes         ;
    /**
     * One adapter per band; it is attached to each new view holder and refilled on every bind.
     */
    protected BandStyleVintageAdapter innerAdapter    ;

    /**
     * Variables set when loading band
     */
    protected String            styleName    ;
    private Long                styleId      ;
    private String              likedWineName;
    /**
     * Written by loadBand's background thread and read by bindViewHolder.
     */
    protected List<Vintage>     vintages     ;
    protected LongSparseArray<CheckoutPrice> checkoutPrices;
    /**
     * Index of the first fully visible wine in the inner list, updated only when scrolling stops;
     * LinearLayoutManager gives -1 when no item is fully visible.
     */
    int position = 0;

    final static class BandViewHolder extends RecyclerView.ViewHolder {
        ImageView    image;
        TextView     heading   ;
        TextView     subHeading;
        RecyclerView wineList  ;
        /**
         * Kept so that rebinding a recycled holder can detach the previous listener before adding
         * a new one.
         */
        RecyclerView.OnScrollListener scrollListener;

        public BandViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            heading = (TextView) v.findViewById(R.id.heading);
            subHeading = (TextView) v.findViewById(R.id.sub_heading);
            wineList = (RecyclerView) v.findViewById(R.id.wines);
        }
    }

    /**
     * Receives styleName, which is null until loadBand finds the style locally; the result goes
     * straight into the heading.
     */
    public abstract String getBandTitle(String s);

    public abstract String getBandType();

    public abstract ScreenSource getSource();

    public abstract Long getDefaultStyleId();

    /**
     * When true, the subheading is shown and, if loadBand found a related liked style, filled with
     * its name.
     */
    public boolean showSubheading() {
        return false;
    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_best_of_style, parent, false);
        BandViewHolder holder = new BandViewHolder(view);
        // The same inner adapter goes to every holder created for this band; bindViewHolder
        // replaces its contents.
        holder.wineList.setAdapter(innerAdapter);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final BandViewHolder holder = (BandViewHolder) viewHolder;
        holder.image.setImageResource(imageRes);
        holder.heading.setText(getBandTitle(styleName));
        if (showSubheading()) {
            holder.subHeading.setVisibility(View.VISIBLE);
            // With no liked name the subheading stays visible, but its text is not set here.
            if (!TextUtils.isEmpty(likedWineName)) {
                holder.subHeading.setText(activity.getString(R.string.because_you_like_wine, likedWineName));
            }
        } else {
            holder.subHeading.setVisibility(View.GONE);
        }

        holder.wineList.setNestedScrollingEnabled(false);
        holder.wineList.setHasFixedSize(true);
        // Without this removal each rebind of a recycled holder would stack another listener on
        // the same list.
        if (holder.scrollListener != null) {
            holder.wineList.removeOnScrollListener(holder.scrollListener);
        }
        holder.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                // Remember the first fully visible wine once the list comes to rest
                if (i != 0) return;

                LinearLayoutManager layoutManager = (LinearLayoutManager) holder.wineList.getLayoutManager();
                if (layoutManager != null) {
                    // Writes the enclosing band's field, not the position parameter of
                    // bindViewHolder.
                    MarketBand.this.position = layoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }
        };
        holder.wineList.addOnScrollListener(holder.scrollListener);

        // The style id is set before reset, and reset runs before the prices and vintages are
        // loaded, so the new data lands in a freshly reset adapter.
        innerAdapter.styleId = styleId;
        innerAdapter.reset();

        innerAdapter.setCheckoutPrices(checkoutPrices);
        innerAdapter.setVintages(vintages);
        innerAdapter.notifyDataSetChanged();
        // The same vintage list is handed on to loadFriendsReviews after the adapter is refreshed.
        loadFriendsReviews(innerAdapter, vintages);

    }

    MarketBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager, int bandPosition) {
        super(adapter);
        this.activity = activity;

        loadLandscapeImages();

        Random rnd = new Random();
        // Example: with landscape_3 the only image left, it is taken and the pool empties. The
        // pool is refilled with all five, and landscape_3 is removed so the next band starts with
        // a different one.
        int pos = rnd.nextInt(landscapeImages.size());
        int nextImage = landscapeImages.get(pos);
        landscapeImages.remove(pos);
        if (landscapeImages.isEmpty()) {
            loadLandscapeImages();
            landscapeImages.remove(Integer.valueOf(nextImage));
        }
        imageRes = nextImage;
        // These overridden methods run before the subclass constructor body: a subclass whose
        // answers read its own fields sets the list up again once they are set.
        innerAdapter = new BandStyleVintageAdapter(this.activity, fragmentManager, getSource(), bandPosition);
        innerAdapter.bandType = getBandType();
        innerAdapter.setDefaultStyleId(getDefaultStyleId());
    }

    /**
     * Creates the list on first use and refills it only when it is empty, so a partly used pool is
     * left as it is.
     */
    private static void loadLandscapeImages() {
        if (landscapeImages == null) {
            landscapeImages = new ArrayList<>();
        }
        if (landscapeImages.isEmpty()) {
            landscapeImages.add(R.drawable.landscape_1);
            landscapeImages.add(R.drawable.landscape_2);
            landscapeImages.add(R.drawable.landscape_3);
            landscapeImages.add(R.drawable.landscape_4);
            landscapeImages.add(R.drawable.landscape_5);
        }
    }

    /**
     * An empty or null list reports not loaded at once on the caller's thread; otherwise both
     * callbacks arrive on the new background thread.
     */
    public final void loadBand(final List<Long> styleIds, final BandCallback callback) {
        if (styleIds == null || styleIds.isEmpty()) {
            callback.onNotLoaded();
            return;
        }

        // Shuffles the caller's list in place, so the order in which styles are tried changes from
        // call to call.
        Collections.shuffle(styleIds);

        new Thread() {
            @Override
            public void run() {

                boolean done = false;
                // Computed once per load and applied to every style tried; it needs database
                // queries, so it runs off the caller's thread.
                PriceRange priceRange = getPriceRange();

                for (long styleId : styleIds) {
                    WineStyle ws = SoltatorDbHelper.wineStyleDao
                            .queryBuilder().where(WineStyleDao.Properties.Id.eq(styleId))
                            .build().unique();
                    // Cleared on each attempt, so a style id missing from the local WineStyle
                    // table leaves styleId and styleName null while the search still runs with
                    // that id.
                    MarketBand.this.styleId = null;
                    styleName = null;
                    if (ws != null) {
                        MarketBand.this.styleId = styleId;
                        styleName = ws.getName();
                    }
                    final ExploreWinesJob ewj = new ExploreWinesJob(styleId);
                    // The search is reset before the price filter is applied; with no price
                    // history the search runs unfiltered.
                    ewj.resetSearch();
                    if (priceRange != null) {
                        ewj.applyPriceRange(priceRange);
                    }
                    try {
                        ewj.onRun();
                        // Any non-null result counts as success, even an empty list; a null result
                        // moves on to the next style.
                        if (ewj.vintages != null) {
                            vintages = ewj.vintages;
                            done = true;

                            // Among the styles related to this one, finds the one the current user
                            // rated more than three times with the highest average. The user id
                            // and style id are numbers built into the SQL text.
                            String query = "SELECT USER_WINE_STYLE.* FROM USER_WINE_STYLE WHERE " +
                                    UserWineStyleDao.Properties.User_id.columnName + " = " + MainApplication.getUserId() +
                                    " AND " + UserWineStyleDao.Properties.Ratings_count.columnName + " > 3" +
                                    " AND " + UserWineStyleDao.Properties.Style_id.columnName + " IN" +
                                    " (SELECT WINE_STYLE_RELATED." + WineStyleRelatedDao.Properties.Related_id.columnName +
                                    " FROM WINE_STYLE_RELATED WHERE " + WineStyleRelatedDao.Properties.Style_id.columnName + " = " + styleId +
                                    ") ORDER BY " + UserWineStyleDao.Properties.Ratings_average.columnName + " DESC LIMIT 1";

                            Long userWineStyleId = null;
                            Cursor cursor = SoltatorDbHelper.rawQuery(query);
                            try {
                                cursor.moveToFirst();
                                // An empty cursor yields an empty list, leaving likedWineName and
                                // userWineStyleId unchanged.
                                List<UserWineStyle> userWineStyles = SoltatorDbHelper.userWineStyleDao.loadAllFromCursor(cursor);
                                if (!userWineStyles.isEmpty()) {
                                    UserWineStyle uws = userWineStyles.get(0);
                                    if (uws != null) {
                                        // likedWineName is only assigned when a row is found, so
                                        // it otherwise keeps any earlier value.
                                        likedWineName = uws.getWineStyle().getName();
                                        userWineStyleId = uws.getStyle_id();
                                    }
                                }
                            } catch (Exception e) {
                                // A failure here is logged and still counts as a loaded band; only
                                // the liked style details are lost.
                                Log.e(TAG, "Exception: " + e);
                            } finally {
                                try {
                                    // Closing errors are ignored so that the callback below still
                                    // runs.
                                    cursor.close();
                                } catch (Exception e) {
                                }
                            }

                            // The callback runs before the analytics event is posted, and break
                            // stops after the first style that loads.
                            callback.onLoaded();
                            // The event's values are key/value pairs; Style_id is the related
                            // liked style, or null if none was found.
                            EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND,
                                    new Serializable[]{"Band type", getBandType(),
                                    "Style_id", userWineStyleId,
                                    "Position of the band", Integer.valueOf(getBandPosition(0))});
                            break;
                        }
                    } catch (IOException e) {
                        // Try the next style
                    }
                }

                // Reached with done false when every style threw IOException or returned null
                // vintages.
                if (!done) {
                    callback.onNotLoaded();
                }
            }
        }.start();

    }

    /**
     * Bases the price range on the vintages attached to the user's five most recent reviews. If
     * those give no usable price, it tries the five newest user vintages whose label scan is
     * matched. Returns null when neither source has a positive median price.
     */
    public static PriceRange getPriceRange() {
        // Get prices based on recent user vintages

        // Find the user's most recent review ids
        List<Review> reviews = SoltatorDbHelper.reviewDao.queryBuilder()
                .where(ReviewDao.Properties.UserId.eq(MainApplication.getUserId()))
                .orderDesc(ReviewDao.Properties.Created_at)
                .limit(5)
                .build().list();
        // Holds the local ids of the reviews found; it stays empty when the user has no reviews.
        List reviewIds = new ArrayList<>();
        if (reviews != null && !reviews.isEmpty()) {
            for (Review review : reviews) {
                reviewIds.add(review.getLocal_id());
            }
        }
        List<UserVintage> userVintages = SoltatorDbHelper.userVintageDao.queryBuilder()
                .where(UserVintageDao.Properties.Review_id.in(reviewIds))
                .build().list();
        PriceRange priceRange = medianPriceRange(userVintages);
        if (priceRange == null) {
            // The join keeps only user vintages whose label scan has the Matched status; ordering
            // by id descending takes the newest five.
            org.greenrobot.greendao.query.QueryBuilder<UserVintage> vintageQueryBuilder = SoltatorDbHelper.userVintageDao.queryBuilder();
            vintageQueryBuilder.join(UserVintageDao.Properties.Label_id, LabelScan.class, LabelScanDao.Properties.Id)
                    .where(LabelScanDao.Properties.Match_status.eq(MatchStatus.Matched));
            vintageQueryBuilder.orderDesc(UserVintageDao.Properties.Id);
            vintageQueryBuilder.limit(5);

            userVintages = vintageQueryBuilder.build().list();
            priceRange = medianPriceRange(userVintages);
        }
        return priceRange;
    }

    /**
     * Only vintages with a positive median retail price are counted. Example: prices 20, 10, 40
     * and 30 sort to 10, 20, 30, 40; the count is even, so the median is (30 + 20) / 2 = 25. That
     * gives a minimum of (int) 12.5 = 12 and a maximum of (int) 37.5 = 37.
     */
    private static PriceRange medianPriceRange(List<UserVintage> userVintages) {
        if (userVintages != null && !userVintages.isEmpty()) {
            List<Float> prices = new ArrayList<>();
            for (UserVintage userVintage : userVintages) {
                Vintage vintage = userVintage.getLocal_vintage();
                if (vintage != null && vintage.getPriceAvailability() != null && vintage.getPriceAvailability().getRetail_prices_median() > 0) {
                    prices.add(vintage.getPriceAvailability().getRetail_prices_median());
                }
            }
            if (!prices.isEmpty()) {
                Collections.sort(prices);
                float median;
                if (prices.size() % 2 == 0) {
                    // Averages the two middle values; for an odd count the single middle value is
                    // used, e.g. 10, 20, 50 gives 20 and a range of 10 to 30.
                    median = (prices.get(prices.size() / 2) + prices.get((prices.size() / 2) - 1)) / 2;
                } else {
                    median = prices.get(prices.size() / 2);
                }
                PriceRange priceRange = new PriceRange();
                priceRange.defaults = new Range();
                // The range spans half the median either side, and the int casts drop the
                // fraction.
                priceRange.defaults.minimum = (int) (median - (0.5f * median));
                priceRange.defaults.maximum = (int) (median + (0.5f * median));
                return priceRange;
            }
        }
        return null;
    }
}
