package com.soltator.android.wineexplorer.model;

import com.android.vivino.databasemanager.othermodels.WineType;

/**
 * One wine type toggle of the filter panel and whether it is selected.
 */
public final class WineTypeItem {
    public final WineType wineType;
    public boolean selected;

    public WineTypeItem(WineType wineType) {
        this.wineType = wineType;
    }
}
