package com.helpshift.support;

import android.app.Application;

/**
 * Stand-in for the Helpshift SDK's install step, as far as this app's copy of the SDK needs it:
 * it registers the session tracker with the Application. Installing twice registers it once.
 */
public final class SupportInstaller {

    private SupportInstaller() {
    }

    public static void install(Application application) {
        application.unregisterActivityLifecycleCallbacks(LifecycleSessionTracker.getInstance());
        application.registerActivityLifecycleCallbacks(LifecycleSessionTracker.getInstance());
    }
}
