/*
 * A placed order as a flat serializable record: id, status, creation, shipping and delivery dates,
 * merchant, shipping and billing details, item lines, and money sums in one currency.
 */
package com.android.vivino.jsonModels;

import com.android.vivino.restmanager.vivinomodels.MerchantBackend;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;

public class PurchaseOrder implements Serializable {
    public String id;
    public Status status;
    public Date created_at;
    public Date shipped_at;
    public Date delivered_at;
    public MerchantBackend merchant;
    public Shipping shipping;
    public Billing billing;
    public ArrayList<PurchaseItem> items;
    public Currency currency_code;
    public BigDecimal items_total_sum;
    public BigDecimal items_shipping_sum;
    public BigDecimal items_tax_sum;
    /**
     * The two tax flags are primitives, so they read false whenever no value was ever set.
     */
    public boolean items_tax_included;
    public BigDecimal shipping_tax;
    public boolean shipping_tax_included;
    public BigDecimal coupon_discount_sum;
    public BigDecimal coupon_discount_tax;
    public BigDecimal order_discount;
}
