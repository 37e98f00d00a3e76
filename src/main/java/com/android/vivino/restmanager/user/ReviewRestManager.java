package com.android.vivino.restmanager.user;

import com.android.vivino.databasemanager.vivinomodels.DaoSession;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;

/**
 * Stores reviews received from the server.
 */
public final class ReviewRestManager {

    private ReviewRestManager() {
    }

    /**
     * Stores the review and its author. A review stored before under the same server id is
     * replaced and keeps its local id and its link to the user's own wine. Afterwards the review
     * passed in holds its local id. wineId names the wine the review was fetched for; the review
     * carries its own vintage id.
     */
    public static void saveReview(ReviewBackend review, DaoSession session, long wineId) {
        if (review.user != null) {
            UserSync.syncUser(review.user);
            review.setUserId(review.user.getId());
        }
        ReviewDao reviewDao = session.getReviewDao();
        Review stored = review.getId() == null ? null
                : reviewDao.queryBuilder().where(ReviewDao.Properties.Id.eq(review.getId())).unique();
        if (stored != null) {
            review.setLocal_id(stored.getLocal_id());
            if (review.getUser_vintage_id() == null) {
                review.setUser_vintage_id(stored.getUser_vintage_id());
            }
        }
        reviewDao.insertOrReplace(review);
    }
}
