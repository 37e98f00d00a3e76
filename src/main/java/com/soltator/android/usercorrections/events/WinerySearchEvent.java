package com.soltator.android.usercorrections.events;

/**
 * Posted when the wine search text is submitted; the winery tab searches with it.
 */
public class WinerySearchEvent {
    public final String text;

    public WinerySearchEvent(String text) {
        this.text = text;
    }
}
