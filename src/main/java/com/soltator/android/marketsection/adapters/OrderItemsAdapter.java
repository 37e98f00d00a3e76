/*
 * Adapts an order's purchase items for BottleBandAdapter. The bottle count is the list size, or
 * zero for a null list. For each position, the vintage is read from the item, while the bottle
 * count and picture come through OrderHistoryHelper.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.net.Uri;

import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;

import java.util.List;

/**
 * The bottles of an order in its overview row: each item's picture with its bottle count.
 */
public class OrderItemsAdapter extends BottleBandAdapter {

    private final List<PurchaseItem> items;

    public OrderItemsAdapter(Activity activity, List<PurchaseItem> items) {
        super(activity);
        this.items = items;
    }

    @Override
    protected int getBottleCount() {
        // A null list gives zero, so no position is requested and get is never called on null.
        return items != null ? items.size() : 0;
    }

    @Override
    protected VintageBackend getVintage(int position) {
        return items.get(position).vintage;
    }

    @Override
    protected boolean isRatingAvailable(int position) {
        // Always true, so every order item shows its bottle count, whereas cart items show the
        // unavailable mark when not valid.
        return true;
    }

    @Override
    protected int getRatingCount(int position) {
        return OrderHistoryHelper.getBottleCount(items.get(position));
    }

    @Override
    protected Uri getThumbnailUri(int position) {
        return OrderHistoryHelper.getItemImageUrl(items.get(position));
    }
}
