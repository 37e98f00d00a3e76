/*
 * Sends wine explorer events to the app-wide analytics tracker, each under its enum constant's
 * name. The short track overload sends only the name. The long one flattens the current filter set
 * into alternating key and value pairs, turning each list into a comma-separated string.
 */
package com.soltator.android.wineexplorer;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.WineType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports the wine explorer's events to the app's analytics, each under its own name.
 */
public final class ExplorerAnalytics {

    /**
     * name() is sent as it is, so renaming a constant changes the event name that analytics
     * receives.
     */
    public enum ExplorerEvent {
        FULL_FILTERS_LIST_SCREEN_SHOW,
        EXPLORE_BUTTON_FIND_WINES,
        FULL_FILTERS_LIST_BUTTON_CANCEL,
        FULL_FILTERS_LIST_BUTTON_RESET
    }

    private ExplorerAnalytics() {
    }

    public static void track(ExplorerEvent event) {
        MainApplication.getAnalytics().trackEvent(event.name());
    }

    public static void track(ExplorerEvent event, ArrayList<WineType> wineTypes, float minPrice, float maxPrice,
            float minRating, ArrayList<Long> styleIds, ArrayList<Long> grapeIds, ArrayList<String> countryCodes,
            ArrayList<Long> foodIds, ArrayList<Integer> years) {
        // Wine types are joined by number() rather than by toString(); two types with numbers 1
        // and 2 give "1,2".
        StringBuilder types = new StringBuilder();
        if (wineTypes != null) {
            for (WineType type : wineTypes) {
                if (types.length() > 0) {
                    types.append(',');
                }
                types.append(type.number());
            }
        }
        // Keys and values alternate in one array, so each key must stay directly before its value.
        MainApplication.getAnalytics().trackEvent(event.name(), new Serializable[]{
                "Wine types", types.toString(),
                "Price min", minPrice,
                "Price max", maxPrice,
                "Min rating", minRating,
                "Styles", joinIds(styleIds),
                "Grapes", joinIds(grapeIds),
                "Countries", join(countryCodes),
                "Foods", joinIds(foodIds),
                "Years", join(years)});
    }

    /** "1,2,3" for the ids 1, 2 and 3; "" for none. */
    public static String joinIds(List<Long> ids) {
        return join(ids);
    }

    private static String join(List<?> values) {
        StringBuilder builder = new StringBuilder();
        // A null list gives "" just as an empty one does, so the tracker never gets null for a
        // list filter.
        if (values != null) {
            for (Object value : values) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                // append(Object) goes through String.valueOf, so a null element is written as
                // "null".
                builder.append(value);
            }
        }
        return builder.toString();
    }
}
