package com.soltator.android.usercorrections.events;

/**
 * Posted on every change of the wine search text; each search tab runs its search with it.
 */
public class SearchTextEvent {
    public final String text;

    public SearchTextEvent(String text) {
        this.text = text;
    }
}
