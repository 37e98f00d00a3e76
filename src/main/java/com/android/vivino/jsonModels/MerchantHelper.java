package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;

/**
 * Keeps the shops the server tells about in the local database.
 */
public final class MerchantHelper {

    private MerchantHelper() {
    }

    /**
     * Stores the shop, replacing the stored row with the same id.
     */
    public static void saveMerchant(MerchantBackend merchant) {
        if (merchant != null) {
            SoltatorDbHelper.merchantDao.insertOrReplace(merchant);
        }
    }
}
