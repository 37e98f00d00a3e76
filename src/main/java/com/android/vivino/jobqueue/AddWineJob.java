/*
 * Pushes a locally created user vintage to the backend as a new wine entry and stores the returned
 * record over the local row. The constructor keeps only the vintage id and the local row id, and
 * posts a VintageChangedEvent at once. run() then reloads the row by local id and uses its current
 * place, label, price and note for the request. It acts only while the row exists and still has no
 * backend id, so a run after a successful one does nothing.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.requestbodies.Price;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

public class AddWineJob extends BaseJob2{

    /**
     * Vintage id taken at construction and sent as the path value in run(); it is not re-read from
     * the reloaded row.
     */
    private final long vintageId;
    /**
     * Local database key used to reload the row in run() and to tie the saved backend record to
     * that same row.
     */
    private final long localId;

    public AddWineJob(UserVintage uservintage) {
        super(AddWineJob.class.getSimpleName(), 1);
        vintageId = uservintage.getVintage_id();
        localId = uservintage.getLocal_id();
        // Posted when the job is built, before any network call, with the local id.
        EventBus.getDefault().post(new VintageChangedEvent(uservintage.getLocal_id()));

    }

    @Override
    public final void run() throws Throwable {

        UserVintage userVintage = SoltatorDbHelper.userVintageDao.load(localId);
        // A deleted row (null) or a row that already has a backend id ends the job silently
        // without a request.
        if (userVintage != null && userVintage.getId() == null) {
            Price price = null;
            if (userVintage.getLocal_price() != null) {
                price = new Price(userVintage.getLocal_price());
            }
            LabelScan labelScan = userVintage.getLabelScan();
            Long labelScanId = null;
            // A scan without an id is ignored, so the plain label id is sent instead.
            if (labelScan != null && labelScan.getId() != null) {
                labelScanId = labelScan.getId();
            }
            Long label_id = userVintage.getLabel_id();
            if (labelScanId != null) {
                // Go with the scan 
                label_id = labelScanId;
            }
            retrofit2.Response addWineApiResponse = ApiClient.getInstance().soltatorGoApi.addWine(
                    ApiClient.getInstance().getUserId(),
                    vintageId,
                    new AddWineBody(userVintage.getPlace(), label_id, price, userVintage.getPersonal_note())).execute();
            if (addWineApiResponse.raw().isSuccessful()) {
                UserVintageBackend userVintageBackend = (UserVintageBackend) addWineApiResponse.body();
                // Review and drinking window are kept on this side only, so they are copied from
                // the local row before saving.
                userVintageBackend.setLocal_review(userVintage.getLocal_review());
                userVintageBackend.setDrinkingWindow(userVintage.getDrinkingWindow());
                userVintage.setId(userVintageBackend.getId());
                // Setting the local id makes saveUserVintage write onto the existing local row.
                userVintageBackend.setLocal_id(localId);
                UserVintageHelper.saveUserVintage(userVintageBackend);
            } else {
                // A non-success status throws, so the job fails and the local row keeps no backend
                // id.
                throw new Exception("Add wine request failed with code " + addWineApiResponse.code());
            }
        } 
    }






}
