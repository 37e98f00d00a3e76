/*
 * saveMerchants walks a list and hands each merchant to saveMerchant, which saves its image
 * through WineImageHelper first and sets image_id to the image's location before the merchant row
 * is stored.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;

import java.util.List;

/** Stores the merchants that the server sends, with their logos. */
public final class MerchantHelper {

    private MerchantHelper() {
    }

    /**
     * A null merchant is skipped, so a list with null entries still saves the others.
     */
    public static void saveMerchant(MerchantBackend merchant) {
        if (merchant == null) {
            return;
        }
        // Without an image or its location, image_id is left as it was on the merchant.
        if (merchant.image != null && merchant.image.getLocation() != null) {
            WineImageHelper.saveWineImage(merchant.image);
            merchant.setImage_id(merchant.image.getLocation());
        }
        SoltatorDbHelper.merchantDao.insertOrReplace(merchant);
    }

    /**
     * A null list saves nothing.
     */
    public static void saveMerchants(List<MerchantBackend> merchants) {
        if (merchants != null) {
            for (MerchantBackend merchant : merchants) {
                saveMerchant(merchant);
            }
        }
    }
}
