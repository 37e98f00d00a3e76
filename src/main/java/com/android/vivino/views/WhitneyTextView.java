package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view in its house font (here the platform's sans-serif).
 */
public class WhitneyTextView extends TextView {

    public WhitneyTextView(Context context) {
        super(context);
    }

    public WhitneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhitneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
