/*
 * Callback contract reporting visibility changes, with a scheme value, and close events.
 */
package com.helpshift.support.callbacks;

public interface VisibilityCallbacks {
    public void onVisibilityChanged(boolean isVisible, int visibilityScheme);
    public void onClose();
}
