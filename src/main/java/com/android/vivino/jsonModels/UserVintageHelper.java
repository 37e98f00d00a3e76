package com.android.vivino.jsonModels;

import android.net.Uri;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.othermodels.UploadStatus;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.databasemanager.vivinomodels.LabelScanDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.retrofit.ApiClient;

/**
 * Stores user vintages received from the server with their vintage, image, price, place and label
 * scan.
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
        if (userVintage.getLabel_id() != null) {
            saveLabelScan(userVintage);
        }
    }

    /**
     * Stores the label scan that the server matched to the stored user vintage (the row with its
     * server id, or a new one with the user vintage's photo) and links the user vintage to it.
     */
    private static void saveLabelScan(UserVintage userVintage) {
        LabelScan scan = SoltatorDbHelper.labelScanDao.queryBuilder()
                .where(LabelScanDao.Properties.Id.eq(userVintage.getLabel_id())).limit(1).build().unique();
        if (scan == null) {
            scan = new LabelScan();
            scan.setId(userVintage.getLabel_id());
            scan.setUser_id(ApiClient.getInstance().getUserId());
            scan.setUpload_status(UploadStatus.Uploaded);
            scan.setImage_id(userVintage.getImage_id());
        }
        scan.setMatch_status(MatchStatus.Matched);
        scan.setVintage_id(userVintage.getVintage_id());
        scan.setUser_vintage_id(userVintage.getLocal_id());
        SoltatorDbHelper.labelScanDao.insertOrReplace(scan);
        userVintage.setLocal_label_id(scan.getLocal_id());
        SoltatorDbHelper.userVintageDao.update(userVintage);
    }

    /**
     * The large picture of the user's own bottle (the label photo); null when it has none.
     */
    public static Uri getImageUrl(UserVintage userVintage) {
        WineImage image = userVintage != null ? userVintage.getWineImage() : null;
        return image != null ? image.getVariation_large() : null;
    }
}
