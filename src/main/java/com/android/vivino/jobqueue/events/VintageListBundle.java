package com.android.vivino.jobqueue.events;

import com.android.vivino.databasemanager.vivinomodels.Vintage;

import java.util.List;

/**
 * This bundle holds lists of vintages that have been changed.
 */
public final class VintageListBundle {

    /** removed local vintages */
    public final List<Long> removedIds;

    /** new or merged local vintages */
    public final List<Vintage> vintages;

    /** vintage ids */
    public final List<Long> ids;

    /**
     * The argument order (ids, removedIds, vintages) differs from the order the fields are
     * declared in.
     */
    public VintageListBundle(List<Long> ids, List<Long> removedIds, List<Vintage> vintages) {
        this.vintages = vintages;
        this.removedIds = removedIds;
        this.ids = ids;
    }
}
