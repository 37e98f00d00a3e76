package com.android.vivino.jobqueue.events;

/**
 * Wrapping the response object into an event.
 *
 */
public final class CountriesResult {
    /**
     * Carries the response as received; no success check happens here.
     */
    public final retrofit2.Response response;

    public CountriesResult(retrofit2.Response response) {
        this.response = response;
    }
}
