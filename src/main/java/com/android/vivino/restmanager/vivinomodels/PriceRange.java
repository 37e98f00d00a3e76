package com.android.vivino.restmanager.vivinomodels;

import java.util.Currency;

/**
 * The explorer's price range in the user's currency: the whole range and the default selection.
 */
public class PriceRange {
    public Currency currency;
    public Range price_range;
    public Range defaults;
}
