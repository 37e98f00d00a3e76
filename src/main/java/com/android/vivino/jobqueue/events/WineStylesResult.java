package com.android.vivino.jobqueue.events;

/**
 * Wrapping the response object into an event.
 */
public final class WineStylesResult {
    /**
     * Carries the response as received; success is not checked here.
     */
    public final d.l response;

    public WineStylesResult(d.l response) {
        this.response = response;
    }
}
