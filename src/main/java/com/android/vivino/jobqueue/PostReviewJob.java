/*
 * Records a user's wine review locally and syncs it, along with the user's per-style rating, to
 * the backend. The constructor does the local work at once: it stores the review, updates the
 * user's style row (count and average) and may post a VintageChangedEvent. run() later reloads the
 * review and vintage by local id. If the vintage has no backend id, it creates it with addWine
 * before posting the review, then copies the returned ids back to the local rows. It then replaces
 * the local style row and its rankings with the backend's copy and posts the user's rated styles.
 * onCancel() deletes the local review.
 */
package com.android.vivino.jobqueue;

import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.RankingDao;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.databasemanager.vivinomodels.WineDao;
import com.android.vivino.jobqueue.events.CellarUpdateJob;
import com.android.vivino.jobqueue.events.LocalChangeEvent;
import com.android.vivino.jobqueue.events.UserWineStylesEvent;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class PostReviewJob extends BaseJob2 {

	private static final String TAG = PostReviewJob.class.getSimpleName();

	/**
	 * Local key of the review saved in the constructor; run() and onCancel() reload it with this.
	 */
	private final long reviewLocalId;
	private final Long userVintageLocalId;
	/**
	 * Rating and note are taken at construction and sent unchanged, even if the stored review is
	 * edited later.
	 */
	private final float rating;
	private final String note;

	public PostReviewJob(UserVintage userVintage, Review review) {
		super(REVIEW_GROUP_ID);
		this.note = review.getNote();
		this.rating = review.getRating();
		// The review is stored before the job is queued, so run() can find it by its local id.
		SoltatorDbHelper.reviewDao.insertOrReplace(review);
		// Save the review locally and the locally computed wine style rating.
		userVintageLocalId = userVintage.getLocal_id();
		// Reloaded from the database so the linked vintage and wine, which hold the style id, can
		// be read.
		UserVintage vintage = SoltatorDbHelper.userVintageDao.load(userVintageLocalId);
		if (vintage.getLocal_vintage() != null && vintage.getLocal_vintage().getLocal_wine() != null
				&& vintage.getLocal_vintage().getLocal_wine().getStyle_id() != null) {
			// Looks up this user's row for the wine's style; the style step is skipped when any
			// link down to the style id is missing.
			UserWineStyle userWineStyle = SoltatorDbHelper.userWineStyleDao.queryBuilder()
					.where(
							UserWineStyleDao.Properties.Style_id.eq(vintage.getLocal_vintage().getLocal_wine().getStyle_id()),
							UserWineStyleDao.Properties.User_id.eq(ApiClient.getInstance().getUserId())).limit(1).build()
					.unique();
			if (userWineStyle == null) {
				UserWineStyle lastStyle = SoltatorDbHelper.userWineStyleDao.queryBuilder()
						.orderDesc(UserWineStyleDao.Properties.Id).limit(1).build().unique();
				// A new row gets the highest existing id plus one, e.g. last id 41 gives 42; with
				// an empty table it gets 1.
				long lastId = 1;
				if (lastStyle != null)
					lastId = lastStyle.getId() + 1;
				// A first rating for the style starts with a count of 1 and an average equal to
				// this review's rating.
				userWineStyle = new UserWineStyle(lastId, vintage.getLocal_vintage().getLocal_wine().getStyle_id(),
						1l, ApiClient.getInstance().getUserId(), 1, review.getRating(), null, null);
			} else {
				// The count is raised first, so the fold below uses count minus one as the old
				// count: average 3.0 over 2 ratings plus a new 4.5 gives count 3 and (3.0 * 2 +
				// 4.5) / 3 = 3.5.
				userWineStyle.setRatings_count(userWineStyle.getRatings_count() + 1);
				// The average is recomputed from the stored reviews when this review counts among
				// them; otherwise this one rating is folded into the previous average.
				if (review.getUser_vintage_id() == null) {
					userWineStyle.setRatings_average((userWineStyle.getRatings_average() * (userWineStyle.getRatings_count() - 1)
							+ review.getRating()) / userWineStyle.getRatings_count());
				} else {
					userWineStyle.setRatings_average(computeStyleRating(vintage.getLocal_vintage().getLocal_wine().getStyle_id()));
				}
			}
			SoltatorDbHelper.userWineStyleDao.insertOrReplace(userWineStyle);
		}
		reviewLocalId = review.getLocal_id();
		// Only a vintage without a backend id can get an immediate VintageChangedEvent here, and
		// only when the network is not disconnected.
		if (userVintage.getId() == null
				&& new com.birbit.android.jobqueue.network.NetworkUtilImpl(MainApplication.getAppContext()).getNetworkStatus(MainApplication.getAppContext()) != com.birbit.android.jobqueue.network.NetworkUtil.DISCONNECTED) {
			EventBus.getDefault().post(new VintageChangedEvent(userVintage.getLocal_id()));

		}
	}

	@Override
	public final void run() throws Throwable {
		Review review = SoltatorDbHelper.reviewDao.load(reviewLocalId);
		// A review deleted in the meantime, such as by onCancel(), leaves nothing to send.
		if (review != null) {
			UserVintage userVintage = SoltatorDbHelper.userVintageDao.load(userVintageLocalId);
			if (userVintage == null) {
				// With its vintage gone, the orphaned review is removed and no request is made.
				review.delete();
			} else {
				// Connect backend objects to local models
				ReviewBackend reviewBackend = null;
				if (userVintage.getId() == null) {
					Price price = null;
					if (userVintage.getLocal_price() != null) {
						price = new Price(userVintage.getLocal_price());
					}
					final Long label_id = userVintage.getLabel_id();

					// With no backend id, the vintage must be created first, because createReview
					// needs that id.
					retrofit2.Response addWineApiResponse = ApiClient.getInstance().soltatorGoApi.addWine(
							MainApplication.getUserId(),
							review.getVintageId(),
							new AddWineBody(userVintage.getPlace(), label_id, price, userVintage.getPersonal_note())).execute();
					if (addWineApiResponse.raw().isSuccessful()) {
						UserVintageBackend userVintageBackend = (UserVintageBackend) addWineApiResponse.body();
						userVintageBackend.setLocal_id(userVintage.getLocal_id());
						userVintageBackend.setDrinkingWindow(userVintage.getDrinkingWindow());
						UserVintageHelper.saveUserVintage(userVintageBackend);
						// update() and refresh() reload the local row so userVintage.getId() holds
						// the new backend id for createReview.
						userVintageBackend.update();
						userVintage.refresh();
						// Then call review.
						retrofit2.Response reviewApiResponse = ApiClient.getInstance().soltatorGoApi.createReview(
								userVintage.getId(),
								rating, note).execute();
						// A failed review call after a successful addWine does not throw;
						// reviewBackend stays null and the review keeps no backend id.
						if (reviewApiResponse.raw().isSuccessful()) {
							reviewBackend = (ReviewBackend) reviewApiResponse.body();
						}
						EventBus.getDefault().post(new VintageChangedEvent(userVintage.getLocal_id()));
					} else {
						// Throwing here fails the job before any review is sent.
						throw new Exception("Add wine request failed with code " + addWineApiResponse.code());
					}
				} else {
					retrofit2.Response response = ApiClient.getInstance().soltatorGoApi.createReview(
							userVintage.getId(),
							rating, note).execute();
					if (response.raw().isSuccessful()) {
						reviewBackend = (ReviewBackend) response.body();
					}
				}
				// Only a created review gets its backend id and vintage link written back, and
				// only then are the cellar and change events posted.
				if (reviewBackend != null) {
					review.setId(reviewBackend.getId());
					review.setUser_vintage_id(userVintage.getId());
					review.update();
					userVintage.setLocal_review(review);
					userVintage.update();
					EventBus.getDefault().post(new CellarUpdateJob(Collections.singletonList(userVintage)));
					EventBus.getDefault().post(new LocalChangeEvent(userVintage.getVintage_id()));
				}
				// Now we update the style rating
				if (userVintage.getLocal_vintage() != null
						&& userVintage.getLocal_vintage().getLocal_wine() != null
						&& userVintage.getLocal_vintage().getLocal_wine().getStyle_id() != null) {
					// The style refresh runs whether or not the review call succeeded, when the
					// vintage leads to a style id.
					retrofit2.Response response = ApiClient.getInstance().soltatorGoApi
							.getUserStyle(
									ApiClient.getInstance().getUserId(),
									userVintage.getLocal_vintage().getLocal_wine().getStyle_id()
									).execute();
					if (response.raw().isSuccessful()) {
						UserWineStyleBackend styleBackend = (UserWineStyleBackend) response.body();
						if (styleBackend != null) {
							UserWineStyleDao userWineStyleDao = SoltatorDbHelper.userWineStyleDao;
							RankingDao rankingDao = SoltatorDbHelper.rankingDao;

							// First delete the old item
							final UserWineStyle oldItem = SoltatorDbHelper.userWineStyleDao.queryBuilder()
									.where(
											UserWineStyleDao.Properties.Style_id.eq(styleBackend.getStyle_id()),
											UserWineStyleDao.Properties.User_id.eq(ApiClient.getInstance().getUserId())).limit(1).build()
									.unique();
							if (oldItem != null) {
								if (oldItem.getCountryRanking() != null) {
									oldItem.getCountryRanking().delete();
								}
								if (oldItem.getFriendsRanking() != null) {
									oldItem.getFriendsRanking().delete();
								}
								oldItem.delete();
							}

							// Insert the new ones
							if (styleBackend.rankings != null) {
								if (styleBackend.rankings.country != null) {
									// insert returns the new ranking row's id, which the style row
									// then stores as its link.
									styleBackend.setRanking_country_id(rankingDao.insert(styleBackend.rankings.country));
								}
								if (styleBackend.rankings.friends != null) {
									styleBackend.setRanking_friends_id(rankingDao.insert(styleBackend.rankings.friends));
								}
							}
							// The user id is set here before the style row is saved.
							styleBackend.setUser_id(ApiClient.getInstance().getUserId());
							userWineStyleDao.insertOrReplace(styleBackend);
						}
						// Lists the user's styles with at least one rating and a non-null,
						// non-zero style id, most-rated first, for the event.
						final List<UserWineStyle> results = SoltatorDbHelper.userWineStyleDao.queryBuilder()
								.where(
										UserWineStyleDao.Properties.User_id.eq(ApiClient.getInstance().getUserId()),
										UserWineStyleDao.Properties.Style_id.notEq(0),
										UserWineStyleDao.Properties.Style_id.isNotNull(),
										UserWineStyleDao.Properties.Ratings_count.gt(0)
										).orderDesc(UserWineStyleDao.Properties.Ratings_count)
								.build().list();
						final UserWineStylesEvent event = new UserWineStylesEvent(results, ApiClient.getInstance().getUserId());
						EventBus.getDefault().post(event);
					}
				}
			}
		}
	}

	@Override
	protected final void onCancel(int cancelReason, Throwable throwable) {
		Log.e(TAG, "cancelled");
		// Cancelling removes the locally stored review so it is not left unsynced.
		Review review = SoltatorDbHelper.reviewDao.load(reviewLocalId);
		if (review != null) {
			review.delete();
		}
	}
	
	// Average rating of the synced reviews whose wine has the given style.
	public static float computeStyleRating(long styleId) {		
        // Keeps only reviews linked to a user vintage, then joins review to vintage to wine to
        // filter on the wine's style id.
        org.greenrobot.greendao.query.QueryBuilder queryBuilder = SoltatorDbHelper.reviewDao.queryBuilder();
        queryBuilder.where(ReviewDao.Properties.User_vintage_id.isNotNull());
        queryBuilder.join(queryBuilder.join(ReviewDao.Properties.VintageId, Vintage.class, VintageDao.Properties.Id), VintageDao.Properties.Wine_id, Wine.class, WineDao.Properties.Id)
        .where(WineDao.Properties.Style_id.eq(styleId));
        final  List<Review> list = queryBuilder.build().list();
        int size = list.size();
        float derivedRating = 0.0f;
        // Ratings 4.0, 3.0 and 3.5 give 10.5 / 3 = 3.5; no matching reviews give 0.0.
        if (size > 0){
        	float sum = 0.0f;
        	for (Review soltatorObject: list){

        		sum += soltatorObject.getRating();
        	}
        	derivedRating = sum / size;
        }
		return derivedRating;
	}

}
