package com.helpshift.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the Helpshift SDK's shared patterns: the URL pattern, compiled by its first user.
 */
public final class PatternUtil {

    public static Pattern urlPattern;

    private PatternUtil() {
    }
}
