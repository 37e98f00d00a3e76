/*
 * A pair of float bounds, minimum and maximum, both zero by default.
 */
package com.android.vivino.restmanager.vivinomodels;

public class Range {
    public float minimum;
    public float maximum;
}
