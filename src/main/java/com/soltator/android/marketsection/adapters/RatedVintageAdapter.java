/*
 * Shows market vintages the user has rated. Each row is drawn through SimilarWinesAdapter, then
 * the name and before-price are swapped for the user's star rating and a 'you rated' line. The
 * ratings map is filled from outside and must hold an entry for every vintage shown. Clicking a
 * row posts the market band event and opens the vintage's details with the market source.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.soltator.activities.SimilarWineViewHolder;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of market vintages the user has rated, showing the user's rating for each.
 */
public final class RatedVintageAdapter extends SimilarWinesAdapter {


    /**
     * A mapping from vintage ids to the user's rating of that vintage.
     */
    public Map<Long, Float> ratings;

    /**
     * Starts with an empty list, and the source is fixed to the market screen.
     */
    public RatedVintageAdapter(Activity this_activity, FragmentManager fragmentManager) {
        this(new ArrayList<Vintage>(), this_activity, fragmentManager);
    }

    private RatedVintageAdapter(List<Vintage> list, Activity this_activity, FragmentManager fragmentManager) {
        super(list, ScreenSource.MARKET, fragmentManager);
        this.activity = this_activity;
    }

    @Override
    public final void bindWine(final SimilarWineViewHolder holder, int position) {
        super.bindWine(holder, position);

        final Vintage vintage = getVintage(position);
        if (vintage != null) {
            // Show the user's rating in place of the hidden views
            holder.beforePrice.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.ratedIt.setVisibility(View.VISIBLE);
            // Unboxing the map value throws if ratings is null or has no entry for this vintage
            // id.
            holder.userRating.setRating(this.ratings.get(vintage.getId()).floatValue());
            PriceAvailability priceAvailability = null;
            // A price year is considered only when the vintage has a VC price.
            if (PriceAvailabilityManager.hasVcPrice(vintage)) {
                priceAvailability = vintage.getPriceAvailability();
            }
            // The generic line is used when there is no price, when the price year is "0", or when
            // the price year matches the vintage. For example, a rated 2015 vintage whose price is
            // for 2017 shows the 'you rated the' text with 2017.
            if (priceAvailability == null || priceAvailability.getYear().equals("0") || vintage.getYear().equals(priceAvailability.getYear())) {
                holder.youRated.setText(this.activity.getString(R.string.you_rated_it_normal));
            } else {
                holder.youRated.setText(this.activity.getString(R.string.you_rated_the, new Object[]{priceAvailability.getYear()}));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // The event is posted before the details screen opens, and the position is
                    // read at click time.
                    MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, new Serializable[]{"Band type", RatedVintageAdapter.this.bandType, "Action", "Open vintage", "Position in band", holder.getAdapterPosition(), "Position of the band", RatedVintageAdapter.this.bandPosition});
                    VintageNavigator.openVintageDetails(RatedVintageAdapter.this.activity, Long.valueOf(vintage.getId()), holder.image, ScreenSource.MARKET);
                }
            });
            bindPrice(holder, vintage);
        }
    }
}
