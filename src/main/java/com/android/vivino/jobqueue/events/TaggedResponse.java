/*
 * Immutable event that carries a Retrofit response together with a tag string and a label string.
 */
package com.android.vivino.jobqueue.events;

public final class TaggedResponse {

    public final retrofit2.Response response;
    public final String tag;
    public final String label;

    public TaggedResponse(retrofit2.Response response, String tag, String label) {
        this.response = response;
        this.tag = tag;
        this.label = label;
    }
}
