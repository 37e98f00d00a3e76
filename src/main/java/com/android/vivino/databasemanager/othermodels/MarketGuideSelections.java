package com.android.vivino.databasemanager.othermodels;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices made in the market guide, kept in the preferences as JSON.
 */
public class MarketGuideSelections {
    public Color selectedColor;
    public List<TasteCharacteristic> selectedTasteCharacteristics = new ArrayList<>();
    public Pair<Integer, Integer> selectedPriceRange;
}
