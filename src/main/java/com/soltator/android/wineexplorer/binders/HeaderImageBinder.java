/*
 * Supplies the adapter with exactly one row, which inflates the header image layout and binds no
 * data to it.
 */
package com.soltator.android.wineexplorer.binders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.WineExplorerAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

/**
 * The picture at the top of the wine explorer.
 */
public final class HeaderImageBinder extends DataBinder<RecyclerView.ViewHolder> {

    public HeaderImageBinder(WineExplorerAdapter adapter) {
        super(adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract, and this
        // row has no child views to hold.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_header_image, parent, false)) {
        };
    }

    /**
     * There is nothing to bind, because the layout's content is fixed.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
