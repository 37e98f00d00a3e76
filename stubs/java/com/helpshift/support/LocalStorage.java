package com.helpshift.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Helpshift SDK's local storage: its own SharedPreferences file. The last crash
 * report time is kept under the key that LifecycleSessionTracker reads.
 */
public final class LocalStorage {

    static final String PREFERENCES_NAME = "HSLocalStorage";

    public final SharedPreferences preferences;

    LocalStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setLastErrorReportedTime(long time) {
        preferences.edit().putLong("lastErrorReportedTime", time).apply();
    }

    public String getValue(String key) {
        return preferences.getString(key, null);
    }
}
