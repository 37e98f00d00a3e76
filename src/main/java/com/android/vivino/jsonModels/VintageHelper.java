package com.android.vivino.jsonModels;

import android.net.Uri;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.restmanager.vivinomodels.WineBackend;

import java.util.ArrayList;
import java.util.List;

/** Stores the vintages that the server sends, with their wine, winery, image and statistics. */
public final class VintageHelper {

    private VintageHelper() {
    }

    /**
     * Stores the vintage with what it carries and gives it back, now attached to the database, so
     * its wine, image, statistics and prices load through it; null for null.
     */
    public static Vintage saveVintage(VintageBackend vintage) {
        if (vintage == null) {
            return null;
        }
        WineImageHelper.saveWineImage(vintage.image);
        WineBackend wine = vintage.wine;
        if (wine != null) {
            if (wine.winery != null) {
                SoltatorDbHelper.wineryDao.insertOrReplace(wine.winery);
                wine.setWinery_id(wine.winery.getId());
            }
            SoltatorDbHelper.wineDao.insertOrReplace(wine);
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

    /** Stores each vintage as {@link #saveVintage} does and gives them back in their order. */
    public static List<Vintage> saveVintages(List<? extends VintageBackend> vintages) {
        List<Vintage> saved = new ArrayList<>();
        if (vintages != null) {
            for (VintageBackend vintage : vintages) {
                Vintage stored = saveVintage(vintage);
                if (stored != null) {
                    saved.add(stored);
                }
            }
        }
        return saved;
    }

    /** The picture to show for a vintage in lists: its square thumbnail, else its large picture. */
    public static Uri getImageUrl(Vintage vintage) {
        WineImage image = vintage == null ? null : vintage.getWineImage();
        if (image == null) {
            return null;
        }
        return image.getVariation_medium_square() != null ? image.getVariation_medium_square() : image.getVariation_large();
    }
}
