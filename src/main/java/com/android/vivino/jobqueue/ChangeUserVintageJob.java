/*
 * Runs in BaseJob2's shared user-vintage group, so it waits behind earlier changes to the same
 * data. run reloads the row, picks a label id, then either adds the wine or rematches the label,
 * and finally posts VintageChangedEvent. A failed request throws, which hands the job to
 * BaseJob2's backoff retries.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the vintage that the user picked for a user vintage after correcting the wine. A user
 * vintage not yet on the server is created there with the new vintage; one already there has its
 * label matched again to the new vintage.
 */
public class ChangeUserVintageJob extends BaseJob2 {

    /**
     * Only ids are kept, not the entity, so run works on the row as it is when the job runs, not
     * as it was when queued.
     */
    private final long localId;
    private final Long vintageId;

    /**
     * The new vintage is read here: the caller sets it on the user vintage before queueing.
     */
    public ChangeUserVintageJob(UserVintage userVintage) {
        super(GROUP_ID);
        localId = userVintage.getLocal_id();
        // May be null, in which case run returns without any request or event.
        vintageId = userVintage.getVintage_id();
    }

    @Override
    public void run() throws Throwable {
        // A user vintage deleted while the job waited loads as null, and the job ends quietly.
        UserVintage userVintage = SoltatorDbHelper.userVintageDao.load(localId);
        if (userVintage == null || vintageId == null) {
            return;
        }
        // The scan's id wins over label_id: a scan with id 7 and label_id 3 sends 7, while a scan
        // whose id is still null falls back to label_id.
        Long labelId = userVintage.getLabelScan() != null && userVintage.getLabelScan().getId() != null
                ? userVintage.getLabelScan().getId() : userVintage.getLabel_id();
        // A null server id means the user vintage does not exist on the server yet, so it is added
        // with the new vintage instead of being rematched.
        if (userVintage.getId() == null) {
            Price price = null;
            if (userVintage.getLocal_price() != null) {
                price = new Price(userVintage.getLocal_price());
            }
            retrofit2.Response response = ApiClient.getInstance().soltatorGoApi.addWine(
                    ApiClient.getInstance().getUserId(),
                    vintageId,
                    new AddWineBody(userVintage.getPlace(), labelId, price, userVintage.getPersonal_note())).execute();
            if (response.raw().isSuccessful()) {
                UserVintageBackend userVintageBackend = (UserVintageBackend) response.body();
                // The server's answer gets the local id, review and drinking window of the local
                // row before it is saved, then refresh reloads this entity.
                userVintageBackend.setLocal_id(localId);
                userVintageBackend.setLocal_review(userVintage.getLocal_review());
                userVintageBackend.setDrinkingWindow(userVintage.getDrinkingWindow());
                UserVintageHelper.saveUserVintage(userVintageBackend);
                userVintage.refresh();
            } else {
                // Throwing skips the event and lets BaseJob2 retry the add after a delay.
                throw new Exception("Add wine request failed with code " + response.code());
            }
        } else if (labelId != null) {
            Map<String, Object> body = new HashMap<>();
            body.put("vintage_id", vintageId);
            retrofit2.Response rematchResponse = ApiClient.getInstance().soltatorGoApi.rematchLabel(labelId, body).execute();
            if (!rematchResponse.isSuccessful()) {
                throw new Exception("Rematch label request failed with code " + rematchResponse.code());
            }
        }
        // Reached after a successful add, a successful rematch or no request at all.
        EventBus.getDefault().post(new VintageChangedEvent(localId));
    }
}
