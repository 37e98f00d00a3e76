/*
 * Shows a band of vintages whose rows, when clicked, first post the given event with the band type
 * and positions, then open the vintage's details. The constructor fixes the event id, band type
 * and screen source. activity, bandType, bandPosition, sourceId and checkoutPrices are inherited
 * fields read at click time. Rows without a vintage get neither a listener nor a price.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.soltator.activities.SimilarWineViewHolder;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A band of vintages that opens the vintage details on click and posts the given event.
 */
public class BandVintageAdapter extends SimilarWinesAdapter {

    private int eventId;
    private ScreenSource source;

    public BandVintageAdapter(Activity this_activity, String band_type, int eventId, ScreenSource source, FragmentManager fragmentManager) {
        super(new ArrayList<Vintage>(), source, fragmentManager);
        this.activity = this_activity;
        this.bandType = band_type;
        this.eventId = eventId;
        this.source = source;
    }

    @Override
    public void bindWine(final SimilarWineViewHolder holder, int position) {
        super.bindWine(holder, position);
        final Vintage vintage = getVintage(position);
        if (vintage != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The event is posted before navigation. The position in band is read at click
                    // time, so it follows later moves of the row.
                    MainApplication.getApplicationInstance().postEvent(BandVintageAdapter.this.eventId, new Serializable[]{"Band type", BandVintageAdapter.this.bandType, "Action", "Open vintage", "Position in band", Integer.valueOf(holder.getAdapterPosition()), "Position of the band", BandVintageAdapter.this.bandPosition});

                    PriceAvailability priceAvailability;
                    boolean isDiscounted = false;
                    // The discount flag is worked out only on the market screen and only when the
                    // vintage has price availability. Anywhere else it stays false.
                    if (ScreenSource.MARKET.equals(BandVintageAdapter.this.source) && (priceAvailability = vintage.getPriceAvailability()) != null) {
                        // For example, a discounted-from price of 12.5 gives true. With 0, the
                        // result is true only for the "Found by Soltator price agent" band.
                        isDiscounted = priceAvailability.getRetail_vc_prices_discounted_from_price() > 0.0f || "Found by Soltator price agent".equals(BandVintageAdapter.this.bandType);
                    }
                    // The checkout price is looked up by vintage id in the inherited
                    // checkoutPrices and passed along with sourceId and the discount flag.
                    VintageNavigator.openVintageDetails(BandVintageAdapter.this.activity, Long.valueOf(vintage.getId()), holder.image, BandVintageAdapter.this.source, BandVintageAdapter.this.sourceId, BandVintageAdapter.this.checkoutPrices.get(vintage.getId()), isDiscounted);
                }
            });
            bindPrice(holder, vintage);
        }
    }
}
