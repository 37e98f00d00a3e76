package com.android.vivino.jobqueue.events;

/**
 * Posted when a user vintage, by its local id, was added or changed.
 */
public final class VintageChangedEvent {

    public final Long localId;

    public VintageChangedEvent(Long localId) {
        this.localId = localId;
    }
}
