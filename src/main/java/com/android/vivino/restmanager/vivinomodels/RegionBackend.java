/*
 * A Region that also carries a background image and a list of grape ids.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Region;

import java.util.List;

public class RegionBackend extends Region {
    public WineImageBackend background_image;
    public List<Long> grapes;
}
