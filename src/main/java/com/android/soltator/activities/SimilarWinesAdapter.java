/*
 * Binds vintages to similar-wine rows, each showing a thumbnail, a name, an average rating, a
 * price or median price, and optionally one highlighted review. bindWine runs for every row: it
 * loads the image through Picasso with a grey-background and rounded-corner transformation, picks
 * the price from the vintage's price availability, lets any entry in checkoutPrices override it,
 * and then wires the buy button. The buy button opens a quantity picker when a FragmentManager was
 * supplied, and the vintage details screen otherwise. Review data comes from the inherited
 * reviewsById or the shared reviewCache, and setListId and setCheckoutPrices change state that
 * later binds and clicks read.
 */
package com.android.soltator.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.TrackingScreen;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.othermodels.SubscriptionName;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.Membership;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.views.IndicatorRatingBar;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.views.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimilarWinesAdapter extends VintageAdapter<SimilarWineViewHolder> {

    private static String TAG = SimilarWinesAdapter.class.getSimpleName();
    /**
     * Rounds only the corners indexed 0 and 1 by 4dp and adds a 0.65dp transparent border. Because
     * it is static, one instance serves every adapter.
     */
    private static Transformation thumbnailTransform = new com.makeramen.roundedimageview.RoundedTransformationBuilder()
            .cornerRadiusDp(0, 4.0f)
            .cornerRadiusDp(1, 4.0f)
            .borderWidthDp(0.65f)
            .borderColor(android.R.color.transparent)
            .build();
    protected Activity activity;
    // Draws the image over a light grey background.
    private static Transformation backgroundTransform = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // RGB_565 has no alpha channel, so any transparent pixels in the source show the grey
            // fill instead of staying see-through.
            Bitmap receiving = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap
                    .Config.RGB_565);
            receiving.eraseColor(ContextCompat
                                         .getColor(MainApplication.getApplicationInstance(),
                                                   R.color
                                                           .light_light_grey));
            Canvas canvas = new Canvas(receiving);
            canvas.drawBitmap(source, new Matrix(), null);
            // Picasso requires a transformation that returns a new bitmap to recycle the source,
            // so source must not be used after this line.
            source.recycle();
            return receiving;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformed results apart in its cache, so it must
            // stay unique among transformations and unchanged while the output stays the same.
            return "background";
        }
    };

    /**
     * List id set by setListId. When it is non-null, bindPrice skips the inherited price binding,
     * and the id is passed on to the quantity picker and the details screen.
     */
    protected Long sourceId;
    /**
     * Checkout prices keyed by vintage id. An entry here overrides the price taken from the
     * vintage's own price availability in bindWine.
     */
    protected LongSparseArray<CheckoutPrice> checkoutPrices = new LongSparseArray<>();
    private final ScreenSource pageSource;
    private FragmentManager fragmentManager;

    /**
     * Without a FragmentManager, the buy button navigates to the vintage details instead of
     * showing the quantity picker.
     */
    public SimilarWinesAdapter(List<Vintage> vintages, ScreenSource pageSource) {
        this(vintages, pageSource, null);
    }

    public SimilarWinesAdapter(List<Vintage> vintages, ScreenSource pageSource,
                               FragmentManager fragmentManager) {
        super(vintages);
        this.pageSource = pageSource;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final SimilarWineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.similar_wine_item_with_review, parent, false);
        return new SimilarWineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimilarWineViewHolder holder, int i) {
        bindWine(holder, i);
    }

    public void bindWine(final SimilarWineViewHolder holder, final int i) {
        // getVintage returns null for a position past the end of the list, and in that case the
        // row keeps whatever its previous bind left in it.
        final Vintage vintage = getVintage(i);
        if (vintage == null) {
            return;
        }
        // Order matters here. The background is applied first and the rounding second, so the
        // rounded corners are cut out of the grey-filled bitmap instead of being filled in again
        // by the opaque RGB_565 background.
        List<Transformation> transforms = new ArrayList<>();
        transforms.add(backgroundTransform);
        transforms.add(thumbnailTransform);
        Picasso.with(MainApplication.getAppContext()).
                load(VintageHelper.getImageUrl(vintage)).
                error(R.drawable.thumbnail_placeholder).
                noFade().
                fit().
                centerCrop().transform(transforms).
                into(holder.image, null);
        // Rows are recycled, so views added by a previous bind are removed and availability is
        // hidden before the new vintage is shown.
        holder.buyButtonContainer.removeAllViews();
        holder.averagePriceContainer.removeAllViews();
        holder.availability.setVisibility(View.GONE);
        holder.name.setText(vintage.getName());

        holder.averagePriceWrapper.setVisibility(View.GONE);

        PriceAvailability priceAvailability = vintage.getPriceAvailability();
        // A positive preferred price is shown as a single buy-button price. Otherwise the median
        // retail price goes into the average price wrapper that was hidden above. With no price
        // availability, neither is shown.
        if (null != priceAvailability) {
            if (priceAvailability.getRetail_vc_prices_preferred() > 0) {
                showSinglePrice(holder.buyButtonContainer,
                                priceAvailability.getRetail_vc_prices_preferred(),
                                priceAvailability.getCurrency());
            } else {
                showMedianPrice(holder.averagePriceWrapper,
                                holder.averagePriceContainer,
                                priceAvailability.getRetail_prices_median(),
                                priceAvailability.getCurrency());
            }
        }
        // indexOfKey is checked first because get returns null for an absent id. showSinglePrice
        // reuses the button already in buyButtonContainer, so if a preferred price of 15 was shown
        // above and the checkout price is 12, the button ends up reading 12.
        if (checkoutPrices.indexOfKey(vintage.getId()) >= 0) {
            CheckoutPrice price = checkoutPrices.get(vintage.getId());
            showSinglePrice(holder.buyButtonContainer, price.amount, price.currency);
        }

        // The rating is hidden when the statistics or the average are missing or the average is
        // not positive. For example, an average of 3.87 formats as 3.9 with one decimal, using the
        // user's locale for the decimal separator.
        if (null != vintage.getLocal_statistics() &&
                null != vintage.getLocal_statistics().getRatings_average() &&
                vintage.getLocal_statistics().getRatings_average() > 0) {
            holder.rating.setVisibility(View.VISIBLE);
            holder.avgRatingIcon.setVisibility(View.VISIBLE);
            holder.rating.setText(String.format(MainApplication.userLocale,
                                                "%.1f", vintage.getLocal_statistics()
                                                        .getRatings_average()));
        } else {
            holder.rating.setVisibility(View.GONE);
            holder.avgRatingIcon.setVisibility(View.GONE);
        }

        holder.buyButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CheckoutPrice> checkoutPricesClone =
                        new ArrayList<>(checkoutPrices.size());
                for (int i = 0; i < checkoutPrices.size(); i++) {
                    checkoutPricesClone.add(checkoutPrices.valueAt(i));
                }
                // The quantity picker needs a FragmentManager in order to show. The tracking
                // screen tells it which page the purchase started from, and it falls back to
                // UNKNOWN for a null or unmapped pageSource.
                if (fragmentManager != null) {
                    TrackingScreen trackingScreen = TrackingScreen.UNKNOWN;
                    if (pageSource != null) {
                        switch (pageSource) {
                            case MERCHANT_STOREFRONT:
                                trackingScreen = TrackingScreen.MERCHANT_STOREFRONT;
                                break;
                            case MARKET:
                                trackingScreen = TrackingScreen.MARKET;
                                break;
                            case BEST_OF_WINERY:
                                trackingScreen = TrackingScreen.WINE_PAGE_WINERY_WINES;
                                break;
                            case SIMILAR_WINES_WINE_PAGE:
                                trackingScreen = TrackingScreen.WINE_PAGE_SIMILAR_WINES;
                                break;
                            default:
                                trackingScreen = TrackingScreen.UNKNOWN;
                                break;
                        }
                    }
                    // checkoutPrices.get returns null when no checkout price is known for this
                    // vintage. The vintage id is passed in two argument positions.
                    BottomSheetDialogFragment bottomSheetDialogFragment = QuantityPickerBottomSheetDialogFragment
                            .newInstance(checkoutPrices
                                                 .get(vintage.getId()), vintage.getId(), vintage
                                                 .getId(), sourceId, trackingScreen);
                    bottomSheetDialogFragment.show(fragmentManager, bottomSheetDialogFragment
                            .getTag());
                } else {
                    // Opens the details screen instead, passing the row's image view along with
                    // the page source, the list id and the checkout price, which can be null.
                    VintageNavigator.openVintageDetails(activity, vintage.getId(), holder.image,
                                                        pageSource, sourceId, checkoutPrices.get
                                                                (vintage.getId()));
                }
            }
        });
        // All three review containers are hidden first, so a recycled row never keeps the review
        // of its previous vintage.
        holder.reviewContainer.setVisibility(View.GONE);
        holder.reviewContainerWithNote.setVisibility(View.GONE);
        holder.reviewContainerWithoutNote.setVisibility(View.GONE);
        if (showReviews) {
            long vintageId = vintage.getId();
            final ReviewBackend r;
            // When reviewsById is set it is the only source, even if it has no entry for this
            // vintage. reviewCache is consulted only when reviewsById is null.
            if (null != reviewsById) {
                r = reviewsById.get(vintageId);
            } else if (null != reviewCache && reviewCache.containsKey(vintageId)) {
                r = reviewCache.get(vintageId);
            } else {
                r = null;
            }
            // Only reviews rated 3.5 or higher are shown, so a 3.4 review leaves the containers
            // hidden. All four badges are reset to hidden before the reviewer details decide which
            // one to show.
            if (r != null && r.getRating() >= 3.5) {
                holder.reviewContainer.setVisibility(View.VISIBLE);
                holder.featuredImageWithNote.setVisibility(View.GONE);
                holder.premiumImageWithNote.setVisibility(View.GONE);
                holder.featuredImageWithoutNote.setVisibility(View.GONE);
                holder.premiumImageWithoutNote.setVisibility(View.GONE);
                // The reviewer details default to null, so a review without a user still renders
                // with no name, the placeholder avatar and no badge.
                Uri avatarUrl = null;
                String userName = null;
                Long userId = null;
                Boolean isFeatured = null;
                SubscriptionName subscriptionName = null;
                if (null != r.user) {
                    userId = r.user.getId();
                    userName = r.user.getAlias();
                    if (null != r.user.image &&
                            null != r.user.image.variations &&
                            null != r.user.image.variations.large) {
                        avatarUrl = r.user.image.variations.large;
                    }
                    isFeatured = r.user.getIs_featured();
                    if (null != r.user.premium_subscription) {
                        subscriptionName = r.user.premium_subscription.getName();
                    }
                }
                ImageView reviewerImage;
                TextView reviewerName;
                IndicatorRatingBar starRating;
                ImageView featuredImage;
                ImageView premiumImage;

                // A non-empty note selects the layout that shows the note text. Otherwise the
                // compact layout shows how long ago the review was created. The chosen views are
                // gathered into locals so the code below fills either layout the same way.
                if (!android.text.TextUtils.isEmpty(r.getNote())) {
                    holder.reviewContainerWithNote.setVisibility(View.VISIBLE);
                    holder.reviewText.setText(r.getNote());

                    reviewerImage = holder.userImageWithNote;
                    reviewerName = holder.userNameWithNote;
                    starRating = holder.starRatingWithNote;
                    featuredImage = holder.featuredImageWithNote;
                    premiumImage = holder.premiumImageWithNote;
                } else {
                    holder.reviewContainerWithoutNote.setVisibility(View.VISIBLE);
                    reviewerImage = holder.userImageWithoutNote;
                    reviewerName = holder.userNameWithoutNote;
                    starRating = holder.starRatingWithoutNote;

                    holder.reviewTime.setText(com.android.vivino.views.TextUtils.getLogManagerReviewsDaysPassed(
                            holder.itemView.getContext(), r.getCreated_at()));

                    featuredImage = holder.featuredImageWithoutNote;
                    premiumImage = holder.premiumImageWithoutNote;
                }
                // Setting the placeholder first clears any avatar left by a recycled row, because
                // Picasso is called only when an avatar URL exists.
                reviewerImage.setImageResource(R.drawable.user_placeholder);
                if (null != avatarUrl) {
                    Picasso.with(holder.itemView.getContext())
                            .load(avatarUrl)
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.user_placeholder)
                            .transform(roundedCornerTransform)
                            .into(reviewerImage, null);
                }
                reviewerName.setText(userName);
                starRating.setRating(r.getRating());
                // The featured badge takes priority over premium. For the signed-in user's own
                // review, premium comes from the app membership rather than the review data, and
                // the subscription check is skipped. For other reviewers, Premium or Premium_Trial
                // shows the premium badge.
                if (null != isFeatured && isFeatured) {
                    featuredImage.setVisibility(View.VISIBLE);
                    premiumImage.setVisibility(View.GONE);
                } else if (null != userId && userId == MainApplication.getUserId()) {
                    if (MainApplication.getMembership() == Membership.PREMIUM) {
                        featuredImage.setVisibility(View.GONE);
                        premiumImage.setVisibility(View.VISIBLE);
                    }
                } else if (null != subscriptionName &&
                        (subscriptionName == SubscriptionName.Premium ||
                                subscriptionName == SubscriptionName.Premium_Trial)) {
                    featuredImage.setVisibility(View.GONE);
                    premiumImage.setVisibility(View.VISIBLE);
                }
                holder.reviewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Analytics parameters are name/value pairs. The position in band is read
                        // at tap time from getAdapterPosition, so it reflects the row's current
                        // place rather than the place it had when bound.
                        Serializable[] objects = new Serializable[]{
                                "Band type", bandType,
                                "Action",
                                "Tap on review",
                                "Position in band", holder.getAdapterPosition(),
                                "Position of the band",
                                bandPosition
                        };
                        MainApplication.getApplicationInstance().trackEvent(
                                AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, objects);
                        // Opens the comment feed of the review's activity, using r as captured
                        // when this row was bound.
                        VintageNavigator.openCommentFeed(holder.itemView.getContext(), r.activity.id);
                    }
                });
            }
        }
    }

    @Override
    protected synchronized void bindPrice(SimilarWineViewHolder holder, Vintage vintage) {
        if (sourceId == null) {
            super.bindPrice(holder, vintage);
        }
    }

    public final void setListId(Long listId) {
        this.sourceId = listId;
    }

    /**
     * A null argument is ignored and the previous prices are kept. The given array is stored
     * without copying, so later changes by the caller are seen by binds and buy-button clicks.
     */
    public final void setCheckoutPrices(final LongSparseArray<CheckoutPrice> checkoutPrices) {
        if (checkoutPrices != null) {
            this.checkoutPrices = checkoutPrices;
        }
    }
}
