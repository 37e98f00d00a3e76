/*
 * Turns a named analytics event into its numeric id and posts it, with any serializable
 * parameters, as an AnalyticsTrackingEvent on the default EventBus.
 */
package com.android.soltator.engagement;

import com.android.vivino.jobqueue.events.AnalyticsTrackingEvent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getSimpleName();

    // Hands the event id and its parameters to the event bus
    public static void track(AnalyticsEvent analyticsEvent, Serializable... objects) {
        EventBus.getDefault().post(new AnalyticsTrackingEvent(analyticsEvent.id, objects));
    }

    public enum AnalyticsEvent {
        ENGAGEMENT_CARD_SCREEN_SHOW(250),
        ENGAGEMENT_CARD_BUTTON_DISMISS(251),
        ENGAGEMENT_CARD_BUTTON_ACTION(252);

        /**
         * The code that goes out in place of the enum name; for example
         * ENGAGEMENT_CARD_BUTTON_ACTION posts 252.
         */
        int id;

        AnalyticsEvent(int id) {
            this.id = id;
        }
    }
}
