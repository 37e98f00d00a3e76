package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.util.Currency;

/**
 * One price listing of a merchant for a vintage.
 */
public class CheckoutPrice implements Serializable {
    public long id;
    public float amount;
    public Float discount_from_price;
    public Currency currency;
    public long bottle_type_id;
    public String url;
}
