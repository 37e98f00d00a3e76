/*
 * Supplies one title row per entry of TITLES, binding position i to TITLES[i] in the shared header
 * layout.
 */
package com.soltator.android.wineexplorer.binders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltator.android.wineexplorer.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

/**
 * The titles of the filter list's sections, in their order: styles, foods, grapes, countries and
 * vintages.
 */
public final class HeaderAdapter extends DataBinder<RecyclerView.ViewHolder> {
    /**
     * The order of this array is the order of the titles; a section whose title is missing here
     * gets no header.
     */
    static final int[] TITLES = {R.string.explorer_regional_styles, R.string.explorer_food_pairings,
            R.string.explorer_grapes, R.string.explorer_countries, R.string.explorer_vintages};

    public HeaderAdapter(DataBindAdapter dataBindAdapter) {
        super(dataBindAdapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_filter_header, parent, false)) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(TITLES[position]);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at five, whether or not a section has any items.
        return TITLES.length;
    }
}
