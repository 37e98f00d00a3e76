package com.android.soltator.winedetails.data;

/**
 * Posted when the reference data (countries, styles, grapes, foods, volumes) has been refreshed,
 * so wine details showing it can be redrawn.
 */
public final class WineDetailsRefreshEvent {
}
