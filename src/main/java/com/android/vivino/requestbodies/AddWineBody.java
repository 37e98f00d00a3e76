/*
 * Bundles a place, a label id, a price and a personal note, all given to the one constructor; each
 * is a reference type, so any of them may be null.
 */
package com.android.vivino.requestbodies;

import com.android.vivino.databasemanager.vivinomodels.Place;

public class AddWineBody {

    public Place place;
    public Long label_id;
    public Price price;
    public String personal_note;

    public AddWineBody(Place place, Long label_id, Price price, String personal_note) {
        this.place = place;
        this.label_id = label_id;
        this.price = price;
        this.personal_note = personal_note;
    }
}
