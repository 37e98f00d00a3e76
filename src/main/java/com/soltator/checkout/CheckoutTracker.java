/*
 * Static helpers that publish analytics, notice and alert events on the default EventBus, so
 * callers need no reference to whatever subscribes to them. Each method builds one event object
 * and posts it at once, and no state is kept between calls.
 */
package com.soltator.checkout;

import com.android.vivino.jobqueue.events.AnalyticsEvent;
import com.android.vivino.jobqueue.events.AnalyticsEventJob;
import com.android.vivino.jobqueue.events.NoticeEvent;
import com.soltator.android.analytics.AnalyticsEvents;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class CheckoutTracker extends AnalyticsEvents {

    private static final String logTag = CheckoutTracker.class.getSimpleName();

    /**
     * The varargs are passed through with the event's code; goToShipping, for example, passes them
     * as label and value pairs such as "Parent", "Review order".
     */
    public static void trackEvent(Event2 event, Serializable... params) {
        EventBus.getDefault().post(new AnalyticsEvent(event.code, params));
    }

    public static void trackEvent(Event2 event) {
        EventBus.getDefault().post(new AnalyticsEvent(event.code));
    }

    public static void postNotice(String message, String title) {
        EventBus.getDefault().post(new NoticeEvent(message, title, 0.3));
    }

    public static void postNotice(String message) {
        EventBus.getDefault().post(new NoticeEvent(message, null, 0.0));
    }

    public static void postAlert(String message) {
        EventBus.getDefault().post(new AnalyticsEventJob(message));
    }
}
