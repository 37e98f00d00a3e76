package com.helpshift.util;

/**
 * Stand-in for the Helpshift SDK's time helper: the device time moved by the server's offset.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long getAdjustedTimeInMillis(long serverTimeDelta) {
        return System.currentTimeMillis() + serverTimeDelta;
    }
}
