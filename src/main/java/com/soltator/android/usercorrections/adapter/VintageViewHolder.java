package com.soltator.android.usercorrections.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vivino.databasemanager.vivinomodels.Vintage;

/**
 * A row or cell of a vintage list. Rows that show the search text bind through
 * {@link VintageBindable} instead and leave this empty.
 */
public class VintageViewHolder extends RecyclerView.ViewHolder {

    public VintageViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(Vintage vintage) {
    }
}
