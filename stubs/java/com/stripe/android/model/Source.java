/*
 * Stand-in for the Stripe Android SDK's Source model (4.x), written from its caller BillingActivity.
 */
package com.stripe.android.model;

public class Source {

    /** Flow of a source that needs no further customer action, as a card source. */
    public static final String FLOW_NONE = "none";

    private final String id;
    private final String flow;

    public Source(String id, String flow) {
        this.id = id;
        this.flow = flow;
    }

    public String getId() {
        return id;
    }

    public String getFlow() {
        return flow;
    }
}
