package com.soltator.android.wineexplorer.tree;

/**
 * Asks the more-filters screen to derive the panel's wine types again from the selected styles.
 */
public final class FiltersChangedEvent {
}
