package com.android.vivino.jobqueue.events;

/**
 * Posted when the local data (reviews) of a vintage has changed.
 */
public final class LocalChangeEvent {

    public final Long vintageId;

    public LocalChangeEvent(Long vintageId) {
        this.vintageId = vintageId;
    }
}
