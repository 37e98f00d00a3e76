package com.android.vivino.jsonModels;

import java.io.Serializable;

/**
 * The answer of checkoutCart: the placed order's id, where it goes and its sums.
 */
public class PurchaseOrderFull implements Serializable {
    public String id;
    public Shipping shipping;
    public double items_tax_sum;
    public boolean items_tax_included;
    public double shipping_tax;
    public double coupon_discount_sum;
    public double coupon_discount_tax;
}
