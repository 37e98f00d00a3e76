/*
 * A Place subtype that adds no fields or methods of its own.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.vivinomodels.Place;

public class PlaceBackend extends Place {
}
