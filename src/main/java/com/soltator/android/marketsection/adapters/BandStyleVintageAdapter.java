/*
 * Lists vintages for one wine style in a band, using SimilarWinesAdapter to draw each row and its
 * price. Each bound row that has a vintage gets a click listener. The listener opens that
 * vintage's details and posts an event with the band type, the row's position, styleId and the
 * band's position. styleId is read when the click happens, so changing it, or calling reset after
 * setDefaultStyleId, changes what later clicks report. setVintages and reset both empty the list
 * first.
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
 * A band of vintages for a wine style; posts the style id with the click event.
 */
public final class BandStyleVintageAdapter extends SimilarWinesAdapter {

    private int actionId;
    /**
     * Public, and read at click time rather than at bind time; it stays null until it is set or
     * reset copies the default into it.
     */
    public Long styleId;
    private ScreenSource source;
    /** The style reported when no style is set. */
    private Long defaultStyleId;

    public BandStyleVintageAdapter(Activity this_activity, FragmentManager fragmentManager, ScreenSource source, int action) {
        super(new ArrayList<Vintage>(), source, fragmentManager);
        actionId = AnalyticsEvents.Event2.MARKET_ACTION_BAND.code;
        this.source = ScreenSource.MARKET;
        this.activity = this_activity;
        this.source = source;
        this.actionId = action;
    }

    @Override
    public final void bindWine(final SimilarWineViewHolder holder, int position) {
        super.bindWine(holder, position);

        final Vintage vintage = getVintage(position);
        if (vintage != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    VintageNavigator.openVintageDetails(activity, Long.valueOf(vintage.getId()), holder.image, source);
                    // The array holds key/value pairs. holder.getAdapterPosition() gives the row's
                    // current place, which can differ from the position it was bound at.
                    EventPoster.postEvent(actionId, new Serializable[]{"Band type", bandType, "Action", "Open Vintage", "Position in band", Integer.valueOf(holder.getAdapterPosition()), "Style_id", styleId, "Position of the band", bandPosition});
                }
            });
            bindPrice(holder, vintage);
        }
    }

    public final void setDefaultStyleId(Long defaultStyleId) {
        this.defaultStyleId = defaultStyleId;
    }

    /** Empties the list; the style falls back to the default one when none is set. */
    public final void reset() {
        clear();
        // A styleId that is already set is kept. If the default is also null, styleId stays null.
        if (styleId == null) {
            styleId = defaultStyleId;
        }
    }

    /** Shows these vintages in place of the ones shown before. */
    public final void setVintages(List<Vintage> vintages) {
        clear();
        addVintages(vintages);
    }
}
