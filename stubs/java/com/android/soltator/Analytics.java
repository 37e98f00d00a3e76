package com.android.soltator;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics service that the app reports to: it receives the tracked
 * events and keeps them, in this process, in {@link #received} and in the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /** Attributes that screens add to the next event they report. */
    public static final Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public void trackEvent(int code) {
        trackEvent(String.valueOf(code), new Serializable[0]);
    }

    public void trackEvent(int code, Serializable... params) {
        trackEvent(String.valueOf(code), params);
    }

    public void trackEvent(String name, Serializable... params) {
        record(name + " " + Arrays.toString(params));
    }

    public void trackEvent(String name, Map<String, Object> properties) {
        record(name + " " + properties);
    }

    private void record(String event) {
        received.add(event);
        Log.i(TAG, event);
    }
}
