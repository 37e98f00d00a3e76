package com.android.vivino.jobqueue.events;

/**
 * Holding a string.
 *
 */
public final class TextHolder {

    /** saved string */
    public final String text;

    /**
     * The string is stored as given; null is accepted.
     */
    public TextHolder(String text) {
        this.text = text;
    }
}
