/*
 * A fixed closing band that needs no data. load posts its show analytics event and reports loaded
 * straight away. Each bind wires the show-me view so that a click posts a new ItemCount2 object on
 * the default EventBus, followed by an action analytics event.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;

import de.greenrobot.event.EventBus;

public class LastCardBand extends BaseBand {

    static final class LastCardViewHolder extends RecyclerView.ViewHolder {

        View showMeView;

        public LastCardViewHolder(View itemView) {
            super(itemView);
            showMeView = itemView.findViewById(R.id.show_me);
        }
    }

    private static String logTag = LastCardBand.class.getSimpleName();

    protected Activity activity;

    public LastCardBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter mainAdapter, Activity activity) {
        super(mainAdapter);
        this.activity = activity;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_last_card, parent, false);

        return new LastCardViewHolder(itemView);
    }

    /**
     * The click listener is set anew on each bind, replacing any listener from an earlier bind of
     * a reused holder.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LastCardViewHolder) holder).showMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.android.soltator.winedetails.data.ItemCount2 itemCount2 = new com.android.soltator.winedetails.data.ItemCount2();
                EventBus.getDefault().post(itemCount2);
                EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND, "Band type", "WE search", "Action", "Show me",
                        "Position of the band", getBandPosition(0));
            }
        });
    }

    @Override
    public void load( BandCallback bandCallback) {
        // This band never fails to load, and its show event is posted at load time rather than
        // when the row is bound.
        EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND, "Band type", "WE search", "Position of the band", getBandPosition(0));
        bandCallback.onLoaded();
    }
}
