/*
 * A promotional price and a retail price, both floats, with their currency.
 */
package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.util.Currency;

public class PromoPrice implements Serializable {
    public float price;
    public float retail_price;
    public Currency currency_code;
}
