/*
 * Stores an UploadStatus as its constant name and restores it with valueOf; null stays null, and
 * an unknown name throws.
 */
package com.android.vivino.databasemanager.converters;

import com.android.vivino.databasemanager.othermodels.UploadStatus;

public final class UploadStatusConverter {
    public static UploadStatus fromName(String name) {
        return name != null ? UploadStatus.valueOf(name) : null;
    }

    public static String toName(UploadStatus status) {
        return status != null ? status.name() : null;
    }
}
