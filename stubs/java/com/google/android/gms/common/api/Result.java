/*
 * Stand-in for Google Play services' Result, written from its callers (the checkout screens'
 * ResultCallbacks).
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
