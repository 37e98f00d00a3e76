package com.android.vivino.databasemanager.othermodels;

/**
 * Match state of a label scan, stored by name (see MatchStatusConverter). Offline marks a scan
 * that has not reached the server yet.
 */
public enum MatchStatus {
    Offline,
    Matched
}
