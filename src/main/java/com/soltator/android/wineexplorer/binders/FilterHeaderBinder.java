/*
 * Adds one title row, an explorer_filter_header TextView, above the recent searches in the
 * explorer's adapter. Its row count comes from the adapter's recent search count each time it is
 * asked. The title therefore appears and disappears with the searches once the adapter is
 * notified.
 */
package com.soltator.android.wineexplorer.binders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.WineExplorerAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

/**
 * The "recent searches" title of the wine explorer, shown only when there are recent searches.
 */
public final class FilterHeaderBinder extends DataBinder<RecyclerView.ViewHolder> {
    private final WineExplorerAdapter adapter;

    public FilterHeaderBinder(WineExplorerAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_filter_header, parent, false)) {
        };
    }

    /**
     * The inflated root itself is cast to TextView, so explorer_filter_header has to be a bare
     * TextView.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(R.string.explorer_recent_searches);
    }

    @Override
    public int getItemCount() {
        // With no recent searches the binder has 0 rows, so no empty title is shown.
        return adapter.getRecentSearchCount() > 0 ? 1 : 0;
    }
}
