package com.android.vivino.views;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text formatting helpers shared by the screens.
 */
public class TextUtils {

    private TextUtils() {
    }

    /** The day of the date, e.g. "Mar 4, 2025" in English. */
    public static String getTime(Date date, Locale locale, Context context) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
    }
}
