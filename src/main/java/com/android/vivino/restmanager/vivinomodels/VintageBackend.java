package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Vintage;

public class VintageBackend extends Vintage {
    public WineBackend wine;
    public WineImageBackend image;
}
