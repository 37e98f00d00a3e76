/*
 * Converts a Uri to its string and back; a parse that throws IllegalArgumentException is swallowed
 * and yields null, and a null Uri gives null.
 */
package com.android.vivino.databasemanager.converters;

import android.net.Uri;

public final class UriConverter {
    public static Uri parseUri(String uriString) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriString);
        } catch (IllegalArgumentException e) {
        }
        return uri;
    }

    public static String uriToString(Uri uri) {
        return uri != null ? uri.toString() : null;
    }
}
