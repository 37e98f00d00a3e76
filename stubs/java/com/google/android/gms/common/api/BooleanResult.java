/*
 * Stand-in for Google Play services' BooleanResult, written from its callers (the answer of the
 * wallet's ready-to-pay check in the checkout screens).
 */
package com.google.android.gms.common.api;

public class BooleanResult implements Result {

    private final Status status;
    private final boolean value;

    public BooleanResult(Status status, boolean value) {
        this.status = status;
        this.value = value;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean getValue() {
        return value;
    }
}
