package com.android.soltator.camera;

import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.app.Fragment;

/**
 * What the camera draws over its preview with: the fragment that holds the preview and the paint
 * of the focus brackets.
 */
public final class GuideOverlay {

    final Fragment fragment;
    final Paint paint = new Paint();

    public GuideOverlay(Fragment fragment) {
        this.fragment = fragment;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2 * Resources.getSystem().getDisplayMetrics().density);
    }
}
