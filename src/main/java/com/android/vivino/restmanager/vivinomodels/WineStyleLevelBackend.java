/*
 * A WineStyleLevel with a Thresholds holder whose only value is a ratings count.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.WineStyleLevel;

public class WineStyleLevelBackend extends WineStyleLevel {
    public Thresholds thresholds;

    public static class Thresholds {
        public int ratings_count;
    }
}
