package com.android.vivino.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.soltator.android.views.R;

/**
 * View helpers shared by the screens.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Gives the activity's action bar title the house typeface. */
    public static void setActionBarTypeface(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        View bar = decor.findViewById(R.id.action_bar);
        if (bar instanceof Toolbar) {
            setActionBarTypeface(activity, (Toolbar) bar);
        }
    }

    /** Gives the toolbar's title the house typeface. */
    public static void setActionBarTypeface(Activity activity, Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }
        }
    }
}
