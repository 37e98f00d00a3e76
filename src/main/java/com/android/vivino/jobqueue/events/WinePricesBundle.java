package com.android.vivino.jobqueue.events;

import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;

import java.util.Map;

/**
 * This wraps a map of prices from vintage id -> price availability and additional data <br/>
 *
 * This is the version of the prices bundle for WINE ID
 */
public final class WinePricesBundle {

    /** prices returned per vintage id */
    public final Map<Long, PriceAvailabilityBackend> prices;

    /**
     * Not set by the constructor; null until a caller assigns it.
     */
    public Long wineId;

    /**
     * The map is stored as passed, not copied.
     */
    public WinePricesBundle(Map<Long, PriceAvailabilityBackend> prices) {
        this.prices = prices;
    }
}
