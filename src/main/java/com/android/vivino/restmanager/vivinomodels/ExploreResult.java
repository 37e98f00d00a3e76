/*
 * Holds the matched-record count, a list of vintages and a separate list of checkout prices that
 * starts empty.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.jsonModels.CheckoutPrice;

import java.util.ArrayList;
import java.util.List;

public class ExploreResult {
    public int records_matched;
    public List<VintageBackend> vintages;

    public ArrayList<CheckoutPrice> checkoutPrices = new ArrayList<>();
}
