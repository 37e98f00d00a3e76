/*
 * Stand-in for Google Play services' ResultCallback, written from its callers (the checkout screens'
 * ready-to-pay checks).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
