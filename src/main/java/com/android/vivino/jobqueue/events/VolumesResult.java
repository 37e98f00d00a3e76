package com.android.vivino.jobqueue.events;

/**
 * Wrapping the response object into an event.
 */
public final class VolumesResult {

    /**
     * Carries the response as received; success is not checked here.
     */
    public final d.l response;

    public VolumesResult(d.l response) {
        this.response = response;
    }
}
