/*
 * Callback contract for refresh, item or text selection, dismissal and URL clicks.
 */
package com.helpshift.support.callbacks;

public interface RefreshCallbacks {
    void onRefresh();
    void onItemSelected(int position);
    void onTextSelected(String titleStr);
    void onDismiss();
    void onUrlClicked(String url);
}
