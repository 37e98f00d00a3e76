package com.android.vivino.jobqueue.events;

import com.android.vivino.restmanager.vivinomodels.PriceRange;

/**
 * Posted by PriceRangeJob with the price range it received; success tells that the stored
 * searches took the range's new default prices.
 */
public class SearchRefreshEvent {
    public final boolean success;
    public final PriceRange priceRange;

    public SearchRefreshEvent(boolean success, PriceRange priceRange) {
        this.success = success;
        this.priceRange = priceRange;
    }
}
