/*
 * An empty class with no fields or methods, so it carries no data.
 */
package com.android.vivino.restmanager.vivinomodels;

public class StyleMedianPriceBackend {
}
