package com.android.vivino.jobqueue;

import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A job, which is responsible for fetching prices for all local user vintages.
 */
public class SyncVintageIdsJob extends BaseJob2 {

    /**
     * The job's group name comes from the class name.
     */
    private static final String TAG = SyncVintageIdsJob.class.getSimpleName();

    public SyncVintageIdsJob() {
        super(SyncVintageIdsJob.class.getSimpleName());
    }

    @Override
    public final void runJob() throws Throwable {

        // fully clear the global price availability
        PriceAvailabilityManager.clearPriceAvailability();

        // create a batch of no more than 50 vintage ids per request
        List<Long> vintageIds = new ArrayList<Long>(50);

        // fetch user vintages that have a vintage id
        org.greenrobot.greendao.query.LazyList<UserVintage> vintages = SoltatorDbHelper.userVintageDao
                .queryBuilder()
                .where(UserVintageDao.Properties.Vintage_id.isNotNull())
                .build()
                .listLazy();

        try {
        // Sends batches of at most 50. For example, 120 vintages give requests of 50, 50 and 20.
        for (UserVintage vintage : vintages) {
            vintageIds.add(vintage.getVintage_id());

            // when we have 50 entries, issue the call and clear the list.
            if (vintageIds.size() == 50) {
                PriceAvailabilityManager.fetchPriceAvailability(vintageIds);
                // Cleared only after the batch has been handed to fetchPriceAvailability.
                vintageIds.clear();
            }
        }

        // issue the final request for the leftover items
        if (!vintageIds.isEmpty()) {
            PriceAvailabilityManager.fetchPriceAvailability(vintageIds);
        }

        } finally {
        // Closed after every batch has been sent, or when the run fails.
        vintages.close();
        }
    }
}
