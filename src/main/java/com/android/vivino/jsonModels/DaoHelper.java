package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.restmanager.vivinomodels.WineryBackend;

/**
 * Stores catalogue objects received from the server.
 */
public final class DaoHelper {

    private DaoHelper() {
    }

    /** Stores the winery, replacing an older row with the same id. */
    public static void saveWinery(WineryBackend winery) {
        SoltatorDbHelper.wineryDao.insertOrReplace(winery);
    }
}
