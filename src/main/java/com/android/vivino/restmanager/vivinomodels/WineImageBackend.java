package com.android.vivino.restmanager.vivinomodels;

import android.net.Uri;

import com.android.vivino.databasemanager.vivinomodels.WineImage;

public class WineImageBackend extends WineImage {
    public Variations variations;

    public static class Variations {
        public Uri large;
        public Uri medium;
        public Uri medium_square;
        public Uri small_square;
    }
}
