/*
 * Renders the countries list as header rows, each showing the country's name in the filter header
 * layout.
 */
package com.soltator.android.wineexplorer.binders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.vivinomodels.Country;
import com.soltator.android.wineexplorer.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * One header per country in the regional style picker, in the order of the countries list.
 */
public final class WineStyleHeaderBinder extends DataBinder<RecyclerView.ViewHolder> {
    /**
     * Filled by the owner; the header count always equals this list's size.
     */
    public final List<Country> countries = new ArrayList<>();

    public WineStyleHeaderBinder(DataBindAdapter dataBindAdapter) {
        super(dataBindAdapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explorer_filter_header, parent, false)) {
        };
    }

    /**
     * The header layout's root must be a TextView, because the whole item view is cast to one.
     * Position i shows countries.get(i), so the list order is the header order.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(countries.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }
}
