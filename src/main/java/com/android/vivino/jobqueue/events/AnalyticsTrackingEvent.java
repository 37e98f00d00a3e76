package com.android.vivino.jobqueue.events;

import java.io.Serializable;

/** An engagement analytics event (id and parameters) posted on the EventBus. */
public class AnalyticsTrackingEvent {
    public final int id;
    public final Serializable[] objects;

    public AnalyticsTrackingEvent(int id, Serializable[] objects) {
        this.id = id;
        this.objects = objects;
    }
}
