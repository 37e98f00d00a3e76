/*
 * A subclass of Price that adds no fields or methods.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Price;

public class PriceBackend extends Price {
}
