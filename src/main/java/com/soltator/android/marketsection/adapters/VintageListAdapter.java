/*
 * Shows a list of market vintages. Tapping the container of a row that has a vintage posts the
 * market band event with the fixed band type "VC specific", then opens that vintage's details.
 * SimilarWinesAdapter draws the rows and prices. The private constructor starts the adapter with
 * an empty list and the market screen source.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.soltator.activities.SimilarWineViewHolder;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.EventPoster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of market vintages that opens the vintage details on click.
 */
public final class VintageListAdapter extends SimilarWinesAdapter {

    public VintageListAdapter(Activity this_activity, FragmentManager fragmentManager) {
        this(new ArrayList<Vintage>(), this_activity, fragmentManager);
    }

    private VintageListAdapter(List<Vintage> list, Activity this_activity, FragmentManager fragmentManager) {
        super(list, ScreenSource.MARKET, fragmentManager);
        activity = this_activity;
    }

    @Override
    public final void bindWine(final SimilarWineViewHolder holder, int position) {
        super.bindWine(holder, position);
        // This is set on every bind, so a recycled row that was left hidden shows again, even when
        // no vintage is found for this position.
        holder.itemView.setVisibility(View.VISIBLE);
        final Vintage vintage = getVintage(position);

        if (vintage != null) {

            // The listener goes on the container view, not the whole row, and the position is read
            // when the click happens.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND, new Serializable[]{"Band type", "VC specific", "Action", "Open vintage", "Position in band", Integer.valueOf(holder.getAdapterPosition()), "Position of the band", bandPosition});
                    VintageNavigator.openVintageDetails(activity, Long.valueOf(vintage.getId()), holder.image, ScreenSource.MARKET);
                }
            });

            bindPrice(holder, vintage);
        }
    }
}
