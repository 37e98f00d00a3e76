package com.android.vivino.jsonModels;

/**
 * How a photo taken by the label camera is kept: LISTED for single captures, PERSISTED otherwise.
 */
public enum Mode {
    LISTED,
    PERSISTED
}
