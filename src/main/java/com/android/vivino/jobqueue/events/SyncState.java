package com.android.vivino.jobqueue.events;

/**
 * An object to memoize syncing state in
 */
public final class SyncState {
    /**
     * Zero until a sync time is recorded. Both fields are public and mutable.
     */
    public long lastSyncTime;
    public boolean inProgress;

    public SyncState() {
        lastSyncTime = 0l;
        inProgress = false;
    }
}
