package com.android.vivino.jobqueue.events;

/**
 * This holds an success flag for the jobs.
 *
 */
public final class SuccessFlag {
    /**
     * Immutable once constructed; carries only whether the job succeeded.
     */
    public final boolean success;

    public SuccessFlag(boolean success) {
        this.success = success;
    }
}
