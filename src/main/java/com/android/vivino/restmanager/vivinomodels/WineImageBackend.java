/*
 * A WineImage with a Variations holder of thirteen Uri sizes, which WineImageHelper.saveWineImage
 * copies onto the image's own columns before it stores the row.
 */
package com.android.vivino.restmanager.vivinomodels;

import android.net.Uri;

import com.android.vivino.databasemanager.vivinomodels.WineImage;

public class WineImageBackend extends WineImage {
    public Variations variations;

    /**
     * Any field may be null; saveWineImage copies null values across exactly as they are.
     */
    public static class Variations {
        public Uri large;
        public Uri medium;
        public Uri medium_square;
        public Uri small_square;
        public Uri bottle_large;
        public Uri bottle_medium;
        public Uri bottle_medium_square;
        public Uri bottle_small;
        public Uri bottle_small_square;
        public Uri label_large;
        public Uri label_medium;
        public Uri label_medium_square;
        public Uri label_small_square;
    }
}
