/*
 * A coupon code with subtotal and shipping amounts kept as exact BigDecimal values.
 */
package com.android.vivino.jsonModels;

import java.io.Serializable;
import java.math.BigDecimal;

public class Coupon implements Serializable {
    public String code;
    public BigDecimal subtotal_amount;
    public BigDecimal shipping_amount;
}
