package com.android.vivino.jsonModels;

import android.net.Uri;

import com.android.vivino.databasemanager.vivinomodels.Region;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

/**
 * What the screens read off a vintage: its picture and the country it comes from.
 */
public final class VintageHelper {

    private VintageHelper() {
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

    /**
     * The country code of the wine's region, e.g. "fr"; empty when it is not stored.
     */
    public static String getCountryCode(Vintage vintage) {
        Wine wine = vintage != null ? vintage.getLocal_wine() : null;
        Region region = wine != null ? wine.getLocal_region() : null;
        return region != null && region.getCountry() != null ? region.getCountry() : "";
    }
}
