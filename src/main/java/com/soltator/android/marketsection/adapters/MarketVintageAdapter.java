/*
 * Shows market vintages with the similar-wines row layout, starting from an empty list. It reuses
 * the parent's binding, then makes each row with a vintage open that vintage's details with a
 * market screen source, binds its price and sets a not-available label.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.view.View;

import com.android.soltator.activities.SimilarWineViewHolder;
import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.soltator.android.marketsection.R;

import java.util.ArrayList;
import java.util.List;

public class MarketVintageAdapter extends SimilarWinesAdapter {
    private static final String tag = MarketVintageAdapter.class.getSimpleName();

    public MarketVintageAdapter(Activity activity) {
        this(new ArrayList<Vintage>(), activity);
    }

    private MarketVintageAdapter(List<Vintage> vintages, Activity activity) {
        super(vintages, ScreenSource.MARKET);
        this.activity = activity;
    }

    @Override
    public final void bindWine(final SimilarWineViewHolder holder, int position) {
        super.bindWine(holder, position);
        // Visibility is forced on after the parent bind, so the row shows whatever the parent set.
        holder.itemView.setVisibility(View.VISIBLE);
        final Vintage vintage = this.getVintage(position);

        // For a null vintage, nothing is added here beyond the parent's binding: no click
        // listener, price or label.
        if ( vintage != null ) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    VintageNavigator.openVintageDetails(
                            MarketVintageAdapter.this.activity,
                            vintage.getId(),
                            holder.image,
                            ScreenSource.MARKET
                    );
                }
            });

            bindPrice(holder, vintage);
            // Every bound vintage gets the not-available string as its availability text.
            holder.availability.setText(R.string.not_available);
        }
    }
}
