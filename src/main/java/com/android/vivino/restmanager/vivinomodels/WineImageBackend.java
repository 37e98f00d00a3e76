package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.WineImage;

public class WineImageBackend extends WineImage {
    public Variations variations;

    public static class Variations {
        public String large;
        public String medium;
        public String medium_square;
        public String small_square;
    }
}
