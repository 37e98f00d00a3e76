/*
 * Maps a MatchStatus to its constant name, e.g. "Offline", and back; null stays null both ways.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.MatchStatus;

public final class MatchStatusConverter {
    public static MatchStatus fromName(String name) {
        // Unknown or miscased names throw IllegalArgumentException.
        return name != null ? MatchStatus.valueOf(name) : null;
    }

    public static String toName(MatchStatus status) {
        return status != null ? status.name() : null;
    }
}
