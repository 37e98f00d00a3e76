package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.LightWinery;
import com.android.vivino.databasemanager.vivinomodels.Wine;

public class WineBackend extends Wine {
    public WineryBackend winery;
    public RegionBackend region;
    /** The winery of a wine that a user added with only the winery's name; its id is the wine's. */
    public LightWinery light_winery;
}
