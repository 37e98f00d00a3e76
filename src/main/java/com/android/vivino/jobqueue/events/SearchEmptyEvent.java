package com.android.vivino.jobqueue.events;

/**
 * Posted when an explore search found too few vintages.
 */
public final class SearchEmptyEvent {
}
