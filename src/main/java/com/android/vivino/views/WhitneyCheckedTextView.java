package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A checkable text view in the app's house font (here the platform's sans-serif).
 */
public class WhitneyCheckedTextView extends CheckedTextView {

    public WhitneyCheckedTextView(Context context) {
        super(context);
    }

    public WhitneyCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhitneyCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
