package com.android.vivino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** A star rating that only shows a value; the user cannot change it. */
public class IndicatorRatingBar extends RatingBar {

    public IndicatorRatingBar(Context context) {
        super(context);
        setIsIndicator(true);
    }

    public IndicatorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsIndicator(true);
    }

    public IndicatorRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIsIndicator(true);
    }
}
