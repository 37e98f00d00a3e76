package com.android.vivino.databasemanager.othermodels;

/**
 * Type of the object of an activity feed item, read by Gson from its name.
 */
public enum ActivityObjectType {
    user_vintage
}
