package com.helpshift.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.helpshift.R;

/**
 * Stand-in for the Helpshift SDK's customer satisfaction view: a rating, an optional feedback text
 * and a submit button that hands both to its RatingListener.
 */
public class CSATView extends LinearLayout {

    public interface RatingListener {
        void onCsatSubmitted(int rating, String feedback);
    }

    private RatingListener ratingListener;

    public CSATView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.hs__csat_view, this, true);
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.csat_rating_bar);
        final EditText feedback = (EditText) findViewById(R.id.csat_feedback);
        findViewById(R.id.csat_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingListener != null) {
                    ratingListener.onCsatSubmitted(Math.round(ratingBar.getRating()), feedback.getText().toString());
                }
            }
        });
    }

    public void setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }
}
