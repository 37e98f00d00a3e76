package com.android.vivino.jsonModels;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.restmanager.vivinomodels.CountryBackend;

/**
 * Stores countries received from the server.
 */
public final class CountryHelper {

    private CountryHelper() {
    }

    /** Stores the country, replacing the row with the same code. */
    public static void saveCountry(CountryBackend country) {
        SoltatorDbHelper.countryDao.insertOrReplace(country);
    }
}
