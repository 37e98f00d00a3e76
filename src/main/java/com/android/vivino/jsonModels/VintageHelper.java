package com.android.vivino.jsonModels;

import android.net.Uri;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Region;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.WineBackend;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores vintages received from the server with their image, wine, winery (or light winery),
 * region, statistics and ranking, and reads a vintage's picture, country and region.
 */
public final class VintageHelper {

    private VintageHelper() {
    }

    /**
     * Stores the vintage, replacing an older row with the same id, and returns it attached to the
     * database.
     */
    public static Vintage saveVintage(VintageBackend vintage) {
        if (vintage.image != null && vintage.image.getLocation() != null) {
            WineImageHelper.saveWineImage(vintage.image);
            vintage.setImage_id(vintage.image.getLocation());
        }
        WineBackend wine = vintage.wine;
        if (wine != null && wine.getId() != null) {
            if (wine.winery != null && wine.winery.getId() != null) {
                SoltatorDbHelper.wineryDao.insertOrReplace(wine.winery);
                wine.setWinery_id(wine.winery.getId());
            }
            if (wine.light_winery != null) {
                wine.light_winery.setId(wine.getId());
                SoltatorDbHelper.lightWineryDao.insertOrReplace(wine.light_winery);
            }
            if (wine.region != null && wine.region.getId() != null) {
                SoltatorDbHelper.regionDao.insertOrReplace(wine.region);
                wine.setRegion_id(wine.region.getId());
            }
            SoltatorDbHelper.wineDao.insertOrReplace(wine);
            vintage.setWine_id(wine.getId());
        }
        if (vintage.statistics != null) {
            vintage.statistics.setId(vintage.getId());
            SoltatorDbHelper.vintageStatisticsDao.insertOrReplace(vintage.statistics);
        }
        if (vintage.ranking != null) {
            vintage.ranking.setId(vintage.getId());
            SoltatorDbHelper.vintageRankingDao.insertOrReplace(vintage.ranking);
        }
        SoltatorDbHelper.vintageDao.insertOrReplace(vintage);
        return vintage;
    }

    /**
     * Stores the vintages in one transaction and returns them in the order received.
     */
    public static List<Vintage> saveVintages(List<VintageBackend> vintages) {
        List<Vintage> saved = new ArrayList<>(vintages.size());
        SoltatorDbHelper.beginTransaction();
        try {
            for (VintageBackend vintage : vintages) {
                saved.add(saveVintage(vintage));
            }
            SoltatorDbHelper.setTransactionSuccessful();
        } finally {
            SoltatorDbHelper.endTransaction();
        }
        return saved;
    }

    /**
     * The large picture of the vintage: the server's image of a vintage as loaded, or the stored
     * one of a stored vintage; null when it has none.
     */
    public static Uri getImageUrl(Vintage vintage) {
        if (vintage == null) {
            return null;
        }
        if (vintage instanceof VintageBackend) {
            VintageBackend backend = (VintageBackend) vintage;
            return backend.image != null && backend.image.variations != null ? backend.image.variations.large : null;
        }
        return vintage.getWineImage() != null ? vintage.getWineImage().getVariation_large() : null;
    }

    /** The country code of the vintage's region, or "" when it is not stored. */
    public static String getCountryCode(Vintage vintage) {
        Wine wine = vintage != null ? vintage.getLocal_wine() : null;
        Region region = wine != null ? wine.getLocal_region() : null;
        return region != null && region.getCountry() != null ? region.getCountry() : "";
    }

    /**
     * The name of the wine's region, e.g. "Napa Valley"; empty when it is not stored.
     */
    public static String getRegionName(Vintage vintage) {
        Wine wine = vintage != null ? vintage.getLocal_wine() : null;
        Region region = wine != null ? wine.getLocal_region() : null;
        return region != null && region.getName() != null ? region.getName() : "";
    }
}
