package com.android.soltator.camera;

/**
 * What the label camera captures: one label, a restaurant's wine list, or several labels to
 * compare.
 */
public enum CaptureMode {
    SINGLE,
    WINE_LIST,
    QUICK_COMPARE
}
