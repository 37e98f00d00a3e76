/*
 * One cart line: id, a validity flag, the vintage and its checkout price, bottle type and count,
 * subtotal, promo message, and the seen image and seen vintage id.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.jsonModels.CheckoutPrice;

import java.io.Serializable;
import java.math.BigDecimal;

public class CartItemBackend implements Serializable {
    public long id;
    public boolean valid;
    public VintageBackend vintage;
    public CheckoutPrice price;
    public long bottle_type_id;
    public int bottle_count;
    public BigDecimal subtotal_amount;
    public String promo_message;
    public String seen_image;
    public Long seen_vintage_id;
}
