/*
 * Wraps a single Place in the field place, which the only constructor sets.
 */
package com.android.vivino.requestbodies;

import com.android.vivino.databasemanager.vivinomodels.Place;

public class LocationUserVintageBody {

    public Place place;

    public LocationUserVintageBody(Place place) {
        this.place = place;
    }
}
