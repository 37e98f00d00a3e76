/*
 * Stores a WineryReviewStatus by constant name; null maps to None in both directions, and an
 * unknown name makes valueOf throw.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.WineryReviewStatus;

public final class WineryReviewStatusConverter {
    public static WineryReviewStatus fromName(String name) {
        return name != null ? WineryReviewStatus.valueOf(name) : WineryReviewStatus.None;
    }

    public static String toName(WineryReviewStatus status) {
        return status != null ? status.name() : WineryReviewStatus.None.name();
    }
}
