package com.android.vivino.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.soltator.android.views.R;

import java.util.Locale;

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

    /** A small flag-shaped patch for a country code; each country gets its own colour. */
    public static Drawable getCountryFlagDrawable(Context context, String countryCode) {
        GradientDrawable flag = new GradientDrawable();
        flag.setShape(GradientDrawable.RECTANGLE);
        float density = context.getResources().getDisplayMetrics().density;
        flag.setSize((int) (24 * density), (int) (16 * density));
        String code = countryCode == null ? "" : countryCode.toLowerCase(Locale.ENGLISH);
        flag.setColor(0xFF000000 | ((code.hashCode() * 40503) & 0xFFFFFF));
        return flag;
    }

    /** Opens the picture at the url full screen in the viewer that the system offers for images. */
    public static void startShowImageActivity(Activity activity, String imageUrl, View sharedView) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(imageUrl), "image/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
