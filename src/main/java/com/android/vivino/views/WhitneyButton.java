package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button in the app's text style (the platform's typeface stands for the Whitney font). */
public class WhitneyButton extends Button {

    public WhitneyButton(Context context) {
        super(context);
    }

    public WhitneyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhitneyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
