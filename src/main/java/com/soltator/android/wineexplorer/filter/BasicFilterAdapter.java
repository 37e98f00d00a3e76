/*
 * A single-row band that hosts the main filter panel inside a multi-type RecyclerView adapter.
 * Creating its view holder builds a FilterPanel bound to the current search and stores it in
 * searchFilterView. Because of this, listener and showCount must be set before the row is first
 * created. show and hide switch the row count between one and zero, and load reports completion at
 * once since nothing is fetched.
 */
package com.soltator.android.wineexplorer.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.band.Band;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.panel.FilterPanel;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

public class BasicFilterAdapter extends DataBinder implements Band {
    private static final String TAG = BasicFilterAdapter.class.getSimpleName();
    /**
     * Controls whether the band contributes its one row; show and hide toggle it.
     */
    public boolean enabled = true;
    public FilterSectionAdapter.FilterSectionListener listener;
    /**
     * Replaced each time a view holder is created, so it points at the panel of the most recent
     * holder.
     */
    public FilterPanel searchFilterView;
    public boolean showCount;
    private WineExplorerSearch search;
    private final String title;

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wine_explorer_filter_basic,
                parent, false);
        return new BasicViewHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int positionInData) {
        final BasicViewHolder vh = (BasicViewHolder) holder;
        // A null title, as set by the two-argument constructor, leaves the title view as inflated.
        if (title != null) {
            vh.titleView.setText(title);
            vh.titleView.setVisibility(View.VISIBLE);
        }
    }

    public BasicFilterAdapter(DataBindAdapter builder, WineExplorerSearch search) {
        this(builder, search, null);
    }

    public BasicFilterAdapter(DataBindAdapter builder, WineExplorerSearch search, final String title) {
        super(builder);
        this.search = search;
        this.title = title;
    }

    @Override
    public final void load(BandCallback onLoaded) {
        onLoaded.onLoaded();
    }

    @Override
    public final int getItemCount() {
        return this.enabled ? 1 : 0;
    }

    @Override
    public final void cancel() {

    }

    @Override
    public final void show() {
        this.enabled = true;
    }

    @Override
    public final void hide() {
        this.enabled = false;
    }

    public final class BasicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public BasicViewHolder(final View itemView) {
            super(itemView);
            searchFilterView = new FilterPanel(itemView, listener, showCount);
            searchFilterView.bindSearch(search);
            // One touch listener instance is shared by both the price and rating sliders.
            FilterPanel.OnSeekbarTouchListener touchListener = new FilterPanel.OnSeekbarTouchListener(searchFilterView);
            searchFilterView.priceSlider.setOnTouchListener(touchListener);
            searchFilterView.ratingSlider.setOnTouchListener(touchListener);
            // Fires once per created holder, after the panel has been bound to the search.
            if (listener != null) {
                listener.onBound();
            }
            this.titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
