package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jobqueue.events.CellarUpdateJob;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.requestbodies.AddPriceUserVintageBody;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.Collections;

/**
 * JobQueue job to set user price of a UserVintage
 * Retried while photo matching of the label scan is still pending.
 * If vintage is not already connected to backend:
 * (a) call AddWine endpoint to create UserVintage on the backend
 * If vintage is already connected to backend: 
 * (a) call addPriceUserVintage endpoint to update price on the backend 
 */
public class UserVintagePriceJob extends BaseJob2 {

    /**
     * Only the local id is kept, so run() reloads the row and sees edits or a deletion made after
     * the job was queued.
     */
    private static final String TAG = UserVintagePriceJob.class.getSimpleName();

    private final long vintageLocalId;



    public UserVintagePriceJob(UserVintage userVintage) {
        super(BaseJob2.GROUP_ID, 5, 0L);

        this.vintageLocalId = userVintage.getLocal_id();
    }

    @Override
    public final void run() throws Throwable {
        UserVintage vintage = SoltatorDbHelper.userVintageDao.load(vintageLocalId);
        if (vintage == null || vintage.getLocal_price() == null) {
            // vintage deleted or no price set: nothing to do
            return;
        }
        // A label scan with no match status, or with Offline status, makes run() throw so the
        // queue retries later; a vintage without a scan goes straight on.
        if (vintage.getLabelScan() != null) {
            if (vintage.getLabelScan().getMatch_status() == null
                    || vintage.getLabelScan().getMatch_status() == MatchStatus.Offline) {
                // Waiting, retry later.
                throw new Throwable("Photo matching is still pending...");
            }
        }
        // No backend id means the vintage does not exist on the backend yet, so the price travels
        // inside the add-wine body instead of a separate price call.
        if (vintage.getId() == null) {
            final Long label_id = vintage.getLabel_id();
            retrofit2.Response addWineApiResponse = ApiClient.getInstance().soltatorGoApi.addWine(
                    ApiClient.getInstance().getUserId(),
                    vintage.getVintage_id(),
                    new AddWineBody(vintage.getPlace(), label_id, new Price(vintage.getLocal_price()), vintage.getPersonal_note())).execute();
            if (addWineApiResponse.raw().isSuccessful()) {
                UserVintageBackend userVintageBackend = (UserVintageBackend) addWineApiResponse.body();
                userVintageBackend.setLocal_id(vintageLocalId);
                UserVintageHelper.saveUserVintage(userVintageBackend);
                // Connect local review to UserVintage
                userVintageBackend.setLocal_review(vintage.getLocal_review());
                userVintageBackend.setDrinkingWindow(vintage.getDrinkingWindow());

                userVintageBackend.update();
                // The row is reloaded before the backend id is copied onto it, so the following
                // update does not write back stale fields.
                vintage.refresh();
                vintage.setId(userVintageBackend.getId());
                vintage.update();
                EventBus.getDefault().post(new VintageChangedEvent(vintage.getLocal_id()));
            } else {
                throw new Exception("Add wine request failed with code " + addWineApiResponse.code());
            }

        } else {
            AddPriceUserVintageBody body = new AddPriceUserVintageBody(new Price(vintage.getLocal_price()));
            ApiClient.getInstance().soltatorGoNullsApi.addPriceUserVintage(vintage.getId(), body).execute();
            // Only the already-synced branch posts a cellar update; the create branch posts
            // VintageChangedEvent instead.
            EventBus.getDefault().post(new CellarUpdateJob(Collections.singletonList(vintage)));
        }

    }

    

}
