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
            image.setBottle_large(image.variations.bottle_large);
            image.setBottle_medium(image.variations.bottle_medium);
            image.setBottle_medium_square(image.variations.bottle_medium_square);
            image.setBottle_small(image.variations.bottle_small);
            image.setBottle_small_square(image.variations.bottle_small_square);
            image.setLabel_large(image.variations.label_large);
            image.setLabel_medium(image.variations.label_medium);
            image.setLabel_medium_square(image.variations.label_medium_square);
            image.setLabel_small_square(image.variations.label_small_square);
        }
        SoltatorDbHelper.wineImageDao.insertOrReplace(image);
    }
}
