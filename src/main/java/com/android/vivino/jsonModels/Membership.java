/*
 * Three membership levels; reordering the constants changes their ordinal values.
 */
package com.android.vivino.jsonModels;

public enum Membership {
    FREE,
    PRO,
    PREMIUM
}
