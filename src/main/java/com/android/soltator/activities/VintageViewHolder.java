/*
 * Looks up, once per inflated row, the ten child views a top-list row fills and keeps them in
 * public final fields, so the adapter can set position, bottle image, buy-button container, names,
 * rating text and stars, rating count, discount and former price on each bind without searching
 * the view tree again.
 */
package com.android.soltator.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soltator.android.marketsection.R;

/** One numbered wine of a top list: position, bottle, names, rating and price. */
public final class VintageViewHolder extends RecyclerView.ViewHolder {
    public final TextView positionTextView;
    public final ImageView bottleImageView;
    public final LinearLayout buyButtonContainer;
    public final TextView wineNameTextView;
    public final TextView wineryTextView;
    public final TextView ratingTextView;
    public final RatingBar ratingBar;
    public final TextView ratingsCountTextView;
    public final TextView discountTextView;
    public final TextView beforePriceTextView;

    /**
     * Each lookup is cast to the type its field declares, so a layout whose view with that id has
     * another type fails here with a ClassCastException. An id absent from the layout leaves its
     * field null.
     */
    public VintageViewHolder(View itemView) {
        super(itemView);
        positionTextView = (TextView) itemView.findViewById(R.id.position);
        bottleImageView = (ImageView) itemView.findViewById(R.id.bottle_image_view);
        buyButtonContainer = (LinearLayout) itemView.findViewById(R.id.buy_button_container);
        wineNameTextView = (TextView) itemView.findViewById(R.id.wine_name);
        wineryTextView = (TextView) itemView.findViewById(R.id.winery_name);
        ratingTextView = (TextView) itemView.findViewById(R.id.vintage_rating);
        ratingBar = (RatingBar) itemView.findViewById(R.id.star_rating);
        ratingsCountTextView = (TextView) itemView.findViewById(R.id.rating_count);
        discountTextView = (TextView) itemView.findViewById(R.id.discount_ribbon);
        beforePriceTextView = (TextView) itemView.findViewById(R.id.before_price);
    }
}
