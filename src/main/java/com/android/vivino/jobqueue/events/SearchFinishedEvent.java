package com.android.vivino.jobqueue.events;

/**
 * Posted when an explore search ended without enough results for the requesting class.
 */
public final class SearchFinishedEvent {

    public final Class resultClass;

    public SearchFinishedEvent(Class resultClass) {
        this.resultClass = resultClass;
    }
}
