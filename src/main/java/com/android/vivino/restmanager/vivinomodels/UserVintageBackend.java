package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.DrinkingWindow;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jsonModels.PlaceBackend;
import com.android.vivino.restmanager.jsonModels.ActivityItemObject;

/**
 * Extends the stored UserVintage with nested backend objects (vintage, review, image, price,
 * corrections, drinking window and scan place), and it can be used wherever an ActivityItemObject
 * is expected.
 */
public class UserVintageBackend extends UserVintage implements ActivityItemObject {
    public VintageBackend vintage;
    public ReviewBackend review;
    public WineImageBackend image;
    public PriceBackend price;
    public CorrectionsBackend corrections;
    public DrinkingWindow drinking_window;
    public PlaceBackend scan_location;

}
