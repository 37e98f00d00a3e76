package com.android.vivino.jobqueue.events;

/**
 * Wrapping the response object into an event.
 */
public final class VolumesResult {

    /**
     * Carries the response as received; success is not checked here.
     */
    public final retrofit2.Response response;

    public VolumesResult(retrofit2.Response response) {
        this.response = response;
    }
}
