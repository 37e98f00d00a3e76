/*
 * Stand-in for SearchItem of the lapism SearchView library (not served by any registry), written
 * from its callers WineryAutocompleteAdapter and ChangeWineryActivity: one suggestion row, an icon
 * and a text.
 */
package com.lapism.searchview;

public class SearchItem {

    private final int icon;
    private final CharSequence text;

    public SearchItem(int icon, CharSequence text) {
        this.icon = icon;
        this.text = text;
    }

    /** Drawable resource of the row's icon. */
    public int getIcon() {
        return icon;
    }

    public CharSequence getText() {
        return text;
    }
}
