/*
 * Wraps one Price in the public field price, which the constructor sets.
 */
package com.android.vivino.requestbodies;

public class AddPriceUserVintageBody {

    public Price price;

    public AddPriceUserVintageBody(Price price) {
        this.price = price;
    }
}
