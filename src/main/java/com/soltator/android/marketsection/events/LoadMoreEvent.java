package com.soltator.android.marketsection.events;

/**
 * Posted on the EventBus when a horizontal wine list of the market settles at its end: first with
 * false, then, when it settles there again, with true.
 */
public class LoadMoreEvent {
    public final boolean again;

    public LoadMoreEvent(boolean again) {
        this.again = again;
    }
}
