/*
 * A Country subtype that declares nothing of its own.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Country;

public class CountryBackend extends Country {
}
