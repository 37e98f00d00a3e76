package com.android.vivino.views;

import android.view.View;

/**
 * Fades views in and out.
 */
public final class AnimationUtils {

    private AnimationUtils() {
    }

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void showView(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setListener(null);
    }

    /**
     * Fades the view out, then removes it from the layout and restores its opacity.
     */
    public static void hideView(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setListener(null).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }
}
