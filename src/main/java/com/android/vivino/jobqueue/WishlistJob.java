/*
 * Wishlists a wine for the user, setting the flag locally first and then on the backend. onAdded()
 * marks every local row with the same vintage id as wishlisted and posts wishlist and cellar
 * events. run() reloads the row by local id, creates it on the backend with addWine when it has no
 * backend id yet, and then calls the wishlist endpoint. onCancel() clears the flag on those same
 * rows so the local state matches the backend again.
 */
package com.android.vivino.jobqueue;

import android.util.Log;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.jobqueue.events.CellarUpdateJob;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jobqueue.events.WishlistChangedEvent;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.requestbodies.WishlistUserVintageBody;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * JobQueue job to wishlist a UserVintage
 * If vintage is not already connected to backend:
 * (a) call AddWine endpoint to create UserVintage on the backend
 * Then the wishlist endpoint is called.
 * On cancel the wishlisted flag of the matching vintages is cleared.
 */
public class WishlistJob extends BaseJob2 {

    private static final String TAG = WishlistJob.class.getSimpleName();

    /**
     * Nullable; when null, onAdded() and onCancel() do nothing, and run() still sends it as the
     * addWine path value.
     */
    private final Long vintageId;
    private final long localId;

    public WishlistJob(UserVintage uservintage) {
        super(WishlistJob.class.getName());
        vintageId = uservintage.getVintage_id();
        localId = uservintage.getLocal_id();
    }

    @Override
    public final void onAdded() {
        if(vintageId != null) {
            // All local rows for this vintage are flagged, not only the one with localId.
            List<UserVintage> uvList = SoltatorDbHelper.userVintageDao.queryBuilder()
                    .where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();

            if (uvList != null) {
                for (UserVintage uv : uvList) {
                    uv.setWishlisted(true);
                    uv.update();
                }
            }
            // Posted with the vintage id, the local id and true, even when the query returned no
            // rows.
            EventBus.getDefault().post(new WishlistChangedEvent(vintageId, localId, true));
            EventBus.getDefault().post(new CellarUpdateJob(uvList));
        }
    }

    @Override
    public final void run() throws Throwable {

        UserVintage userVintage = SoltatorDbHelper.userVintageDao.load(localId);
        // A row deleted before the job ran ends it without any request.
        if (userVintage == null) {
            return;
        }

        // The wishlist call needs a backend id, so a row without one is created first with
        // addWine.
        if (userVintage.getId() == null) {
            Price price = null;
            if (userVintage.getLocal_price() != null) {
                price = new Price(userVintage.getLocal_price());
            }
            final Long label_id = userVintage.getLabel_id();
            AddWineBody body = new AddWineBody(userVintage.getPlace(), label_id, price, userVintage.getPersonal_note());
            retrofit2.Response addWineApiResponse = ApiClient.getInstance().soltatorGoApi.addWine(
                    ApiClient.getInstance().getUserId(),
                    vintageId,
                    body).execute();
            if (addWineApiResponse.raw().isSuccessful()) {
                UserVintageBackend userVintageBackend = (UserVintageBackend) addWineApiResponse.body();
                // Setting the local id makes the save land on the existing row, with review and
                // drinking window kept from local data.
                userVintageBackend.setLocal_id(localId);
                userVintageBackend.setLocal_review(userVintage.getLocal_review());
                userVintageBackend.setDrinkingWindow(userVintage.getDrinkingWindow());
                UserVintageHelper.saveUserVintage(userVintageBackend);
                // Reloads the row so getId() returns the id just saved for the wishlist call
                // below.
                userVintage.refresh();
                EventBus.getDefault().post(new VintageChangedEvent(userVintage.getLocal_id()));
            }
        }
        WishlistUserVintageBody body = new WishlistUserVintageBody(true);
        retrofit2.Response wishlistResponse = ApiClient.getInstance().soltatorGoNullsApi.wishlistUserVintage(userVintage.getId(), body).execute();
        // A non-success status throws, so the job fails before the flag is set again.
        if (!wishlistResponse.isSuccessful()) {
            throw new Exception("wishlist request failed: " + wishlistResponse.code());
        }
        // The local flag is set only after a successful response.
        userVintage.setWishlisted(true);
        userVintage.update();
    }

    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
        Log.e(TAG, "cancelled");
        // Uses the same vintage-id query as onAdded(), so every row flagged there is reached.
        if (vintageId != null) {
            List<UserVintage> uvList = SoltatorDbHelper.userVintageDao.queryBuilder()
                    .where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();

            if (uvList != null) {
                for (UserVintage uv : uvList) {
                    // The flag is cleared, so rows set true in onAdded() go back to false.
                    uv.setWishlisted(false);
                    uv.update();
                }
                // The cellar event carries the rows whose flag was just cleared.
                EventBus.getDefault().post(new CellarUpdateJob(uvList));
            }
        }

    }

}
