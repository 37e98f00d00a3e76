package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;

/**
 * Stores images received from the server. The image location is the row's key, which the rows
 * that show the image keep as their image id.
 */
public final class WineImageHelper {

    private WineImageHelper() {
    }

    /**
     * Copies the received variations onto the image's columns and stores it, replacing an older
     * row with the same location.
     */
    public static void saveWineImage(WineImageBackend image) {
        if (image.variations != null) {
            image.setVariation_large(image.variations.large);
            image.setVariation_medium(image.variations.medium);
            image.setVariation_medium_square(image.variations.medium_square);
            image.setVariation_small_quare(image.variations.small_square);
        }
        SoltatorDbHelper.wineImageDao.insertOrReplace(image);
    }
}
