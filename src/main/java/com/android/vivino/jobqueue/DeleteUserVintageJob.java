/*
 * Deletes a user's vintage on the device at once and then on the server, keeping the user's
 * per-style rating record in step. The constructor does all local work while the job object is
 * built. It removes the vintage's corrections, reviews, label scan, quick-compare row and the
 * vintage itself, and adjusts the local style count and average. onAdded announces the deletion by
 * local id. runJob later sends the server delete and, when a rating was removed, reloads that
 * style and its rankings from the server and broadcasts the user's style list.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.QuickCompare;
import com.android.vivino.databasemanager.vivinomodels.QuickCompareDao;
import com.android.vivino.databasemanager.vivinomodels.RankingDao;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.jobqueue.events.UserWineStylesEvent;
import com.android.vivino.jobqueue.events.VintageDeletedEvent;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.android.vivino.retrofit.ApiClient;
import de.greenrobot.event.EventBus;

import java.util.List;

public class DeleteUserVintageJob extends BaseJob2 {

    private static final String TAG = DeleteUserVintageJob.class.getSimpleName();
    /**
     * Local row id, kept in a field because the entity is deleted in the constructor; it drives
     * the deletion event and the quick-compare lookup.
     */
    private final long localId;
    /**
     * Server id; when it is null, runJob does nothing at all.
     */
    private final Long vintageId;
    /**
     * Non-null only when a review was deleted and the wine's style id was known; runJob refreshes
     * the style from the server only in that case.
     */
    private final Long styleId;

    /**
     * All local deletions run here, synchronously, so they are finished before the job can be
     * added or run.
     */
    public DeleteUserVintageJob(UserVintage userVintage) {
        super(GROUP_ID);

        this.vintageId = userVintage.getId();
        this.localId = userVintage.getLocal_id();
        if (userVintage.getLocal_corrections() != null) {
            userVintage.getLocal_corrections().delete();
        }

        // Becomes true if either the referenced local review or a review row matched by server id
        // was removed; only then is the style record touched.
        boolean ratingDeleted = false;
        if (userVintage.getLocal_review() != null) {
            userVintage.getLocal_review().delete();
            ratingDeleted = true;
        }
        // The review lookup matches on the server id, so it is skipped when that id is null.
        if (userVintage.getId() != null) {
            // also delete a review stored for this user vintage id
            Review review = SoltatorDbHelper.reviewDao
                    .queryBuilder()
                    .where(ReviewDao.Properties.User_vintage_id.eq(userVintage.getId()))
                    .build()
                    .unique();
            if (review != null) {
                review.delete();
                ratingDeleted = true;
            }
        }

        // Any null link in the vintage → wine → style id chain, or no deleted rating, leaves
        // styleId null and the style record untouched.
        if (ratingDeleted && userVintage.getLocal_vintage() != null
                && userVintage.getLocal_vintage().getLocal_wine() != null
                && userVintage.getLocal_vintage().getLocal_wine().getStyle_id() != null) {
            this.styleId = userVintage.getLocal_vintage().getLocal_wine().getStyle_id();

            // Reads only the current user's record for this style, limited to one row.
            UserWineStyle uws = SoltatorDbHelper
                    .userWineStyleDao
                    .queryBuilder()
                    .where(UserWineStyleDao.Properties.Style_id.eq(userVintage.getLocal_vintage().getLocal_wine().getStyle_id()),
                            UserWineStyleDao.Properties.User_id.eq(ApiClient.getInstance().getUserId()))
                    .limit(1)
                    .build().unique();

            if (uws != null) {
                // Decrements by one but never below zero: a count of 1 becomes 0, and a count
                // already at 0 stays 0.
                uws.setRatings_count(Math.max(uws.getRatings_count() - 1, 0));
                // The average is recomputed only after the review rows above have been deleted,
                // and both values are saved together by update().
                uws.setRatings_average(PostReviewJob.computeStyleRating(userVintage.getLocal_vintage().getLocal_wine().getStyle_id()));
                uws.update();
            }
        } else {
            this.styleId = null;
        }

        if (userVintage.getLabelScan() != null) {
            userVintage.getLabelScan().delete();
        }

        // clean up related Quick compare object
        QuickCompare quickCompare = SoltatorDbHelper.quickCompareDao.queryBuilder().where(QuickCompareDao.Properties.User_vintage_id.eq(localId)).build().unique();
        if (quickCompare != null) {
            quickCompare.delete();
        }

        // The vintage row goes last, after every dependent row has been reached through it and
        // removed.
        userVintage.delete();
    }

    @Override
    public final void onAdded() {
        // Uses the local id because the server id may be null.
        EventBus.getDefault().post(new VintageDeletedEvent(localId));
    }

    @Override
    public final void runJob() throws Throwable {
        if (vintageId != null) {

            // Synchronous call. An unsuccessful status throws, so the style refresh is skipped and
            // the failure leaves runJob.
            retrofit2.Response deleteResponse = ApiClient.getInstance().api.deleteUserVintage(vintageId).execute();
            if (!deleteResponse.isSuccessful()) {
                throw new Exception("Deleting user vintage failed with status " + deleteResponse.code());
            }

            // update rating on wine style
            if (styleId != null) {
                retrofit2.Response response = ApiClient.getInstance().api.getUserStyle(
                        ApiClient.getInstance().getUserId(), styleId).execute();


                // If this request fails, nothing more happens. On success, the style list below is
                // read and posted even when the body was null.
                if (response.raw().isSuccessful()) {
                    UserWineStyleBackend item = (UserWineStyleBackend) response.body();
                    if (item != null) {
                        UserWineStyleDao uwsDao = SoltatorDbHelper.userWineStyleDao;
                        RankingDao rankingDao = SoltatorDbHelper.rankingDao;

                        // Resolve the prior user style from the database
                        UserWineStyle priorUws = SoltatorDbHelper
                                .userWineStyleDao
                                .queryBuilder()
                                .where(UserWineStyleDao.Properties.Style_id.eq(item.getStyle_id()),
                                        UserWineStyleDao.Properties.User_id.eq(ApiClient.getInstance().getUserId()))
                                .limit(1)
                                .build().unique();

                        // delete rankings if prior user style exists
                        if (priorUws != null) {
                            // The old record's rankings are deleted with it, and fresh ones from
                            // the response are inserted below.
                            if (priorUws.getCountryRanking() != null) {
                                priorUws.getCountryRanking().delete();
                            }

                            if (priorUws.getFriendsRanking() != null) {
                                priorUws.getFriendsRanking().delete();
                            }
                            priorUws.delete();
                        }

                        // re-insert rankings
                        if (item.rankings != null) {
                            if (item.rankings.country != null) {
                                // insert returns the new row id, which is set on the item so the
                                // reinserted style record points at the fresh ranking row.
                                item.setRanking_country_id(rankingDao.insert(item.rankings.country));
                            }

                            if (item.rankings.friends != null) {
                                item.setRanking_friends_id(rankingDao.insert(item.rankings.friends));
                            }
                        }

                        // Set explicitly so the stored record matches the User_id filters used in
                        // this job.
                        item.setUser_id(ApiClient.getInstance().getUserId());

                        uwsDao.insertOrReplace(item);
                    }

                    // get the list of user styles
                    List<UserWineStyle> styles = SoltatorDbHelper
                            .userWineStyleDao
                            .queryBuilder()
                            .where(UserWineStyleDao.Properties.User_id.eq(ApiClient.getInstance().getUserId()),
                                    UserWineStyleDao.Properties.Style_id.notEq(0),
                                    UserWineStyleDao.Properties.Style_id.isNotNull(),
                                    UserWineStyleDao.Properties.Ratings_count.gt(0))
                            .orderDesc(UserWineStyleDao.Properties.Ratings_count)
                            .build().list();

                    // broadcast list
                    EventBus.getDefault().post(new UserWineStylesEvent(styles, ApiClient.getInstance().getUserId()));
                }
            }
        }
    }
}
