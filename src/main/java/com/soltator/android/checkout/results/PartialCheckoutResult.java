package com.soltator.android.checkout.results;

import java.util.ArrayList;

/**
 * Posted with the cart items that could be priced at the merchant and the vintage ids of those
 * that could not.
 */
public final class PartialCheckoutResult {

    public final ArrayList<PriceCheckItem> pricedItems;
    public final ArrayList<Long> unpricedVintageIds;

    public PartialCheckoutResult(ArrayList<PriceCheckItem> pricedItems, ArrayList<Long> unpricedVintageIds) {
        this.pricedItems = pricedItems;
        this.unpricedVintageIds = unpricedVintageIds;
    }

    /**
     * One priced item: the vintage, the merchant's price id, the priced quantity and the image.
     */
    public static final class PriceCheckItem {

        public final Long vintageId;
        public final Long priceId;
        public final int quantity;
        public final String imageUrl;

        public PriceCheckItem(Long vintageId, Long priceId, int quantity, String imageUrl) {
            this.vintageId = vintageId;
            this.priceId = priceId;
            this.quantity = quantity;
            this.imageUrl = imageUrl;
        }
    }
}
