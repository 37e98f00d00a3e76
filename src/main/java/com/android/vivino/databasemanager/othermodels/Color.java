/*
 * Each wine color ties together string resources for its singular and plural label, the WineType
 * it maps to, and a fixed, ordered list of TasteCharacteristic values to offer for it.
 */
package com.android.vivino.databasemanager.othermodels;

import java.util.Arrays;
import java.util.List;

import soltator.web.app.R;

/**
 * A wine color offered by the market guide, with its labels, the taste characteristics offered
 * for it and the wine type it searches.
 */
public enum Color {
    /**
     * FRUITY is the only characteristic listed under both colors, so characteristics gathered
     * across colors can contain it twice.
     */
    RED(R.string.wine_color_red, R.string.wine_color_red_plural, WineType.RED,
            Arrays.asList(TasteCharacteristic.BOLD, TasteCharacteristic.FRUITY, TasteCharacteristic.PERFUMED,
                    TasteCharacteristic.SPICY, TasteCharacteristic.EARTHY)),
    WHITE(R.string.wine_color_white, R.string.wine_color_white_plural, WineType.WHITE,
            Arrays.asList(TasteCharacteristic.CRISP, TasteCharacteristic.AROMATIC, TasteCharacteristic.FLORAL,
                    TasteCharacteristic.FRUITY, TasteCharacteristic.MINERAL));

    public final int resourceId;
    public final int resourceIdPlural;
    public final WineType wineType;
    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public final List<TasteCharacteristic> tasteCharacteristics;

    Color(int resourceId, int resourceIdPlural, WineType wineType, List<TasteCharacteristic> tasteCharacteristics) {
        this.resourceId = resourceId;
        this.resourceIdPlural = resourceIdPlural;
        this.wineType = wineType;
        this.tasteCharacteristics = tasteCharacteristics;
    }
}
