package com.android.vivino.jobqueue.events;

/**
 * An event carrying an id.
 */
public final class IdHolder {

    /**
     * Public and mutable; receivers can change the carried id.
     */
    public long id;

    public IdHolder(long id) {
        this.id = id;
    }
}
