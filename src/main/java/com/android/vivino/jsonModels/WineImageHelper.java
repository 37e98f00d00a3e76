package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;

/** Stores the images that the server sends with its wines, merchants and regions. */
public final class WineImageHelper {

    private WineImageHelper() {
    }

    /**
     * Stores the image under its location with every size variation the server sent, and gives
     * the stored image; null (nothing stored) for a null image or one without a location.
     */
    public static WineImage saveWineImage(WineImageBackend image) {
        if (image == null || image.getLocation() == null) {
            return null;
        }
        WineImageBackend.Variations v = image.variations;
        if (v != null) {
            image.setVariation_large(v.large);
            image.setVariation_medium(v.medium);
            image.setVariation_medium_square(v.medium_square);
            image.setVariation_small_quare(v.small_square);
            image.setBottle_large(v.bottle_large);
            image.setBottle_medium(v.bottle_medium);
            image.setBottle_medium_square(v.bottle_medium_square);
            image.setBottle_small(v.bottle_small);
            image.setBottle_small_square(v.bottle_small_square);
            image.setLabel_large(v.label_large);
            image.setLabel_medium(v.label_medium);
            image.setLabel_medium_square(v.label_medium_square);
            image.setLabel_small_square(v.label_small_square);
        }
        SoltatorDbHelper.wineImageDao.insertOrReplace(image);
        return image;
    }
}
