package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.jsonModels.CheckoutPrice;

import java.util.List;

/**
 * One vintage of a merchant explore answer with its prices.
 */
public class RecordBackend {
    public VintageBackend vintage;
    public List<CheckoutPrice> prices;
}
