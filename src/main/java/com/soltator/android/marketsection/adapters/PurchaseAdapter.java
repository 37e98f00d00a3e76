/*
 * Builds the detail list for one order from four binders in a fixed order: the item count header,
 * the items, the shipping and payment addresses, then the merchant. When OrderHistoryHelper judges
 * the order stuck in shipping, it fetches price data for the order's vintages in the background
 * and passes the result to the item binder, which then redraws its rows and can show buy-again
 * buttons.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;

import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.jsonModels.Status;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;
import com.yqritc.recyclerviewmultipleviewtypesadapter.ListBindAdapter;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class PurchaseAdapter extends ListBindAdapter {
    final CartBinder cartBinder;

    public PurchaseAdapter(Activity activity, List<PurchaseItem> items, Status status, Date orderedDate, Date shippedDate, Shipping shipping, Billing billing, MerchantBackend merchant, Currency currency, String orderId) {
        // Rows appear in the order of these addBinder calls, so this sequence sets the on-screen
        // layout.
        addBinder(new OrderCountBinder(this, items.size()));
        this.cartBinder = new CartBinder(this, activity, items, merchant, currency, orderId);
        addBinder(this.cartBinder);
        addBinder(new ShippingBinder(this, shipping, billing));
        addBinder(new MerchantBinder(this, merchant));
        if (OrderHistoryHelper.isStuckInShipping(status, orderedDate, shippedDate)) {
            // Items without a vintage are skipped, so the id list can be shorter than items, or
            // empty.
            ArrayList<Long> vintageIds = new ArrayList<>();
            for (PurchaseItem purchaseItem : items) {
                if (purchaseItem.vintage != null) {
                    vintageIds.add(Long.valueOf(purchaseItem.vintage.getId()));
                }
            }
            PriceAvailabilityManager.fetchPriceAvailabilityAsync(vintageIds, new PriceAvailabilityManager.PriceCallback() {
                @Override
                public final void onPricesLoaded(Map<Long, PriceAvailabilityBackend> priceAvailability) {
                    // The callback swaps in the map and refreshes only the item binder's rows.
                    PurchaseAdapter.this.cartBinder.priceAvailability = priceAvailability;
                    PurchaseAdapter.this.cartBinder.notifyBinderDataSetChanged();
                }
            });
        }
    }
}
