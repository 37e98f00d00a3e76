package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jobqueue.events.CellarUpdateJob;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.LocationUserVintageBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.Collections;

/**
 * JobQueue job to set user location of a UserVintage
 * Does nothing if the vintage has no place; retried while photo matching is still pending.
 * If vintage is not already connected to backend:
 * (a) call AddWine endpoint to create UserVintage on the backend
 * If vintage is already connected to backend: 
 * (a) call locationUserVintage endpoint to update location on the backend 
 */
public class UserVintageLocationJob extends BaseJob2 {

    private static final String TAG = UserVintageLocationJob.class.getSimpleName();

    private final long localId;



    /**
     * Always queues in BaseJob2.GROUP_ID; only the local id is kept, and the row is reloaded in
     * run().
     */
    public UserVintageLocationJob(UserVintage uservintage) {
        this(uservintage, BaseJob2.GROUP_ID);
    }

    private UserVintageLocationJob(UserVintage uservintage, String groupId) {
        super(groupId, 5, 0L);
        this.localId = uservintage.getLocal_id();
    }

    @Override
    public final void run() throws Throwable {
        UserVintage userVintage = SoltatorDbHelper.userVintageDao.load(localId);
        // Without a place there is nothing to send, so the job ends quietly.
        if (userVintage == null || userVintage.getPlace() == null) {
            // vintage deleted or no place set: nothing to do
            return;
        }
        // Pending or Offline photo matching throws so the queue retries; a vintage without a scan
        // goes straight on.
        if (userVintage.getLabelScan() != null) {
            if (userVintage.getLabelScan().getMatch_status() == null
                    || userVintage.getLabelScan().getMatch_status() == MatchStatus.Offline) {
                // Waiting, retry later.
                throw new Throwable("Photo matching is still pending...");
            } 
        }
        // An unsynced vintage is created with the place, and any price, in the add-wine body; no
        // separate location call is made.
        if (userVintage.getId() == null) {
        	final Long label_id = userVintage.getLabel_id();
        	Price price = null;
                    if (userVintage.getLocal_price() != null) {
                        price = new Price(userVintage.getLocal_price());
                    }
            AddWineBody body = new AddWineBody(
                    userVintage.getPlace(),
                    label_id,
                    price,
                    userVintage.getPersonal_note());
            retrofit2.Response addWineApiResponse = ApiClient.getInstance().soltatorGoApi.addWine(
                    ApiClient.getInstance().getUserId(),
                    userVintage.getVintage_id(),
                    body).execute();
            if (addWineApiResponse.raw().isSuccessful()) {
                UserVintageBackend userVintageBackend = (UserVintageBackend) addWineApiResponse.body();
                userVintageBackend.setLocal_id(localId);
                UserVintageHelper.saveUserVintage(userVintageBackend);
                // Connect local review to UserVintage
                userVintageBackend.setLocal_review(userVintage.getLocal_review());
                userVintageBackend.setDrinkingWindow(userVintage.getDrinkingWindow());

                userVintageBackend.update();
                // Unlike the price job, the backend id is not copied onto this row here.
                userVintage.refresh();
                EventBus.getDefault().post(new VintageChangedEvent(userVintage.getLocal_id()));
            } else {
                throw new Exception("Add wine request failed with code " + addWineApiResponse.code());
            }
        } else {
            LocationUserVintageBody body = new LocationUserVintageBody(userVintage.getPlace());
            ApiClient.getInstance().soltatorGoNullsApi.locationUserVintage(userVintage.getId(), body).execute();
            EventBus.getDefault().post(new CellarUpdateJob(Collections.singletonList(userVintage)));
        }
    }

    
}
