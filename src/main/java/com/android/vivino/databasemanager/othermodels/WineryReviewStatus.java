package com.android.vivino.databasemanager.othermodels;

/**
 * Review state of a winery, stored by name (see WineryReviewStatusConverter); a missing name
 * reads back as None.
 */
public enum WineryReviewStatus {
    None,
    Completed
}
