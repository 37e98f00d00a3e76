package com.android.vivino.jobqueue.events;

/**
 * Posted when the cellar data of a vintage has been refreshed from the server.
 */
public final class CellarUpdateEvent {

    public final long vintageId;

    public CellarUpdateEvent(long vintageId) {
        this.vintageId = vintageId;
    }
}
