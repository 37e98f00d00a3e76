/*
 * Keeps the running application in the static core field and registers it on the default EventBus.
 * The static getters for context, preferences and messages therefore depend on onCreate having
 * run; before that, core is null. All tracking goes to one shared Analytics instance. The
 * trackEvent, trackAction and logEvent methods call it directly, while postEvent goes through the
 * bus and reaches it in onEvent(AnalyticsEvent).
 */
package com.soltator.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.soltator.Analytics;
import com.android.vivino.jobqueue.events.AnalyticsEvent;
import com.android.vivino.jobqueue.events.AnalyticsEventJob;
import com.android.vivino.jobqueue.events.AnalyticsTrackingEvent;
import com.android.vivino.jobqueue.events.NoticeEvent;
import com.soltator.android.experiments.Experiment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import de.greenrobot.event.EventBus;
import soltator.web.app.R;

/**
 * The application core: analytics, experiments, preferences and user messages. It receives the
 * analytics and notice events that the app posts on the EventBus.
 */
public class CoreApplication extends Application {

    private static CoreApplication core;
    private static final Analytics analytics = new Analytics();

    @Override
    public void onCreate() {
        super.onCreate();
        core = this;
        // Registration is what makes the bus call the onEvent methods below. Under EventBus's
        // naming, onEvent runs on the posting thread and onEventMainThread runs on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    public static Context getContext() {
        return core;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(core);
    }

    public static void showMessage(String message) {
        Toast.makeText(core, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoNetworkMessage(Activity activity) {
        Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
    }

    public void trackEvent(int code) {
        analytics.trackEvent(code);
    }

    public void trackEvent(int code, Serializable... params) {
        analytics.trackEvent(code, params);
    }

    public void trackEvent(String eventName, Serializable[] params) {
        analytics.trackEvent(eventName, params);
    }

    public void trackEvent(String eventName, Map<String, Object> properties) {
        analytics.trackEvent(eventName, properties);
    }

    public void trackAction(int code) {
        analytics.trackEvent(code);
    }

    public void logEvent(int code, Object... keysAndValues) {
        // The code becomes the event name, so 42 becomes "42". Each value must be Serializable, or
        // the copy into a Serializable[] throws ArrayStoreException.
        analytics.trackEvent(String.valueOf(code), Arrays.copyOf(keysAndValues, keysAndValues.length, Serializable[].class));
    }

    /** Posts the event; the subscriber below hands it to analytics. */
    public void postEvent(int code, Serializable... params) {
        // Delivery is on the posting thread, so analytics is called from the caller's thread.
        EventBus.getDefault().post(new AnalyticsEvent(code, params));
    }

    public int getExperimentValue(Experiment experiment, int defaultValue) {
        // The experiment's value is used only when it is an Integer. A Long such as 2L, or null,
        // gives defaultValue.
        return experiment.value instanceof Integer ? (Integer) experiment.value : defaultValue;
    }

    public int getVariant(Experiment experiment, int defaultValue) {
        return getExperimentValue(experiment, defaultValue);
    }

    public void onEvent(AnalyticsEvent event) {
        analytics.trackEvent(event.code, event.params);
    }

    public void onEvent(AnalyticsTrackingEvent event) {
        analytics.trackEvent(event.id, event.objects);
    }

    public void onEvent(AnalyticsEventJob event) {
        analytics.trackEvent(event.eventName);
    }

    public void onEventMainThread(NoticeEvent event) {
        // With title "Cart" and message "Saved", the toast reads "Cart: Saved". With a null title,
        // it shows the message alone.
        showMessage(event.title == null ? event.message : event.title + ": " + event.message);
    }
}
