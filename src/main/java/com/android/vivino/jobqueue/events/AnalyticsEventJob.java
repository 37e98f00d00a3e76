package com.android.vivino.jobqueue.events;

/** A named event occurrence posted on the EventBus for analytics. */
public class AnalyticsEventJob {
    public final String eventName;

    public AnalyticsEventJob(String eventName) {
        this.eventName = eventName;
    }
}
