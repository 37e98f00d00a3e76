/*
 * Each field is looked up once when the holder is created, so binding a row can set icon, name and
 * mark without searching the row's views again.
 */
package com.soltator.android.wineexplorer.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltator.android.wineexplorer.R;

/**
 * A row of the filter_binder_item layout: icon, name and selection mark.
 */
public final class FilterItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView name;
    /**
     * Kept as a plain View, so the selection mark can be any view type in the layout.
     */
    public final View check;

    public FilterItemViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        check = itemView.findViewById(R.id.selection);
    }
}
