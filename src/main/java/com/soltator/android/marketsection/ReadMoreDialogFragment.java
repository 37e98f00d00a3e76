/*
 * Builds an alert dialog from arguments packed by one of two factories. createWithDate stores the
 * title, the text, an optional timestamp in milliseconds and the author's alias. createWithCountry
 * stores the title, the text, a country code and an optional user id. onCreateDialog reads the
 * same keys back, adds a byline when a date key is present, and sets an icon chosen by the
 * country.
 */
package com.soltator.android.marketsection;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.android.vivino.restmanager.vivinomodels.UserBackend;

import java.text.DateFormat;
import java.util.Date;

/**
 * The full text behind a band's "read more": an editorial list's description with its author and
 * date, or the promos curator's introduction with the curator's picture for the country.
 */
public class ReadMoreDialogFragment extends DialogFragment {

    /**
     * Keys shared by the factories and onCreateDialog; a value written under one key must be read
     * back under the same key.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_DATE = "date";
    private static final String ARG_AUTHOR = "author";
    private static final String ARG_COUNTRY = "country";
    private static final String ARG_USER_ID = "user_id";

    public static ReadMoreDialogFragment createWithDate(String title, String text, Date updatedAt, UserBackend author) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        // The date key is written only for a non-null date, and onCreateDialog tests for that key
        // to decide whether to add a byline.
        if (updatedAt != null) {
            args.putLong(ARG_DATE, updatedAt.getTime());
        }
        if (author != null) {
            args.putString(ARG_AUTHOR, author.getAlias());
        }
        ReadMoreDialogFragment fragment = new ReadMoreDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ReadMoreDialogFragment createWithCountry(String title, String text, String country, Long userId) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putString(ARG_COUNTRY, country);
        if (userId != null) {
            args.putLong(ARG_USER_ID, userId);
        }
        ReadMoreDialogFragment fragment = new ReadMoreDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String text = args.getString(ARG_TEXT);
        if (args.containsKey(ARG_DATE)) {
            // The medium style of the default locale formats the stored milliseconds as a date
            // without a time.
            String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(args.getLong(ARG_DATE)));
            // An empty or missing alias gives only the updated line; otherwise the author and the
            // date go into one string.
            String byline = TextUtils.isEmpty(args.getString(ARG_AUTHOR)) ? getString(R.string.updated_x, date)
                    : getString(R.string.by_x_updated_y, args.getString(ARG_AUTHOR), date);
            // A null text leaves the byline alone. Otherwise a blank line separates them: "Great
            // reds" becomes "Great reds", an empty line, then the byline.
            text = text == null ? byline : text + "\n\n" + byline;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null);
        // The drawable name is market_promos_ plus the country, so "us" looks up market_promos_us.
        // getIdentifier returns 0 when there is no such drawable, and the dialog then has no icon.
        if (args.getString(ARG_COUNTRY) != null) {
            int picture = getResources().getIdentifier("market_promos_" + args.getString(ARG_COUNTRY), "drawable", getActivity().getPackageName());
            if (picture != 0) {
                builder.setIcon(picture);
            }
        }
        return builder.create();
    }
}
