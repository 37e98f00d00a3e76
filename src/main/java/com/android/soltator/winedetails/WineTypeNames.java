/*
 * Turns a WineType into its localized label by reading the matching string resource from the given
 * Context, falling back to the unknown label.
 */
package com.android.soltator.winedetails;

import android.content.Context;

import com.android.vivino.databasemanager.othermodels.WineType;
import com.soltator.android.usercorrections.R;

/**
 * Display names of the wine types.
 */
public final class WineTypeNames {

    private WineTypeNames() {
    }

    public static String getWineTypeLabel(WineType type, Context context) {
        // This check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (type == null) {
            return context.getString(R.string.corrections_wine_type_unknown);
        }
        switch (type) {
            case RED:
                return context.getString(R.string.corrections_wine_type_red);
            case WHITE:
                return context.getString(R.string.corrections_wine_type_white);
            case SPARKLING:
                return context.getString(R.string.corrections_wine_type_sparkling);
            case ROSE:
                return context.getString(R.string.corrections_wine_type_rose);
            case DESSERT:
                return context.getString(R.string.corrections_wine_type_dessert);
            case PORT:
                return context.getString(R.string.corrections_wine_type_port);
            // Any enum constant without its own case gets the unknown label instead of failing.
            default:
                return context.getString(R.string.corrections_wine_type_unknown);
        }
    }
}
