/*
 * Base adapter that holds the vintage list, gives each row a stable id taken from its vintage, and
 * offers static helpers that put a price into a row's views. The constructor and each add run
 * removeDuplicateVintages, so vintages of the same wine are thinned out by rating before rows are
 * bound. bindPriceInfo picks which price to show and calls showSinglePrice or showMedianPrice,
 * which inflate or reuse a price view inside the given container. Review state (showReviews,
 * reviewsById, the static reviewCache) and band info are public fields that subclasses read while
 * binding.
 */
package com.android.soltator.activities;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.views.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for storing, binding and displaying wines.
 */
public abstract class VintageAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * The constructor replaces this with its argument, and add, clear and deduplication then
     * change that list in place, so the caller's list changes too.
     */
    public List<Vintage> vintages = new ArrayList<>();
    /**
     * Static, so every adapter instance shares one cache. It is built with the CREATED expiration
     * policy, 2000, and one day expressed in milliseconds.
     */
    public static com.android.soltator.ExpiringCache<Long, ReviewBackend> reviewCache =
            new com.android.soltator.ExpiringCache<>(com.android.soltator.ExpiringCache.ExpirationPolicy.CREATED, 2000, TimeUnit.DAYS.toMillis(1));
    public boolean showReviews;
    /**
     * When non-null, subclasses take reviews only from here, keyed by vintage id.
     */
    public LongSparseArray<ReviewBackend> reviewsById;
    private static final String TAG = VintageAdapter.class.getSimpleName();
    /**
     * In the shown code, bandPosition and bandType are read only as analytics values when a review
     * is tapped.
     */
    public Integer bandPosition;
    public String bandType;

    /**
     * Duplicates are removed before stable ids are turned on. setHasStableIds must be called
     * before the adapter is attached to a RecyclerView.
     */
    protected VintageAdapter(final List<Vintage> vintages) {
        this.vintages = vintages;
        removeDuplicateVintages();
        setHasStableIds(true);
    }

    @Override
    public final long getItemId(int position) {
        Vintage vintage = getVintage(position);
        return vintage == null ? super.getItemId(position) : vintage.getId();
    }

    protected final Vintage getVintage(int position) {
        // Returns null instead of throwing for a null list or for a position at or past the end.
        return vintages != null && position < vintages.size() ? vintages.get(position) : null;
    }

    /**
     * Deduplication runs over the whole list after the add, so either the new vintage or an
     * existing vintage of the same wine may be dropped.
     */
    public final void addVintage(final Vintage moreVintage) {
        if (vintages != null && moreVintage != null) {
            vintages.add(moreVintage);
            removeDuplicateVintages();
        }
    }

    public final void addVintages(final List<Vintage> vintages) {
        if (this.vintages != null && vintages != null) {
            this.vintages.addAll(vintages);
            removeDuplicateVintages();
        }
    }

    public final void clear() {
        if (vintages != null) {
            vintages.clear();
        }
    }

    @Override
    public final int getItemCount() {
        return vintages != null ? vintages.size() : 0;
    }

    /**
     * The default binding never shows the median price, and it marks a vintage as sold out when no
     * retail price applies.
     */
    protected void bindPrice(SimilarWineViewHolder holder, Vintage vintage) {
        bindPriceInfo(holder, vintage, false, true);
    }

    protected static void bindPriceInfo(SimilarWineViewHolder holder,
                                        Vintage vintage,
                                        boolean averagePrice,
                                        boolean marketIfSoldOut) {
        LinearLayout averagePriceWrapper = holder.averagePriceWrapper;
        LinearLayout averagePriceContainer = holder.averagePriceContainer;
        TextView availability = holder.availability;
        LinearLayout buyButtonContainer = holder.buyButtonContainer;

        averagePriceWrapper.setVisibility(View.GONE);
        averagePriceContainer.setVisibility(View.GONE);
        availability.setVisibility(View.GONE);
        buyButtonContainer.setVisibility(View.GONE);

        // Falls back to the locally stored price availability for this vintage id when the vintage
        // carries none.
        PriceAvailability priceAvailability = vintage.getPriceAvailability();
        if (priceAvailability == null) {
            priceAvailability =
                    SoltatorDbHelper.priceAvailabilityDao.load(vintage.getId());
        }

        // A missing currency counts as no data and leaves all four price views hidden.
        if (priceAvailability == null || priceAvailability.getCurrency() == null) {
            Log.w(TAG, "Nothing to show");
        } else {
            // The branches are tried in order. For example, discounted-from 20, preferred 15 and
            // minimum 12 fail the first two checks and show the minimum, 12. With the minimum also
            // at 15, the second check shows 15.
            if (priceAvailability.getRetail_vc_prices_discounted_from_price() == 0
                    && priceAvailability.getRetail_vc_prices_preferred() > 0) {
                showSinglePrice(buyButtonContainer,
                                priceAvailability.getRetail_vc_prices_preferred(),
                                priceAvailability.getCurrency());
            } else if (priceAvailability.getRetail_vc_prices_discounted_from_price() > 0
                    && priceAvailability.getRetail_vc_prices_minimum()
                    == priceAvailability.getRetail_vc_prices_preferred()) {
                showSinglePrice(buyButtonContainer,
                                priceAvailability.getRetail_vc_prices_preferred(),
                                priceAvailability.getCurrency());
            } else if (priceAvailability.getRetail_vc_prices_minimum() > 0) {
                showSinglePrice(buyButtonContainer,
                                priceAvailability.getRetail_vc_prices_minimum(),
                                priceAvailability.getCurrency());
            } else if (averagePrice && priceAvailability.getRetail_prices_median() > 0) {
                showMedianPrice(averagePriceWrapper,
                                averagePriceContainer,
                                priceAvailability.getRetail_prices_median(),
                                priceAvailability.getCurrency());
            } else if (marketIfSoldOut) {
                Log.w(TAG, "Nothing to show - mark as sold out");
                availability.setVisibility(View.VISIBLE);
            }
        }
    }

    protected static void showSinglePrice(LinearLayout priceContainer,
                                         float price,
                                         Currency currency) {
        String formatedPrice = TextUtils.avgPriceFormatter(price, currency, MainApplication.userLocale);
        // The buy button view is inflated only once per container and then reused, so repeated
        // calls overwrite its text. The container's first child must be a TextView.
        if (priceContainer.getChildCount() == 0) {
          priceContainer.addView(LayoutInflater
                  .from(priceContainer.getContext())
                  .inflate(R.layout.buy_button_33dp, priceContainer, false));
        }
        priceContainer.setVisibility(View.VISIBLE);
        TextView buyButton =  (TextView) priceContainer.getChildAt(0);
        buyButton.setText(formatedPrice);
        buyButton.invalidate();
    }

    protected static void showMedianPrice(LinearLayout allPricesContainer,
                                         LinearLayout priceContainer,
                                         float price,
                                         Currency currency) {

        String formatedPrice = TextUtils.avgPriceFormatter(price, currency, MainApplication.userLocale);
        // The container is emptied first, so a fresh average price view is inflated on every call.
        priceContainer.removeAllViews();
        if (priceContainer.getChildCount() == 0) {
            priceContainer.addView(LayoutInflater
                    .from(priceContainer.getContext())
                    .inflate(R.layout.average_price_text_view, priceContainer, false));
        }
        allPricesContainer.setVisibility(View.VISIBLE);
        priceContainer.setVisibility(View.VISIBLE);
        TextView averagePrice =  (TextView) priceContainer.getChildAt(0);
        averagePrice.setText(formatedPrice);
    }

    /**
     * Rating averages closer together than this count as equal, and the rating count then decides.
     */
    private static float ratingEpsilon = 0.01f;

    // Keeps one vintage per wine: the one with the higher rating average, then with more ratings.
    private void removeDuplicateVintages() {
        // Each vintage is compared with every other entry of the same wine that has a different
        // id, and it is removed as soon as one of them beats it. The inner loop breaks right after
        // the removal, so the for-each iterator is never advanced over the changed list. A vintage
        // without an average loses to one that has an average. When averages are within 0.01, a
        // missing or smaller rating count loses, and if neither side is beaten, both stay.
        ListIterator<Vintage> vintageListIterator = vintages.listIterator();
        while (vintageListIterator.hasNext()) {
            boolean remove = false;
            Vintage currentVintage = vintageListIterator.next();
            for (Vintage otherVintage : vintages) {
                if (currentVintage.getId() != otherVintage.getId()
                        && currentVintage.getWine_id() == otherVintage.getWine_id()) {
                    if (!hasRatingAverage(currentVintage) && hasRatingAverage(otherVintage)) {
                        remove = true;
                    } else if (hasRatingAverage(currentVintage)
                            && hasRatingAverage(otherVintage)) {
                        // A lower average is removed even when the gap is under ratingEpsilon, for
                        // example 4.20 against 4.205. The tie branch below therefore runs only
                        // when the current average is equal or slightly higher.
                        if (currentVintage.getLocal_statistics().getRatings_average()
                                < otherVintage.getLocal_statistics().getRatings_average()) {
                            remove = true;
                        } else if (Math.abs(currentVintage.getLocal_statistics()
                                                    .getRatings_average()
                                                    - otherVintage.getLocal_statistics()
                                                    .getRatings_average()) < ratingEpsilon) {
                            if (!hasRatingCount(currentVintage)
                                    && hasRatingCount(otherVintage)) {
                                remove = true;
                            } else if (hasRatingCount(currentVintage)
                                    && hasRatingCount(otherVintage)) {
                                if (currentVintage.getLocal_statistics().getRatings_count()
                                        < otherVintage.getLocal_statistics()
                                        .getRatings_count()) {
                                    remove = true;
                                }
                            }
                        }
                    }
                    if (remove) {
                        vintageListIterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both checks are needed because the statistics object and its average can each be null.
     */
    private static boolean hasRatingAverage(Vintage vintage) {
        return null != vintage.getLocal_statistics() &&
                null != vintage.getLocal_statistics().getRatings_average();
    }

    private static boolean hasRatingCount(Vintage vintage) {
        return null != vintage.getLocal_statistics() &&
                null != vintage.getLocal_statistics().getRatings_count();
    }

    /**
     * Rounds every corner by 5dp. SimilarWinesAdapter uses it for reviewer avatars.
     */
    static final Transformation roundedCornerTransform =
            new com.makeramen.roundedimageview.RoundedTransformationBuilder().cornerRadiusDp(5.0f).build();
}
