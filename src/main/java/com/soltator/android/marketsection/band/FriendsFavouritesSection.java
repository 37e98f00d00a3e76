/*
 * Builds a single row of wines rated highly by the user's mutual follows, enabled only when the
 * market_friends_favorites flag equals 1. load does all the network work on one background thread:
 * followed users, then their rating activities, then a price availability filter, then saving the
 * surviving vintages and choosing one review per vintage. The results are stored in
 * similarVintages and in the shared wineAdapter created in the constructor, and bindViewHolder
 * copies them into the row. The row therefore only has data after load has reported onLoaded.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.othermodels.ActivityObjectType;
import com.android.vivino.databasemanager.othermodels.ActivityVerb;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.features.FeatureFlags;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BandVintageAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendsFavouritesSection extends BaseBand {
    private static final Transformation ROUNDED_TRANSFORM = new RoundedTransformationBuilder().cornerRadiusDp(5.0F).build();

    private static String TAG = FriendsFavouritesSection.class.getSimpleName();
    protected List<Vintage> similarVintages = null;
    private final Activity activity;
    /**
     * Created once and reused by every bind; load sets its review data and bind swaps its
     * vintages, so all binds show the same content.
     */
    private final BandVintageAdapter wineAdapter;

    private int scrollStage = 0;

    public FriendsFavouritesSection(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager
            fragmentManager) {
        super(adapter);
        this.activity = activity;
        wineAdapter = new BandVintageAdapter(activity, getSectionName(), AnalyticsEvents.Event2.MARKET_ACTION_BAND.code,
                ScreenSource.MARKET, fragmentManager);
    }

    public static String getSectionName() {
        return "Friends Favourites";
    }

    @Override
    public final int getRowCount() {
        // Always a single row, holding the horizontal wine list.
        return 1;
    }

    @Override
    public final void load(final BandCallback callback) {
        Long friendsFavouritesExperiment = FeatureFlags.getValue(FeatureFlags.FeatureFlag.market_friends_favorites);
        // Any other flag value skips the network work entirely and reports not loaded.
        if (friendsFavouritesExperiment == 1) {
            // All calls below use execute(), which blocks, so they run on this worker thread
            // rather than the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Long> vintageIds = new ArrayList<>();
                    // Maps over vintageId - vintageBackend
                    LongSparseArray<VintageBackend> vintages = new LongSparseArray<>();

                    // Maps over vintageId - reviewBackends
                    LongSparseArray<List<ReviewBackend>> reviews = new LongSparseArray<>();

                    // Get the user id
                    long userId = MainApplication.getUserId();

                    retrofit2.Response<List<UserBackend>> response = null;
                    try {
                        // Up to 200 followed users are requested; an IOException leaves response
                        // null, which is handled like an unsuccessful response.
                        response = ApiClient.getInstance().soltatorApi.getFollowing(userId, 0, 200, true).execute();
                    } catch (IOException e) {

                    }

                    if (response != null && response.raw().isSuccessful()) {
                        // Starts at 1 and is incremented after each qualifying user, so the break
                        // once it passes 5 stops the loop after five mutual, non-featured follows.
                        int followedVerifiedUsers = 1;

                        // Users the current user follows
                        List<UserBackend> users = response.body();

                        if (users != null && !users.isEmpty()) {

                            for (UserBackend u : users) {
                                // Only non-featured users who follow each other with the current user
                                if (u.getIs_featured() != null && !u.getIs_featured() && u.relationship != null && u.relationship
                                        .getIs_followed_by_me() && u.relationship.getIs_following_me()) {
                                    retrofit2.Response<List<ActivityItem>> response1 = null;
                                    try {
                                        // The 50 most recent rating activities of that user are
                                        // requested; a failure simply skips this user's reviews.
                                        response1 = ApiClient.getInstance().soltatorGoApi.getRatingActivities(u.getId(), 0, 50, null).execute
                                                ();
                                    } catch (IOException e) {

                                    }

                                    if (response1 != null && response1.raw().isSuccessful()) {
                                        List<ActivityItem> ratingActivties = response1.body();

                                        if (ratingActivties != null && !ratingActivties.isEmpty()) {
                                            // Get the reviews
                                            for (ActivityItem a : ratingActivties) {
                                                // Only review activities on a user vintage count,
                                                // and only ratings of 4 or more are kept; a vintage
                                                // reviewed by several friends keeps one entry in
                                                // vintages but collects every review.
                                                if (a != null && ActivityVerb.reviewed.equals(a.verb) && ActivityObjectType.user_vintage
                                                        .equals(a.object_type) && a.getObject() instanceof UserVintageBackend) {

                                                    UserVintageBackend uv = (UserVintageBackend) a.getObject();
                                                    if (uv.vintage != null && uv.review != null && uv.review.getRating() >= 4f) {
                                                        vintageIds.add(uv.vintage.getId());
                                                        vintages.put(uv.vintage.getId(), uv.vintage);
                                                        if (reviews.get(uv.vintage.getId()) == null) {
                                                            reviews.put(uv.vintage.getId(), new ArrayList<ReviewBackend>());
                                                        }
                                                        // Attaching the friend and the activity to the
                                                        // review lets the adapter show who wrote it.
                                                        uv.review.user = u;
                                                        uv.review.activity = a;
                                                        reviews.get(uv.vintage.getId()).add(uv.review);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    followedVerifiedUsers++;
                                }

                                if (followedVerifiedUsers > 5) {
                                    break;
                                }
                            }

                            // This is a blocking fetch for all collected ids, duplicates included;
                            // a null map skips the filter, so every collected vintage is kept.
                            Map<Long, PriceAvailabilityBackend> priceAvailabilityMap = PriceAvailabilityManager.fetchPriceAvailability(vintageIds);

                            // Keep at most nine vintages that have a preferred retail price
                            if (priceAvailabilityMap != null) {
                                int addedVintages = 1;
                                List<Long> keptIds = new ArrayList<>();
                                // Keys are copied first because removing from the sparse array
                                // while walking it by index would shift the remaining entries and
                                // skip some.
                                for (int i = 0; i < vintages.size(); i++) {
                                    keptIds.add(vintages.keyAt(i));
                                }
                                for (Long vintageId : keptIds) {
                                    PriceAvailabilityBackend a = priceAvailabilityMap.get(vintageId);

                                    // Keys come in ascending id order, so the lowest ids with a
                                    // positive preferred price are kept: with twelve priced
                                    // vintages, the counter runs from 1 to 10 over the first nine,
                                    // and the last three are removed along with their reviews.
                                    if (addedVintages < 10 && a != null && a.retail_vc_prices_preferred > 0) {
                                        addedVintages++;
                                    } else {
                                        vintages.remove(vintageId);
                                        reviews.remove(vintageId);
                                    }
                                }
                            }
                        }
                    }

                    List<Vintage> finalVintages = new ArrayList<>();
                    int size = vintages.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            // Each surviving backend vintage is saved through VintageHelper, and
                            // the returned model is what the adapter displays.
                            finalVintages.add(VintageHelper.saveVintage(vintages.get(vintages.keyAt(i))));
                        }
                    }

                    // Only add if we have more than three vintages
                    if (!cancelled && finalVintages.size() > 3) {
                        // The cancelled flag set on the band stops a late result from being
                        // published; four or more vintages are required, otherwise the band
                        // reports not loaded.
                        similarVintages = finalVintages;

                        wineAdapter.showReviews = true;

                        LongSparseArray<ReviewBackend> reviewWithNote = new LongSparseArray<>();

                        for (int i = 0; i < reviews.size(); i++) {
                            long key = reviews.keyAt(i);
                            List<ReviewBackend> reviewBackends = reviews.get(key);

                            if (reviewBackends != null && !reviewBackends.isEmpty()) {
                                // Prefers the longest non-empty note; when no review has a note,
                                // the first is kept as longest and the highest-rated review is
                                // chosen instead.
                                ReviewBackend longest = reviewBackends.get(0);
                                ReviewBackend best = reviewBackends.get(0);

                                for (ReviewBackend r : reviewBackends) {
                                    if (!TextUtils.isEmpty(r.getNote())) {
                                        if (TextUtils.isEmpty(longest.getNote()) || r.getNote().length() > longest.getNote().length()) {
                                            longest = r;
                                        }
                                    }

                                    if (r.getRating() > best.getRating()) {
                                        best = r;
                                    }
                                }

                                if (!TextUtils.isEmpty(longest.getNote()) || longest.getRating() > best.getRating()) {
                                    reviewWithNote.put(key, longest);
                                } else {
                                    reviewWithNote.put(key, best);
                                }
                            }
                        }

                        // The adapter shows one chosen review per vintage id.
                        wineAdapter.reviewsById = reviewWithNote;
                        EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND, new Serializable[]{"Band type",
                                getSectionName(), "Position of the band", Integer.valueOf(getBandPosition(0))});
                        // The callback is invoked on this worker thread, not on the main thread.
                        callback.onLoaded();
                    } else {
                        callback.onNotLoaded();
                    }
                }
            }).start();
        } else {
            callback.onNotLoaded();
        }
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_similar_wines, parent, false);

        return new FriendsViewHolder(inflate);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FriendsViewHolder holder = (FriendsViewHolder) viewHolder;

        // Every bind attaches the same adapter; nested scrolling is turned off so the row does not
        // scroll together with the outer market list.
        holder.wineList.setAdapter(wineAdapter);
        holder.titleView.setText(activity.getString(R.string.your_friends_favorites));

        holder.wineList.setNestedScrollingEnabled(false);
        holder.wineList.setHasFixedSize(true);

        // The adapter is cleared before similarVintages is re-added, so rebinding never duplicates
        // wines.
        wineAdapter.clear();
        wineAdapter.addVintages(similarVintages);
        wineAdapter.notifyDataSetChanged();
    }

    static final class FriendsViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailImage;
        TextView titleView;
        RecyclerView wineList;
        ImageView ratedImage;

        FriendsViewHolder(View view) {
            super(view);
            thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
            thumbnailImage.setImageResource(R.drawable.market_section_friends);

            titleView = (TextView) view.findViewById(R.id.similar_wine_title);
            wineList = (RecyclerView) view.findViewById(R.id.similarwinesList);

            ratedImage = (ImageView) itemView.findViewById(com.soltator.android.views.R.id.market_rated_image);
        }
    }
}
