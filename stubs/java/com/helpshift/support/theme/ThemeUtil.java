package com.helpshift.support.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ProgressBar;

import com.helpshift.R;

/**
 * Stand-in for the Helpshift SDK's theme helper: tints the chat drawables with the app's colours.
 */
public final class ThemeUtil {

    private ThemeUtil() {
    }

    public static void tintAdminMessageBackground(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs__admin_chat_bubble);
    }

    public static void tintWithAccentColor(Context context, Drawable drawable) {
        tint(context, drawable, R.color.accent);
    }

    public static void tintProgressContainerBackground(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs__progress_container);
    }

    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        tint(context, progressBar.getIndeterminateDrawable(), R.color.accent);
    }

    private static void tint(Context context, Drawable drawable, int colorRes) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(context, colorRes));
        }
    }
}
