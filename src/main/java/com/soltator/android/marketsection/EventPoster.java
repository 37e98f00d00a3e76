package com.soltator.android.marketsection;

import com.android.vivino.MainApplication;
import com.soltator.android.analytics.AnalyticsEvents;

import java.io.Serializable;

/**
 * Posts the market screens' analytics events, with their parameters as alternating names and
 * values.
 */
public final class EventPoster {

    private EventPoster() {
    }

    public static void postEvent(AnalyticsEvents.Event2 event, Serializable... params) {
        postEvent(event.code, params);
    }

    public static void postEvent(int code, Serializable[] params) {
        MainApplication.getApplicationInstance().postEvent(code, params);
    }
}
