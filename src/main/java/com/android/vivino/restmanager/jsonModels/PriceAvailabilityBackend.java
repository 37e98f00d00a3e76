/*
 * Serializable holder of price figures for one vintage: the retail count, minimum and median, the
 * vc-prefixed minimum, preferred and discounted-from prices, the user median, and a currency.
 */
package com.android.vivino.restmanager.jsonModels;

import java.io.Serializable;
import java.util.Currency;

public class PriceAvailabilityBackend implements Serializable {
    public MyVintage vintage;

    public int retail_prices_count;
    public float retail_prices_minimum;
    public float retail_prices_median;

    public float retail_vc_prices_discounted_from_price;
    public float retail_vc_prices_minimum;
    public float retail_vc_prices_preferred;

    public float user_prices_median;

    public Currency currency;

    // Structures

    public static class MyVintage implements Serializable {
        public long id;
        public String year;
    }
}
