package com.android.vivino.databasemanager.othermodels;

/**
 * Upload state of a label scan, stored by name (see UploadStatusConverter).
 */
public enum UploadStatus {
}
