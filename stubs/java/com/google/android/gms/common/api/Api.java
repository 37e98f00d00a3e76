/*
 * Stand-in for Google Play services' Api, written from its callers (Wallet.API and
 * LocationServices.API added to a GoogleApiClient by the checkout screens).
 */
package com.google.android.gms.common.api;

/** An API a client can be built with; O is the type of its options. */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
