package com.soltator.android.marketsection.orders;

import android.net.Uri;

import com.android.vivino.jsonModels.PurchaseItem;

/**
 * Helpers for the items of purchase orders and carts.
 */
public final class OrderHistoryHelper {

    private OrderHistoryHelper() {
    }

    /** The image of the item's vintage as the server sent it, or null when it sent none. */
    public static Uri getItemImageUrl(PurchaseItem item) {
        if (item.vintage == null || item.vintage.image == null || item.vintage.image.variations == null) {
            return null;
        }
        return item.vintage.image.variations.medium;
    }
}
