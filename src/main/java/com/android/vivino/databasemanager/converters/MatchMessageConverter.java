/*
 * Maps a MatchMessage to its constant name for storage and back; null stays null both ways.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.MatchMessage;

public final class MatchMessageConverter {
    public static MatchMessage fromName(String name) {
        // An unknown name throws IllegalArgumentException.
        return name != null ? MatchMessage.valueOf(name) : null;
    }

    public static String toName(MatchMessage status) {
        return status != null ? status.name() : null;
    }
}
