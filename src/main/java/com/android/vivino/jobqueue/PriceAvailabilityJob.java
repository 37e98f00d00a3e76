/*
 * Loads a wine from the local database, drops its first vintage whose year is "U.V." and fetches
 * price availability for the remaining vintage ids. It then posts a WinePricesBundle tagged with
 * the wine id. A missing wine or an empty vintage list posts nothing, while a job error posts a
 * bundle with an empty map so listeners still get a reply.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jobqueue.events.WinePricesBundle;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PriceAvailabilityJob extends BaseJob {
    private static final String logTag = PriceAvailabilityJob.class.getSimpleName();
    private final long wineId;
    private Long userId;

    public PriceAvailabilityJob(final long wineId) {
        this(wineId, null);
    }

    public PriceAvailabilityJob(final long wineId, final Long userId) {
        super(PriceAvailabilityJob.class.getSimpleName());
        this.wineId = wineId;
        this.userId = userId;
    }

    @Override
    public final void onRun() throws Throwable {
        Wine wine = SoltatorDbHelper.wineDao.load(wineId);
        if (wine != null) {
            List<Vintage> vintages = wine.getVintageList();
            if (vintages.size() != 0) {
                // remove the non-vintage ("U.V.") entry before requesting prices
                int indexOfNonVintage = -1;
                for (int i = 0; i < vintages.size(); i++) {
                    // The literal is the receiver, so a null year does not throw, and "u.v."
                    // matches too; the break means only the first match is removed.
                    if ("U.V.".equalsIgnoreCase(vintages.get(i).getYear())) {
                        indexOfNonVintage = i;
                        break;
                    }
                }
                if (indexOfNonVintage != -1) {
                    // Removes by index from the list the wine returned.
                    vintages.remove(indexOfNonVintage);
                    if (vintages.size() == 0) {
                        // nothing left to request
                        return;
                    }
                }
                List<Long> vintageIds = new ArrayList<>();
                for (Vintage vintage : vintages) {
                    vintageIds.add(vintage.getId());
                }
                // The result is keyed by vintage id and goes straight into the event.
                Map<Long, PriceAvailabilityBackend> priceResult = PriceAvailabilityManager.fetchPriceAvailability(vintageIds);
                WinePricesBundle resultEvent = new WinePricesBundle(priceResult);
                resultEvent.wineId = wineId;
                EventBus.getDefault().post(resultEvent);
            }
        }
    }

    @Override
    protected final void onError(int code, Throwable e) {
        // An empty map is the failure signal, tagged with the same wine id so listeners can match
        // it to their request.
        WinePricesBundle errorEvent = new WinePricesBundle(Collections.<Long, PriceAvailabilityBackend>emptyMap());
        errorEvent.wineId = wineId;
        EventBus.getDefault().post(errorEvent);
    }
}
