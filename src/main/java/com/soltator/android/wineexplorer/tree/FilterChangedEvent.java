package com.soltator.android.wineexplorer.tree;

/**
 * Posted when the user changed a filter of the panel (a wine type toggle, or a slider let go).
 */
public final class FilterChangedEvent {
}
