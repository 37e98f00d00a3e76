package com.android.vivino.databasemanager.othermodels;

/**
 * Verb of an activity feed item, read by Gson from its name.
 */
public enum ActivityVerb {
    reviewed
}
