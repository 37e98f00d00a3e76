package com.android.vivino.jobqueue.events;

import com.android.vivino.restmanager.vivinomodels.PriceRange;

/**
 * Posted when a new price range was received; success is true when the stored searches were
 * reset to its default bounds.
 */
public final class SearchRefreshEvent {

    public final boolean success;
    public final PriceRange priceRange;

    public SearchRefreshEvent(boolean success, PriceRange priceRange) {
        this.success = success;
        this.priceRange = priceRange;
    }
}
