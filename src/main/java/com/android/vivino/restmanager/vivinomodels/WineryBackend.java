/*
 * A Winery subclass that adds no fields or methods.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Winery;

public class WineryBackend extends Winery {
}
