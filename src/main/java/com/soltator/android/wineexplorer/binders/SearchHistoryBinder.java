/*
 * Adds a single tappable row that starts RecentSearchesActivity. The row is shown only when the
 * adapter reports at least one recent search.
 */
package com.soltator.android.wineexplorer.binders;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.activities.RecentSearchesActivity;
import com.soltator.android.wineexplorer.adapter.WineExplorerAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

/**
 * The "show all" row under the recent searches; it opens the whole search history.
 */
public final class SearchHistoryBinder extends DataBinder<RecyclerView.ViewHolder> {
    /**
     * Held so that each getItemCount call can ask the adapter for the recent search count.
     */
    private final WineExplorerAdapter adapter;

    public SearchHistoryBinder(WineExplorerAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_show_all, parent, false)) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The listener is set again on every bind, since recycled holders are rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), RecentSearchesActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A count of 3 gives one row, and a count of 0 gives none, which hides the row entirely.
        return adapter.getRecentSearchCount() > 0 ? 1 : 0;
    }
}
