/*
 * Passes its three constructors' arguments straight to TextView and adds nothing else, so it
 * behaves as a plain TextView.
 */
package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view whose text may carry spans (styled parts). */
public class SpannableTextView extends TextView {

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
