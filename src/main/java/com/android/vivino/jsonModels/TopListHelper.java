/*
 * Writes top-list data into the local database through SoltatorDbHelper's DAOs, skipping any input
 * that lacks what a write needs. Both methods are static and independent of each other, and
 * neither returns anything.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.util.List;

/** Stores the top lists that the market shows. */
public final class TopListHelper {

    /**
     * Private, so the static helper cannot be instantiated from outside.
     */
    private TopListHelper() {
    }

    public static void saveTopList(TopListBackend topList) {
        // A null list, or one with no id, is dropped without an error; anything else goes to
        // insertOrReplace.
        if (topList != null && topList.getId() != null) {
            SoltatorDbHelper.topListDao.insertOrReplace(topList);
        }
    }

    /** Stores the ratings (count and average) of the vintages that a top list holds. */
    public static void saveVintageTopListRatings(List<TopListItem> items, Long topListId) {
        // A null list returns at once; an empty list loops zero times and stores nothing.
        if (items == null) {
            return;
        }
        for (TopListItem item : items) {
            VintageBackend vintage = item.getVintage();
            if (vintage != null && vintage.statistics != null) {
                // The statistics take the vintage's id before they are stored; items with no
                // vintage or no statistics are skipped.
                vintage.statistics.setId(vintage.getId());
                SoltatorDbHelper.vintageStatisticsDao.insertOrReplace(vintage.statistics);
            }
        }
    }
}
