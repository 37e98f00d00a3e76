package com.android.vivino.jobqueue.events;

/**
 * Wrapping the response object into an event.
 *
 */
public final class CountriesResult {
    /**
     * Carries the response as received; no success check happens here.
     */
    public final d.l response;

    public CountriesResult(d.l response) {
        this.response = response;
    }
}
