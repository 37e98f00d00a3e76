/*
 * Keeps the view lookups for one bought-wine row. CartViewHolder finds each child view of the row
 * layout once, when the holder is built, and keeps it in a final field. An adapter binding the row
 * can then set its texts, image and button without searching the view tree again. The outer class
 * only groups the holder and cannot be instantiated.
 */
package com.android.vivino.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.views.WhitneyButton;
import com.soltator.android.views.R;

/**
 * Rows of bought wines (cart_item_binder), as the order details list them.
 */
public final class CartAdapter {

    private CartAdapter() {
    }

    public static class CartViewHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final ImageView image;
        public final TextView wineryLabel, wineryName, wineLabel, wineName, quantityLabel, quantity, volumeName;
        public final TextView priceLabel, totalLabel, totalPrice, retailPriceLabel, retailPrice, vcPriceLabel, vcPrice;
        public final WhitneyButton buyAgainButton;

        /**
         * Each lookup expects the row layout to hold that id. A missing id leaves the field null,
         * and a view of another type makes its cast throw ClassCastException.
         */
        public CartViewHolder(View itemView) {
            super(itemView);
            // The container stays a plain View with no cast, so any view type works here.
            container = itemView.findViewById(R.id.content_container);
            image = (ImageView) itemView.findViewById(R.id.wine_image);
            wineryLabel = (TextView) itemView.findViewById(R.id.winery_label);
            wineryName = (TextView) itemView.findViewById(R.id.winery_name);
            wineLabel = (TextView) itemView.findViewById(R.id.wine_label);
            wineName = (TextView) itemView.findViewById(R.id.wine_name);
            quantityLabel = (TextView) itemView.findViewById(R.id.bottle_count_label);
            quantity = (TextView) itemView.findViewById(R.id.bottle_count_text_view);
            volumeName = (TextView) itemView.findViewById(R.id.bottle_type);
            priceLabel = (TextView) itemView.findViewById(R.id.price_label);
            totalLabel = (TextView) itemView.findViewById(R.id.total_label);
            totalPrice = (TextView) itemView.findViewById(R.id.item_total);
            retailPriceLabel = (TextView) itemView.findViewById(R.id.retail_price_label);
            retailPrice = (TextView) itemView.findViewById(R.id.retail_price);
            vcPriceLabel = (TextView) itemView.findViewById(R.id.vc_price_label);
            vcPrice = (TextView) itemView.findViewById(R.id.vc_price);
            buyAgainButton = (WhitneyButton) itemView.findViewById(R.id.buy_again_button);
        }
    }
}
