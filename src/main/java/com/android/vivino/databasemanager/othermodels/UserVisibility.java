package com.android.vivino.databasemanager.othermodels;

/**
 * Activity visibility of a user, stored by name (see UserVisibilityConverter); the preferences
 * keep its ordinal.
 */
public enum UserVisibility {
    none
}
