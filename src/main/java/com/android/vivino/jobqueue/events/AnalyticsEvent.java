package com.android.vivino.jobqueue.events;

import java.io.Serializable;

/** An analytics event (code and alternating name, value parameters) posted on the EventBus. */
public class AnalyticsEvent {
    public final int code;
    public final Serializable[] params;

    public AnalyticsEvent(int code, Serializable... params) {
        this.code = code;
        this.params = params;
    }
}
