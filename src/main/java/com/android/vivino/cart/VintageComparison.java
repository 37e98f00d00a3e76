/*
 * Shows the vintages of one wine as list rows with year, rating and price, and offers ways to sort
 * and trim that list. queryVintages reads vintages from the local database and sorts them by year,
 * price or rating. Its price sort uses getBestPrice, which follows the same price priority that
 * bindVintage displays. VintageAdapter renders each row through bindVintage and gets the page's
 * vintage id and the retail price map from the hosting screen through ComparisonHost.
 * getSortOrders decides which sort choices to offer, and getSortLabelRes maps each choice to its
 * label string.
 */
package com.android.vivino.cart;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.views.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import soltator.web.app.R;

public final class VintageComparison {
    /**
     * RECENT keeps the database order, which is year text descending.
     */
    public enum SortOrder {
        RECENT,
        BEST_PRICE,
        TOP_RATING
    }

    /**
     * Looks up every child view once at creation so bindVintage can reuse them. The layout must
     * contain all these ids, or the matching fields will be null.
     */
    public static final class VintageViewHolder extends RecyclerView.ViewHolder {
        public final TextView yearText;

        public final View priceContainer;
        public final View shopView;
        public final TextView symbolLeft;
        public final TextView priceText;
        public final TextView symbolRight;

        public final View ratingContainer;
        public final View starView;
        public final TextView averageRatingText;
        public final TextView totalRatingText;

        public VintageViewHolder(View itemView) {
            super(itemView);
            yearText = (TextView) itemView.findViewById(R.id.vintage);

            priceContainer = itemView.findViewById(R.id.price_container);
            shopView = itemView.findViewById(R.id.shop);
            symbolLeft = (TextView) itemView.findViewById(R.id.symbol_left);
            priceText = (TextView) itemView.findViewById(R.id.price);
            symbolRight = (TextView) itemView.findViewById(R.id.symbol_right);

            ratingContainer = itemView.findViewById(R.id.rating_container);
            starView = itemView.findViewById(R.id.star);
            averageRatingText = (TextView) itemView.findViewById(R.id.average_rating);
            totalRatingText = (TextView) itemView.findViewById(R.id.total_rating);
        }
    }

