package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The order being filled in through checkout, and the body of checkoutCart.
 */
public class PurchaseOrderBody implements Serializable {
    public Shipping shipping;
    public Payment payment;
    public String coupon_code;
    public Boolean allows_vintage_upgrade;
    public String shipping_instructions;
    public BigDecimal seen_total;
}
