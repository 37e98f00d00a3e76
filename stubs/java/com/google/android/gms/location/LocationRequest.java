/*
 * Stand-in for Google Play services' LocationRequest, written from its caller ShippingActivity.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    private int priority = 102;
    private int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Accepts counts of zero or less, which Play services rejects.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
