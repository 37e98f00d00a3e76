package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * The price of a bottle count at one price listing (id is the listing's id).
 */
public class VCPriceCalculation implements Serializable {
    public long id;
    public int quantity;
    public float price;
    public Float price_per_liter;
    public Currency currency;
    public BigDecimal subtotal_amount;
    public BigDecimal shipping_amount;
    public String promo_message;
    public String shipping_message;
    public int minimum_bottle_count;
    public int increment;
    public long bottle_type_id;
    public List<CheckoutPrice> other_sizes;
}
