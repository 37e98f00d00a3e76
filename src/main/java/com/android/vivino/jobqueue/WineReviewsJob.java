/*
 * For one locally stored vintage, refreshes three review sets of its wine in order: the signed-in
 * user's own reviews, reviews by followed users and community reviews. Each set comes from its own
 * request and is stored through ReviewRestManager.saveReview. Followed and community reviews are
 * tied to the wine by FollowingReview and CommunityReview link rows, and each set is rebuilt
 * inside its own transaction. An unsuccessful response skips only its own step, the others still
 * run and a LocalChangeEvent follows. An exception ends the run, and onError posts
 * WineReviewsFailedEvent.
 */
package com.android.vivino.jobqueue;

import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.CommunityReview;
import com.android.vivino.databasemanager.vivinomodels.CommunityReviewDao;
import com.android.vivino.databasemanager.vivinomodels.FollowingReview;
import com.android.vivino.databasemanager.vivinomodels.FollowingReviewDao;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.User;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.jobqueue.events.LocalChangeEvent;
import com.android.vivino.jobqueue.events.WineReviewsFailedEvent;
import com.android.vivino.restmanager.user.ReviewRestManager;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class WineReviewsJob extends BaseJob {
    private static final String logTag = WineReviewsJob.class.getSimpleName();
    private final long vintageId;
    /**
     * A null page sends a null review count to the community request.
     */
    private final Integer reviewPage;
    // Pages count from 1; page n asks for the first n pages of community reviews.
    private static final int REVIEWS_PER_PAGE = 20;

    public WineReviewsJob(final long vintageId, final Integer reviewPage) {
        super(WineReviewsJob.class.getSimpleName());
        this.vintageId = vintageId;
        this.reviewPage = reviewPage;
    }

    @Override
    public final void onRun() throws Throwable {
        VintageDao vintageDao = SoltatorDbHelper.vintageDao;
        ReviewDao reviewDao = SoltatorDbHelper.reviewDao;
        CommunityReviewDao communityReviewDao = SoltatorDbHelper.communityReviewDao;
        FollowingReviewDao followingReviewDao = SoltatorDbHelper.followingReviewDao;
        Vintage vintage = vintageDao.load(vintageId);

        // A missing vintage only logs; no event is posted, not even LocalChangeEvent.
        if (vintage == null) {
            Log.w(logTag, "vintage is null for provided vintage id: " + vintageId);
        } else {
            // Asks for the user's reviews of the whole wine, not just this vintage.
            retrofit2.Response userReviewsResp = ApiClient.getInstance().soltatorApi.getWineReviewsForUser(MainApplication.getUserId(), vintage.getWine_id()).execute();
            if (userReviewsResp.raw().isSuccessful()) {
                List<ReviewBackend> userReviews = (List<ReviewBackend>) userReviewsResp.body();
                // Selects this user's local reviews that have an id, for any vintage of the same
                // wine, through the join on vintage id.
                QueryBuilder<Review> builder = reviewDao.queryBuilder()
                        .where(ReviewDao.Properties.UserId.eq(ApiClient.getInstance().getUserId()), ReviewDao.Properties.Id.isNotNull());

                builder.join(ReviewDao.Properties.VintageId, Vintage.class, VintageDao.Properties.Id).where(VintageDao.Properties.Wine_id.eq(vintage.getWine_id()));
                List<Review> foldedReviews = builder.build().list();
                for (Review foldedReview : foldedReviews) {
                    // Deleted before the server list is saved, so reviews removed on the server
                    // disappear locally.
                    foldedReview.delete();
                }
                for (ReviewBackend userReview : userReviews) {
                    ReviewRestManager.saveReview(userReview, MainApplication.getSession(), vintage.getWine_id());
                }
            }


            // A year that is not a number, such as "U.V.", leaves year null for both following
            // requests.
            Integer year = null;
            try {
                year = Integer.parseInt(vintage.getYear());
            } catch (NumberFormatException ignored) {}
            retrofit2.Response socialResp = ApiClient.getInstance().soltatorApi.getWineReviewsForUserFollowing(vintage.getWine_id(), year).execute();
            if (socialResp.raw().isSuccessful()) {

                List<ReviewBackend> socialReviews = (List<ReviewBackend>) socialResp.body();
                reviewDao.getDatabase().beginTransaction();
                try {
                    // Removes only the link rows of this wine; the review rows themselves stay.
                    followingReviewDao.queryBuilder().where(FollowingReviewDao.Properties.WineId.eq(vintage.getWine_id())).buildDelete().executeDeleteWithoutDetachingEntities();
                    for (ReviewBackend socialReview : socialReviews) {
                        long wineId = vintage.getWine_id();
                        ReviewRestManager.saveReview(socialReview, MainApplication.getSession(), wineId);
                        // The links were all deleted above, so a match here means the same review
                        // appeared earlier in this response; the check keeps one link per review.
                        FollowingReview existingReview = followingReviewDao.queryBuilder().where(FollowingReviewDao.Properties.ReviewId.eq(socialReview.getLocal_id()), FollowingReviewDao.Properties.WineId.eq(wineId)).build().unique();
                        if (existingReview == null) {
                            followingReviewDao.insert(new FollowingReview(null, socialReview.getLocal_id(), wineId));
                        }
                        if (socialReview.getUserId() != null) {
                            User user = SoltatorDbHelper.userDao.load(socialReview.getUserId());
                            if (user != null && user.getWineImage() != null) {
                                // Forces a fresh download of the reviewer's large image, skipping
                                // the disk cache check and keeping it out of memory; fetch(null)
                                // takes no callback, so the result is not awaited.
                                com.squareup.picasso.Picasso.with(MainApplication.getContext()).load(user.getWineImage().getVariation_large())
                                        .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE).fetch(null);
                            }
                        }
                    }
                    // setTransactionSuccessful() is reached only if every review in the loop was saved without
                    // throwing.
                    reviewDao.getDatabase().setTransactionSuccessful();
                } finally {
                    // In finally so endTransaction() runs even when a save throws.
                    reviewDao.getDatabase().endTransaction();
                }
            }

            // The count grows with the page: page 3 asks for 3 × 20 = 60 reviews, and a null page
            // sends null.
            retrofit2.Response communityResp = ApiClient.getInstance().soltatorApi.getWineReviews(vintage.getWine_id(), year, reviewPage != null ? reviewPage * REVIEWS_PER_PAGE : null).execute();
            if (communityResp.raw().isSuccessful()) {
                List<ReviewBackend> communityReviews = (List<ReviewBackend>) communityResp.body();
                reviewDao.getDatabase().beginTransaction();
                try {
                    // All community links of the wine are deleted, so only the pages requested in
                    // this run remain linked.
                    communityReviewDao.queryBuilder().where(CommunityReviewDao.Properties.WineId.eq(vintage.getWine_id())).buildDelete().executeDeleteWithoutDetachingEntities();
                    for (ReviewBackend communityReview : communityReviews) {
                        // For the user's own review, the stored review with the same backend id
                        // supplies user_vintage_id, so saving does not lose that link.
                        if (communityReview.getUserId() != null && communityReview.getUserId() == MainApplication.getUserId()) {
                            Review review = reviewDao.load(communityReview.getId());
                            if (review != null && review.getUser_vintage_id() != null) {
                                communityReview.setUser_vintage_id(review.getUser_vintage_id());
                            }
                        }
                        long wineId = vintage.getWine_id();
                        ReviewRestManager.saveReview(communityReview, MainApplication.getSession(), wineId);

                        // Same duplicate guard as the following reviews: one link per review and
                        // wine.
                        CommunityReview existingReview = communityReviewDao.queryBuilder().where(CommunityReviewDao.Properties.ReviewId.eq(communityReview.getLocal_id()), CommunityReviewDao.Properties.WineId.eq(wineId)).build().unique();
                        if (existingReview == null) {
                            communityReviewDao.insert(new CommunityReview(null, communityReview.getLocal_id(), wineId));
                        }
                        if (communityReview.getUserId() != null) {
                            User user = SoltatorDbHelper.userDao.load(communityReview.getUserId());
                            if (user != null && user.getWineImage() != null) {
                                com.squareup.picasso.Picasso.with(MainApplication.getContext()).load(user.getWineImage().getVariation_large())
                                        .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE, com.squareup.picasso.MemoryPolicy.NO_STORE).fetch(null);
                            }
                        }
                    }
                    // setTransactionSuccessful() is reached only if every community review was saved without
                    // throwing.
                    reviewDao.getDatabase().setTransactionSuccessful();
                } finally {
                    // In finally so endTransaction() runs even when a save throws.
                    reviewDao.getDatabase().endTransaction();
                }
            }
            //update local change
            EventBus.getDefault().post(new LocalChangeEvent(vintage.getId()));
        }
    }

    @Override
    protected final void onError(final int i, final Throwable throwable) {
        // Any exception that ends the job lands here; listeners get only a failure event, with no
        // vintage id.
        EventBus.getDefault().post(new WineReviewsFailedEvent());
    }

}
