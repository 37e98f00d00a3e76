package com.android.vivino.jobqueue.events;

/**
 * Posted when a user vintage, by its local id, was deleted.
 */
public final class VintageDeletedEvent {

    public final long localId;

    public VintageDeletedEvent(long localId) {
        this.localId = localId;
    }
}
