/*
 * Presents a placed PurchaseOrder as summary data, so CartSummaryPresenter can show it in the same
 * summary block as a cart. Null money fields count as zero in the sums built here, while some
 * getters pass order fields through as they are, nulls included. Every order and item counts as
 * valid. There is no shipping message and no shipping coupon, and the merchant shipping note never
 * shows.
 */
package com.android.vivino.cart;

import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import java.math.BigDecimal;
import java.util.Currency;

public final class PurchaseOrderSummaryData implements CartNavigator.CartSummaryPresenter.SummaryData
{
    final PurchaseOrder order;
    final CartNavigator.CartSummaryPresenter presenter;

    public PurchaseOrderSummaryData( CartNavigator.CartSummaryPresenter presenter, final PurchaseOrder order )
    {
        this.presenter = presenter;
        this.order = order;
    }

    @Override
    public String getShippingMessage()
    {
        return null;
    }

    @Override
    public String getShippingCountry()
    {
        if( order.shipping != null && order.shipping.address != null )
        {
            return order.shipping.address.country;
        }
        else
        {
            return null;
        }
    }

    @Override
    public BigDecimal getShippingAmount()
    {
        // With shipping tax included, the shown shipping adds the shipping tax, each null part
        // counting as zero: shipping sum 10 and tax 1.5 give 11.5. Otherwise the sum is returned
        // as it is, possibly null.
        if( order.shipping_tax_included )
        {
            BigDecimal a = order.items_shipping_sum == null ? BigDecimal.ZERO : order.items_shipping_sum;
            BigDecimal b = order.shipping_tax == null ? BigDecimal.ZERO : order.shipping_tax;

            return a.add( b );
        }
        else
        {
            return order.items_shipping_sum;
        }
    }

    @Override
    public boolean shouldShowMerchantShipping()
    {
        return false;
    }

    @Override
    public boolean hasItems()
    {
        return order.items != null && !order.items.isEmpty();
    }

    @Override
    public boolean isValid()
    {
        // Always true, so bindSummary never dashes the total or shows an invalid message for an
        // order.
        return true;
    }

    @Override
    public String getInvalidMessage()
    {
        return null;
    }

    @Override
    public Currency getCurrency()
    {
        return order.currency_code;
    }

    @Override
    public BigDecimal getTaxAmount()
    {
        // Items tax plus shipping tax minus coupon tax, with nulls as zero: 8 + 2 - 1 = 9.
        BigDecimal a = order.items_tax_sum == null ? BigDecimal.ZERO : order.items_tax_sum;
        BigDecimal b = order.shipping_tax == null ? BigDecimal.ZERO : order.shipping_tax;
        BigDecimal subtract = order.coupon_discount_tax == null ? BigDecimal.ZERO : order.coupon_discount_tax;

        return a.add( b ).subtract( subtract );
    }

    @Override
    public BigDecimal getTotalAmount()
    {
        return order.items_total_sum;
    }

    @Override
    public int getItemCount()
    {
        // Reads order.items directly; bindSummary calls this only after hasItems.
        return order.items.size();
    }

    @Override
    public boolean hasCoupon()
    {
        BigDecimal couponDiscountSum = order.coupon_discount_sum == null ? BigDecimal.ZERO : order.coupon_discount_sum;
        BigDecimal couponDiscountTax = order.coupon_discount_tax == null ? BigDecimal.ZERO : order.coupon_discount_tax;
        BigDecimal orderDiscount     = order.order_discount == null      ? BigDecimal.ZERO : order.order_discount;

        // True when any of the coupon sum, coupon tax or order discount is positive.
        return couponDiscountSum.doubleValue() > 0 || couponDiscountTax.doubleValue() > 0 || orderDiscount.doubleValue() > 0;
    }

    @Override
    public BigDecimal getCouponShippingAmount()
    {
        // Null means no shipping coupon, so bindSummary always goes to the amount coupon branch
        // for orders.
        return null;
    }

    @Override
    public BigDecimal getCouponAmount()
    {
        // Example: with tax included, coupon sum 5, coupon tax 1 and order discount 2 give 8;
        // without tax included they give 7.
        BigDecimal discountSum = order.items_tax_included
                ? (order.coupon_discount_sum == null ? BigDecimal.ZERO : order.coupon_discount_sum).add( order.coupon_discount_tax == null ? BigDecimal.ZERO : order.coupon_discount_tax )
                : (order.coupon_discount_sum == null ? BigDecimal.ZERO : order.coupon_discount_sum);

        discountSum = discountSum.add( order.order_discount == null ? BigDecimal.ZERO : order.order_discount );

        return discountSum;
    }

    @Override
    public CartNavigator.CartSummaryPresenter.SummaryItem getItem( int position )
    {
        final PurchaseItem item = order.items.get( position );

        return new CartNavigator.CartSummaryPresenter.SummaryItem()
        {
            @Override
            public boolean isValid()
            {
                return true;
            }

            @Override
            public int getBottleCount()
            {
                // Counts bottles, not units. 2 units of a listing with a bottle quantity of 6 give
                // 12, and without a listing price each unit counts as one bottle.
                return item.unit_count * (item.price_listing != null && item.price_listing.getPrice() != null ? item.price_listing.getPrice().getBottle_quantity() : 1);
            }

            @Override
            public VintageBackend getVintage()
            {
                return item.vintage;
            }

            @Override
            public BigDecimal getSubtotal()
            {
                return item.total_amount;
            }

            @Override
            public Currency getCurrency()
            {
                return order.currency_code;
            }
        };
    }

    @Override
    public boolean isTaxIncluded()
    {
        return order.items_tax_included;
    }

    @Override
    public boolean hasOrderDiscount()
    {
        BigDecimal orderDiscount = order.order_discount == null ? BigDecimal.ZERO : order.order_discount;

        return orderDiscount.doubleValue() > 0;
    }
}
