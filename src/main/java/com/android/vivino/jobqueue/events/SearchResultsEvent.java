/*
 * A plain holder whose fields are set once in the constructor. The lists and the price array are
 * stored as passed, not copied, so later changes by the poster show through. resultClass names the
 * class that asked for the page.
 */
package com.android.vivino.jobqueue.events;

import android.support.v4.util.LongSparseArray;

import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.CheckoutPrice;

import java.util.List;

/**
 * Posted with one page of explore results and the first price of each vintage.
 */
public final class SearchResultsEvent {

    public final List<Long> wineIds;
    public final List<Long> regionIds;
    public final List<Vintage> vintages;
    /**
     * Keyed by long; get returns null for a vintage with no price entry.
     */
    public final LongSparseArray<CheckoutPrice> pricesByVintage;
    public final Class resultClass;

    public SearchResultsEvent(List<Long> wineIds, List<Long> regionIds, List<Vintage> vintages,
            LongSparseArray<CheckoutPrice> pricesByVintage, Class resultClass) {
        this.wineIds = wineIds;
        this.regionIds = regionIds;
        this.vintages = vintages;
        this.pricesByVintage = pricesByVintage;
        this.resultClass = resultClass;
    }
}
