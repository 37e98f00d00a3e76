package com.android.vivino.jobqueue.events;

/**
 * Wrapping the response object into an event.
 */
public final class WineStylesResult {
    /**
     * Carries the response as received; success is not checked here.
     */
    public final retrofit2.Response response;

    public WineStylesResult(retrofit2.Response response) {
        this.response = response;
    }
}
