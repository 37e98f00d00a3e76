package com.soltator.android.usercorrections;

import com.android.vivino.MainApplication;

import java.io.Serializable;

/**
 * Reports the wine correction screens' events to the app's analytics, each under its own name,
 * with its properties as alternating names and values.
 */
public final class CorrectionsAnalytics {

    public enum Event {
        WINE_EDIT_CONFIRMATION_SHOW,
        WINE_EDIT_CONFIRMATION_CONFIRM,
        WINE_EDIT_CONFIRMATION_CANCEL,
        WINE_EDIT_CHANGE_WINERY,
        WINE_EDIT_WINERY_SHOW,
        WINE_EDIT_SEARCH
    }

    public enum EditAction {
        WINE_EDIT_CHOSEN_WINE
    }

    private CorrectionsAnalytics() {
    }

    public static void track(Event event, Serializable... properties) {
        MainApplication.getAnalytics().trackEvent(event.name(), properties);
    }

    public static void track(EditAction action, Serializable... properties) {
        MainApplication.getAnalytics().trackEvent(action.name(), properties);
    }
}
