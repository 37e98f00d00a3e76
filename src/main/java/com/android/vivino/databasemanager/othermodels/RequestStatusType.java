package com.android.vivino.databasemanager.othermodels;

/**
 * Friend request state, stored by name (see RequestStatusTypeConverter).
 */
public enum RequestStatusType {
}
