package com.helpshift.support.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Helpshift SDK's rounded image view (here not rounded): shows the image file at a path,
 * or nothing.
 */
public class HSRoundedImageView extends ImageView {

    public HSRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String path) {
        if (path == null) {
            setImageDrawable(null);
        } else {
            setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
