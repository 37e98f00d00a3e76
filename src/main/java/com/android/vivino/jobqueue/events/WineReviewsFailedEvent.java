package com.android.vivino.jobqueue.events;

/**
 * Posted when the reviews of a wine could not be refreshed.
 */
public final class WineReviewsFailedEvent {
}
