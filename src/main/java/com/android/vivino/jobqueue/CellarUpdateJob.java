/*
 * Fetches the server's cellar action for one vintage, stores it, and replaces the local cellar
 * history rows linked to that vintage with the server's list. It then writes the available bottle
 * count onto each local user vintage of that vintage and posts a CellarUpdateEvent with the
 * vintage id. An unsuccessful response writes and posts nothing.
 */
package com.android.vivino.jobqueue;

import android.database.sqlite.SQLiteConstraintException;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.CellarHistory;
import com.android.vivino.databasemanager.vivinomodels.CellarHistoryDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jobqueue.events.CellarUpdateEvent;
import com.android.vivino.restmanager.vivinomodels.CellarActionBackend;
import com.android.vivino.retrofit.ApiClient;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CellarUpdateJob extends BaseJob {
    /**
     * Only the id is kept from the vintage passed in; it keys both the user vintage query and the
     * Local_cellar_id of history rows.
     */
    private final long vintageId;

    public CellarUpdateJob(Vintage vintage) {
        super(CellarUpdateJob.class.getName());
        vintageId = vintage.getId();
    }

    @Override
    public final void onRun() throws Throwable {
        // Synchronous call on the job's thread; a network exception leaves onRun before any
        // database write.
        retrofit2.Response response = ApiClient.getInstance().cellarApi.getCellarAction(vintageId).execute();
        if (response.raw().isSuccessful()) {
            CellarActionBackend newCellar = (CellarActionBackend) response.body();
            // save a record of the action
            int totalCellaredBottles = newCellar.getAvailable();
            // insertOrReplace overwrites a row with the same key, so running the job again for the
            // same action does not add a second record.
            SoltatorDbHelper.cellarActionDao.insertOrReplace(newCellar);
            // This block and the later loop only write non-negative counts.
            if (newCellar.getAvailable() >= 0) {
                // update all local user vintages of this vintage
                List<UserVintage> userVintages = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();
                for (UserVintage userVintage : userVintages) {
                    userVintage.setCellar_count(newCellar.getAvailable());
                    userVintage.update();
                }
            }
            // update cellar info

            // remove old ones
            List<CellarHistory> cellarHistories = newCellar.history;
            // Deletes every history row linked to this vintage, even when the new list is null or
            // empty, so entries the server dropped also vanish locally; cached entity instances
            // stay in the session.
            SoltatorDbHelper.cellarHistoryDao.queryBuilder().where(CellarHistoryDao.Properties.Local_cellar_id.eq(vintageId)).buildDelete().executeDeleteWithoutDetachingEntities();
            // add new ones
            if (cellarHistories != null && !cellarHistories.isEmpty()) {
                for (CellarHistory cellarHistory : cellarHistories) {
                    // Links each incoming row to this vintage so the delete above finds it on the
                    // next run.
                    cellarHistory.setLocal_cellar_id(vintageId);
                    try {
                        SoltatorDbHelper.cellarHistoryDao.insertOrReplace(cellarHistory);
                    } catch (SQLiteConstraintException e) {
                        // remove the conflicting entry and insert again
                        SoltatorDbHelper.cellarHistoryDao.queryBuilder().where(CellarHistoryDao.Properties.Cellar_id.eq(cellarHistory.getCellar_id())).buildDelete().executeDeleteWithoutDetachingEntities();
                        // Rows with the same Cellar_id are removed first, even if linked to
                        // another vintage; a second constraint failure leaves onRun.
                        SoltatorDbHelper.cellarHistoryDao.insertOrReplace(cellarHistory);
                    }
                }
            }

            // update all local user vintages of this vintage
            if (totalCellaredBottles >= 0) {
                // totalCellaredBottles was read before the history work, so this writes the same
                // count as the first loop.
                List<UserVintage> userVintages = SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(vintageId)).build().list();
                for (UserVintage userVintage : userVintages) {
                    userVintage.setCellar_count(totalCellaredBottles);
                    userVintage.update();
                }
            }

            // Posted after all database writes so listeners that reread the database see the new
            // counts and history.
            EventBus.getDefault().post(new CellarUpdateEvent(vintageId));
        }
    }
}
