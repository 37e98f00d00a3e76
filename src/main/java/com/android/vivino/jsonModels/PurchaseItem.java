/*
 * One order line: the vintage, how many units, the line total as a BigDecimal, and the price
 * listing the line came from.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.PriceBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a purchase order.
 */
public class PurchaseItem implements Serializable {
    public VintageBackend vintage;
    public Integer unit_count;
    public BigDecimal total_amount;
    public PriceListing price_listing;

    public static class PriceListing implements Serializable {
        /**
         * Private with only a getter, so code outside reads the price but does not set it.
         */
        private PriceBackend price;

        public PriceBackend getPrice() {
            return price;
        }
    }
}
