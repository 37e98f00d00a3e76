package com.android.vivino.databasemanager.othermodels;

/**
 * Stored by name (see SubscriptionNameConverter); a missing name reads back as FREE.
 */
public enum SubscriptionName {
    Pro,
    Premium,
    Premium_Trial,
    FREE
}
