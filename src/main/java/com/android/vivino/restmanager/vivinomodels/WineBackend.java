package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Wine;

public class WineBackend extends Wine {
    public WineryBackend winery;
    public RegionBackend region;
}
