package com.android.vivino.jsonModels;

import android.net.Uri;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;

/**
 * Stores user vintages received from the server with their vintage, image, price and place.
 */
public final class UserVintageHelper {

    private UserVintageHelper() {
    }

    /**
     * Stores the user vintage; a local id set by the caller makes it replace that local row.
     */
    public static void saveUserVintage(UserVintageBackend userVintage) {
        if (userVintage.vintage != null) {
            VintageHelper.saveVintage(userVintage.vintage);
            userVintage.setVintage_id(userVintage.vintage.getId());
        }
        if (userVintage.image != null && userVintage.image.getLocation() != null) {
            WineImageHelper.saveWineImage(userVintage.image);
            userVintage.setImage_id(userVintage.image.getLocation());
        }
        if (userVintage.price != null && userVintage.price.getId() != null) {
            SoltatorDbHelper.priceDao.insertOrReplace(userVintage.price);
            userVintage.setPrice_id(userVintage.price.getId());
        }
        if (userVintage.scan_location != null && userVintage.scan_location.getId() != null) {
            SoltatorDbHelper.placeDao.insertOrReplace(userVintage.scan_location);
            userVintage.setScan_location_id(userVintage.scan_location.getLocal_id());
        }
        SoltatorDbHelper.userVintageDao.insertOrReplace(userVintage);
    }

    /**
     * The large picture of the user's own bottle (the label photo); null when it has none.
     */
    public static Uri getImageUrl(UserVintage userVintage) {
        WineImage image = userVintage != null ? userVintage.getWineImage() : null;
        return image != null ? image.getVariation_large() : null;
    }
}
