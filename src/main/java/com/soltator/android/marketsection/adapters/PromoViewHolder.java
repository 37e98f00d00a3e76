/*
 * Keeps the views of one promo card, looked up by id once when the holder is built, so binding can
 * set images and texts without searching the row again.
 */
package com.soltator.android.marketsection.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltator.android.marketsection.R;

/** One promo card of the promos band. */
final class PromoViewHolder extends RecyclerView.ViewHolder {
    final ImageView backgroundImageView;
    final ImageView productImageView;
    final TextView titleTextView;
    final TextView priceTextView;
    final TextView retailPriceTextView;
    final TextView discountTextView;

    PromoViewHolder(View itemView) {
        super(itemView);
        backgroundImageView = (ImageView) itemView.findViewById(R.id.background_image);
        productImageView = (ImageView) itemView.findViewById(R.id.image);
        titleTextView = (TextView) itemView.findViewById(R.id.title);
        priceTextView = (TextView) itemView.findViewById(R.id.price);
        // The retail price and discount fields come from the offer_old_price and offer_discount
        // ids of the row layout.
        retailPriceTextView = (TextView) itemView.findViewById(R.id.offer_old_price);
        discountTextView = (TextView) itemView.findViewById(R.id.offer_discount);
    }
}
