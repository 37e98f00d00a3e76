package com.soltator.android.wineexplorer.band;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.PopularSearchAdapter;
import com.soltator.android.wineexplorer.preset.WineExplorerPreset;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.List;

/**
 * One row of preset searches, side by side. Tapping a preset opens its results.
 */
public class WineListBand extends DataBinder<RecyclerView.ViewHolder> {
    public final DataBindAdapter adapter;
    public final List<WineExplorerPreset> presets;
    private final int viewType;

    public WineListBand(DataBindAdapter adapter, List<WineExplorerPreset> presets, int viewType) {
        super(adapter);
        this.adapter = adapter;
        this.presets = presets;
        this.viewType = viewType;
    }

    /** The market's form of the constructor; the last argument is not read. */
    public WineListBand(DataBindAdapter adapter, List<WineExplorerPreset> presets, int viewType, byte unused) {
        this(adapter, presets, viewType);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_popular_band, parent, false)) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        openSearchResults();
        RecyclerView recyclerView = holder.itemView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new PopularSearchAdapter(presets, viewType, null));
    }

    @Override
    public int getItemCount() {
        return presets.isEmpty() ? 0 : 1;
    }

    /** Readies the presets' searches for their results: they take the current price range. */
    public void openSearchResults() {
        WineExplorerPreset.applyPriceRange(presets);
    }
}
