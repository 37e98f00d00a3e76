package com.android.vivino.jsonModels;

/**
 * The state of a purchase order.
 */
public enum Status {
    pending,
    confirmed,
    shipped,
    delivered,
    canceled
}
