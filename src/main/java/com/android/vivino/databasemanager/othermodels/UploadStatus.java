package com.android.vivino.databasemanager.othermodels;

/**
 * Upload state of a label scan, stored by name (see UploadStatusConverter): Pending until its
 * photo reaches the server, then Uploaded, or Failed when the server refused it or the retries ran
 * out.
 */
public enum UploadStatus {
    Pending,
    Uploaded,
    Failed
}
