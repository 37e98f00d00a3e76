/*
 * Carries one boolean flag, wishlisted, which the constructor sets.
 */
package com.android.vivino.requestbodies;

public class WishlistUserVintageBody {

    public boolean wishlisted;

    public WishlistUserVintageBody(boolean wishlisted) {
        this.wishlisted = wishlisted;
    }
}
