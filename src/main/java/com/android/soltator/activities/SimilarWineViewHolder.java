/*
 * Holds direct references to every view of one wine list item, so an adapter can fill a row
 * without searching the view tree on each bind. The constructor resolves all views once from the
 * inflated item view, and the adapter in this package then shows or hides them for each vintage.
 * Review views come in two parallel sets, one for a review with a written note and one without,
 * and the adapter makes only one set visible at a time.
 */
package com.android.soltator.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.vivino.views.IndicatorRatingBar;
import com.soltator.android.views.R;

/**
 * Instances are created in SimilarWinesAdapter.onCreateViewHolder from the
 * similar_wine_item_with_review layout, which must contain every id looked up below.
 */
public final class SimilarWineViewHolder extends RecyclerView.ViewHolder {

    public final View container;
    public final ImageView image;
    public final TextView rating;
    public final View avgRatingIcon;
    public final LinearLayout buyButtonContainer;
    public final TextView name;
    public final TextView rankingRibbon;
    public final LinearLayout averagePriceWrapper;
    public final LinearLayout averagePriceContainer;
    public final TextView availability;
    public final TextView discountRibbon;
    public final TextView beforePrice;
    public final TextView nameSpannable;
    public final LinearLayout ratedIt;
    public final TextView youRated;
    public final RatingBar userRating;
    public final TextView discountExpired;
    /**
     * From here on the fields are not final, unlike those above. The review container wraps both
     * note variants, and the adapter hides all three containers before choosing which one to show.
     */
    public View reviewContainer;
    public View reviewContainerWithNote;
    public ImageView userImageWithNote;
    public ImageView featuredImageWithNote;
    public ImageView premiumImageWithNote;
    public TextView reviewText;
    public TextView userNameWithNote;
    public IndicatorRatingBar starRatingWithNote;

    public View reviewContainerWithoutNote;
    public ImageView userImageWithoutNote;
    public ImageView featuredImageWithoutNote;
    public ImageView premiumImageWithoutNote;
    public TextView userNameWithoutNote;
    public IndicatorRatingBar starRatingWithoutNote;
    public TextView reviewTime;

    /**
     * Each lookup runs against itemView. findViewById returns null for an id that is absent from
     * the inflated layout, and each cast throws ClassCastException if the found view is not of the
     * declared type, so the layout and these field types must change together.
     */
    public SimilarWineViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.wine_item_container);
        image = (ImageView) itemView.findViewById(R.id.image);
        rating = (TextView) itemView.findViewById(R.id.rating);
        avgRatingIcon = itemView.findViewById(R.id.avgrating_icon_imageview);
        buyButtonContainer = (LinearLayout) itemView.findViewById(R.id.buy_button_container);
        name = (TextView) itemView.findViewById(R.id.name);
        rankingRibbon = (TextView) itemView.findViewById(R.id.ranking_ribbon);
        averagePriceWrapper = (LinearLayout) itemView.findViewById(R.id.average_price_wrapper);
        averagePriceContainer = (LinearLayout) itemView.findViewById(R.id.average_price_container);
        availability = (TextView) itemView.findViewById(R.id.availability);
        discountRibbon = (TextView) itemView.findViewById(R.id.discount_ribbon);
        beforePrice = (TextView) itemView.findViewById(R.id.before_price);
        nameSpannable = (TextView) itemView.findViewById(R.id.name_spannable);
        ratedIt = (LinearLayout) itemView.findViewById(R.id.rated_it);
        youRated = (TextView) itemView.findViewById(R.id.you_rated);
        userRating = (RatingBar) itemView.findViewById(R.id.user_rating);
        discountExpired = (TextView) itemView.findViewById(R.id.discount_expired);
        reviewContainer = itemView.findViewById(R.id.review_container);
        reviewContainerWithNote = itemView.findViewById(R.id.review_container_with_note);
        userImageWithNote = (ImageView) itemView.findViewById(R.id.user_image_with_note);
        featuredImageWithNote = (ImageView) itemView.findViewById(R.id.featured_image_view_with_note);
        premiumImageWithNote = (ImageView) itemView.findViewById(R.id.is_premium_image_view_with_note);
        reviewText = (TextView) itemView.findViewById(R.id.review_text);
        userNameWithNote = (TextView) itemView.findViewById(R.id.user_name_with_note);
        starRatingWithNote = (IndicatorRatingBar) itemView.findViewById(R.id.star_rating_with_note);

        // The without-note set mirrors the with-note set and adds reviewTime, which the adapter
        // fills only when the review has no note.
        reviewContainerWithoutNote = itemView.findViewById(R.id.review_container_without_note);
        userImageWithoutNote = (ImageView) itemView.findViewById(R.id.user_image_without_note);
        featuredImageWithoutNote = (ImageView) itemView.findViewById(R.id.featured_image_view_without_note);
        premiumImageWithoutNote = (ImageView) itemView.findViewById(R.id.is_premium_image_view_without_note);
        userNameWithoutNote = (TextView) itemView.findViewById(R.id.user_name_without_note);
        starRatingWithoutNote = (IndicatorRatingBar) itemView.findViewById(R.id.star_rating_without_note);
        reviewTime = (TextView) itemView.findViewById(R.id.review_time);
    }
}
