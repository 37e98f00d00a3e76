package com.android.vivino.jobqueue.events;

import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;

import java.util.List;
import java.util.Map;

/**
 * This wraps a map of prices from vintage id -> price availability and additional data <br/>
 *
 * This is the version of the prices bundle for a SINGLE vintage.
 */
public final class VintagePriceBundle {

    /** vintage id */
    public final long vintageId;

    /** prices returned per vintage id */
    public final Map<Long, PriceAvailabilityBackend> prices;

    /**
     * Not set by the constructor; null until assigned.
     */
    public Long wineId;

    /**
     * Also left null by the constructor until a caller fills it in.
     */
    public List<Vintage> vintages;

    /**
     * The map is stored as passed, not copied.
     */
    public VintagePriceBundle(long vintageId, Map<Long, PriceAvailabilityBackend> prices) {
        this.vintageId = vintageId;
        this.prices = prices;
    }
}