    /**
     * Holders are recycled, so the click listener and the year colour are reset before the
     * conditional branch. Only a row whose vintage id differs from pageVintageId, or any row when
     * pageVintageId is null, gets dark text and opens the vintage screen.
     */
    public static void bindVintage(Long pageVintageId, final Vintage vintage, VintageViewHolder holder, Map<Long, PriceAvailabilityBackend> retailPrices) {
        // The "N.V." marker is matched ignoring case and replaced by a localized string; any other
        // year text is shown as stored.
        if ("N.V.".equalsIgnoreCase(vintage.getYear())) {
            holder.yearText.setText(R.string.n_v);
        } else {
            holder.yearText.setText(vintage.getYear());
        }

        holder.itemView.setOnClickListener(null);

        holder.yearText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.light_text));

        if (pageVintageId == null || pageVintageId != vintage.getId()) {
            holder.yearText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_text));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The cast requires the row's context to be an AppCompatActivity. The details
                    // screen opens with no shared image and with the comparison screen tagged as
                    // the source.
                    VintageNavigator.openVintageDetails((AppCompatActivity) holder.itemView.getContext(), vintage.getId(), null, ScreenSource.VINTAGE_COMPARISON);
                }
            });
        }


        // Hidden by default so a recycled row never shows the previous vintage's rating. It is
        // only shown when local statistics exist with a nonzero count.
        holder.ratingContainer.setVisibility(View.INVISIBLE);
        if (vintage.getLocal_statistics() != null && vintage.getLocal_statistics().getRatings_count() != 0) {
            holder.ratingContainer.setVisibility(View.VISIBLE);

            // The pattern "#.0" always prints one decimal and drops a zero integer part, so 3.86
            // becomes "3.9" and 0.5 becomes ".5".
            final DecimalFormat formatter = new DecimalFormat("#.0");
            holder.averageRatingText.setText(formatter.format(vintage.getLocal_statistics().getRatings_average()));
            // Exactly one rating uses the singular string; any other nonzero count uses the plural
            // one.
            if (vintage.getLocal_statistics().getRatings_count() == 1) {
                holder.totalRatingText.setText(vintage.getLocal_statistics().getRatings_count() + " " + MainApplication.getApplicationInstance().getString(R.string.featuredUserAdapter_rating));
            } else {
                holder.totalRatingText.setText(vintage.getLocal_statistics().getRatings_count() + " " + MainApplication.getApplicationInstance().getString(R.string.ratings));
            }

        }

        final long vintageId = vintage.getId();
        // The shop icon starts hidden and is shown only when the preferred retailer tier supplies
        // the price.
        holder.shopView.setVisibility(View.INVISIBLE);
        String priceString = "";
        PriceAvailabilityBackend priceAvailability = null;
        if(retailPrices != null && retailPrices.containsKey(vintageId)) {
            priceAvailability = retailPrices.get(vintageId);
            // The entry must describe the same vintage as its key. A null vintage or a different
            // id is ignored, and the row then shows no price.
            if (priceAvailability != null && priceAvailability.vintage != null && priceAvailability.vintage.id == vintageId) {
                // Tiers are checked in order and the first match wins: a positive preferred
                // minimum, then any retail count, then a positive user median. For example, a
                // retail count of 3 with median 20 and a user median of 18 shows 20 without the
                // shop icon. If no tier matches, priceString stays empty.
                if(priceAvailability.retail_vc_prices_minimum > 0) {
                    //we have preferred retailer price
                    priceString = TextUtils.avgPriceFormatter(priceAvailability.retail_prices_median, priceAvailability.currency, MainApplication.userLocale);
                    holder.shopView.setVisibility(View.VISIBLE);
                } else if(priceAvailability.retail_prices_count > 0 ){
                    //we have general retailer price
                    priceString = TextUtils.avgPriceFormatter(priceAvailability.retail_prices_median, priceAvailability.currency, MainApplication.userLocale);
                } else if(priceAvailability.user_prices_median > 0) {
                    //we have user price
                    priceString = TextUtils.avgPriceFormatter(priceAvailability.user_prices_median, priceAvailability.currency, MainApplication.userLocale);
                }
            }
        }

        // All three price views are cleared before deciding, so a recycled row never keeps the
        // previous vintage's price.
        holder.symbolLeft.setText("");
        holder.priceText.setText("");
        holder.symbolRight.setText("");

        holder.priceContainer.setVisibility(View.INVISIBLE);
        // An empty priceString also covers a map entry with no usable tier, which keeps the
        // container hidden. A non-empty string is also what makes the charAt(0) below valid.
        if (priceAvailability != null && !priceString.isEmpty()) {
            holder.priceContainer.setVisibility(View.VISIBLE);

            // As in PriceDisplay.formatPrice, the currency code and symbol are stripped to leave
            // the bare amount. The first character of the formatted text decides the side: "€20"
            // puts the symbol left, and "20 €" puts it right.
            final String s = priceString
                    .replace(priceAvailability.currency.getCurrencyCode(), "")
                    .replace(priceAvailability.currency.getSymbol(MainApplication.userLocale), "");
            holder.priceText.setText(s);


            if (Character.isDigit(priceString.charAt(0))) {
                holder.symbolRight.setText(priceAvailability.currency.getSymbol(MainApplication.userLocale));
            } else {
                holder.symbolLeft.setText(priceAvailability.currency.getSymbol(MainApplication.userLocale));
            }
        }
    }

    /**
     * Returns the amount bindVintage would format for this vintage, using the same key check, id
     * match and tier order, or null when no tier applies. For example, an entry with no preferred
     * or retail prices but a user median of 15 returns 15.
     */
    public static Float getBestPrice(long vintageId, Map<Long, PriceAvailabilityBackend> retailPrices) {
        if (retailPrices != null && retailPrices.containsKey(vintageId)) {
            PriceAvailabilityBackend priceAvailability = retailPrices.get(vintageId);
            if (priceAvailability != null && priceAvailability.vintage != null && priceAvailability.vintage.id == vintageId) {
                if(priceAvailability.retail_vc_prices_minimum > 0) {
                    //we have preferred retailer price
                    return priceAvailability.retail_prices_median;
                } else if(priceAvailability.retail_prices_count > 0 ){
                    //we have general retailer price
                    return priceAvailability.retail_prices_median;
                } else if(priceAvailability.user_prices_median > 0) {
                    //we have user price
                    return priceAvailability.user_prices_median;
                }
            }
        }
        return null;
    }

    /**
     * Loads the vintages of wineId, always skipping "U.V." years and ordering by year text
     * descending. Because this is a string order, "N.V." sorts ahead of numeric years. max caps
     * the sorted result to its first items; a null max returns the whole list.
     */
    public static List<Vintage> queryVintages(Long wineId, Long excludedVintageId, SortOrder sortOrder, final Map<Long, PriceAvailabilityBackend> retailPrices, Integer max) {
        org.greenrobot.greendao.query.QueryBuilder<Vintage> queryBuilder = SoltatorDbHelper.vintageDao.queryBuilder()
                .where(VintageDao.Properties.Wine_id.eq(wineId), VintageDao.Properties.Year.notEq("U.V."))
                .orderDesc(VintageDao.Properties.Year);

        // excludedVintageId is unboxed here, so it must be non-null, and a value of zero skips
        // this block. For any other id, "N.V." rows are dropped unless that vintage loads and its
        // year is exactly "N.V."; a vintage that does not load counts as not non-vintage.
        if (excludedVintageId != 0) {
            Vintage excludedVintage = SoltatorDbHelper.vintageDao.load(excludedVintageId);
            if (excludedVintage == null || !"N.V.".equals(excludedVintage.getYear())) {
                queryBuilder.where(VintageDao.Properties.Year.notEq("N.V."));
            }
        }

        List<Vintage> list = queryBuilder.build().list();

        switch (sortOrder) {
            case BEST_PRICE:
                // Cheapest first. Vintages with no price sort after all priced ones, and because
                // the sort is stable, ties keep their year order. For example, prices 30, none and
                // 12 sort as 12, 30, none.
                Collections.sort(list, new Comparator<Vintage>() {
                    @Override
                    public final int compare(Vintage lhs, Vintage rhs) {
                        Float leftPrice = getBestPrice(lhs.getId(), retailPrices);
                        Float rightPrice = getBestPrice(rhs.getId(), retailPrices);

                        if (leftPrice == null && rightPrice == null) {
                            return 0;
                        }

                        if (leftPrice == null) {
                            return 1;
                        }

                        if (rightPrice == null) {
                            return -1;
                        }

                        return Float.compare(leftPrice, rightPrice);
                    }
                });
                break;

            case TOP_RATING:
                // Highest average first. A missing statistic or average counts as 0, so unrated
                // vintages go last; negating the comparison reverses Float's ascending order.
                Collections.sort(list, new Comparator<Vintage>() {
                    @Override
                    public final int compare(Vintage lhs, Vintage rhs) {
                        Float leftRating = lhs.getLocal_statistics() != null && lhs.getLocal_statistics().getRatings_average() != null ?
                                lhs.getLocal_statistics().getRatings_average() : 0;
                        Float rightRating = rhs.getLocal_statistics() != null && rhs.getLocal_statistics().getRatings_average() != null ?
                                rhs.getLocal_statistics().getRatings_average() : 0;
                        return Float.compare(leftRating, rightRating) * -1;
                    }
                });
                break;

            case RECENT:
            default:
                break;
        }

        // The size check runs after each add, so a max of 0 or less still returns the first
        // vintage when the list is not empty; an empty list stays empty.
        if (max != null) {
            List<Vintage> trimmed = new ArrayList<>();
            int count = 0;
            for (Vintage vintage : list) {
                trimmed.add(vintage);
                count++;
                if (count >= max) {
                    break;
                }
            }
            return trimmed;
        }

        return list;
    }

    /**
     * BEST_PRICE is offered only when the host has at least one retail price. The result always
     * starts with RECENT and ends with TOP_RATING, with two entries without prices and three with
     * them.
     */
    public static List<SortOrder> getSortOrders(ComparisonHost host) {
        List<SortOrder> sortOrders = new ArrayList<>();
        sortOrders.add(SortOrder.RECENT);
        if (host.getRetailPrices() != null && !host.getRetailPrices().isEmpty()) {
            sortOrders.add(SortOrder.BEST_PRICE);
        }
        sortOrders.add(SortOrder.TOP_RATING);
        return sortOrders;
    }

    public static int getSortLabelRes(SortOrder sortOrder) {
        // android.R.id.empty is the fallback for a sort order that matches no case; each current
        // constant has its own string.
        int resource = android.R.id.empty;
        switch (sortOrder) {
            case BEST_PRICE:
                resource = R.string.best_price;
                break;

            case TOP_RATING:
                resource = R.string.top_rating;
                break;

            case RECENT:
                resource = R.string.recent;
                break;
        }
        return resource;
    }

    /**
     * Each item view's context must implement ComparisonHost, because onBindViewHolder casts it.
     * getVintageId returns a primitive long, so bindVintage never receives a null pageVintageId from here.
     */
    public static final class VintageAdapter extends RecyclerView.Adapter<VintageViewHolder> {
        /**
         * Holds the caller's list by reference, so the adapter shows whatever that list contains
         * at bind time.
         */
        final List<Vintage> vintages;

        public VintageAdapter(List<Vintage> vintages) {
            this.vintages = vintages;
        }

        @Override
        public final VintageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; passing
            // parent still applies its layout params.
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vintage_comparison_item_view, parent, false);
            return new VintageViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(VintageViewHolder holder, int position) {
            // Both host values are read fresh on every bind, so a changed price map or page
            // vintage appears as rows rebind.
            bindVintage(((ComparisonHost) holder.itemView.getContext()).getVintageId(),
                    vintages.get(position),
                    holder,
                    ((ComparisonHost) holder.itemView.getContext()).getRetailPrices());
        }

        @Override
        public final int getItemCount() {
            // A null list counts as empty instead of throwing.
            return vintages != null ? vintages.size() : 0;
        }
    }

    /**
     * Supplies the page's own vintage id, whose row bindVintage shows in light text with no click
     * action. It also supplies the price map keyed by vintage id, which bindVintage uses for
     * prices and getSortOrders uses to decide whether to offer BEST_PRICE.
     */
    public interface ComparisonHost {
        long getVintageId();
        Map<Long, PriceAvailabilityBackend> getRetailPrices();
    }
}
