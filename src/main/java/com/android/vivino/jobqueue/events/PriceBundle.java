package com.android.vivino.jobqueue.events;

import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;

import java.util.Map;

/**
 * This wraps a map of prices from vintage id -> price availability and additional data <br/>
 */
public final class PriceBundle {

    /** vintage id */
    public final long vintageId;

    /** prices returned per vintage id */
    public final Map<Long, PriceAvailabilityBackend> prices;

    /**
     * The map is stored as passed, not copied; later changes to it are visible here.
     */
    public PriceBundle(long vintageId, Map<Long, PriceAvailabilityBackend> prices) {
        this.vintageId = vintageId;
        this.prices = prices;
    }
}
