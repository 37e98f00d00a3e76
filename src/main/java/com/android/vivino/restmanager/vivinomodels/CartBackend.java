package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.jsonModels.Coupon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;

/**
 * Serializable cart: amounts as BigDecimal with their currency, the merchant, the shipping
 * location, a coupon, validity messages and a list of items. The list starts empty, and the
 * helpers below scan each item's valid flag.
 */
public class CartBackend implements Serializable {

    public String shipping_message;
    public String invalid_code;
    public String invalid_message;

    public long id;
    public String user_key;
    public long merchant_id;
    public boolean valid;
    public Coupon coupon_discount;
    public BigDecimal subtotal_amount;
    public BigDecimal tax_amount;
    public BigDecimal shipping_amount;
    public BigDecimal total_amount;
    public Currency currency;
    public Date created_at;
    public Date updated_at;
    public MerchantBackend merchant;
    public String shipping_country;
    public String shipping_state;
    public Integer total_bottle_count;
    public ArrayList<CartItemBackend> items = new ArrayList<>();

    /**
     * Returns 0 for a null or empty list. For items flagged valid, invalid, invalid, it returns 2.
     */
    public int getInvalidItemsCount() {
        int count = 0;
        if (this.items != null && !this.items.isEmpty()) {
            for (CartItemBackend item : this.items) {
                if (!item.valid) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Stops at the first valid item. It returns false for a null or empty list, or when every item
     * is invalid.
     */
    public boolean hasAtLeastOneValidItem() {
        if (this.items != null && !this.items.isEmpty()) {
            for (CartItemBackend item : this.items) {
                if (item.valid)
                    return true;
            }
        }
        return false;
    }
}
