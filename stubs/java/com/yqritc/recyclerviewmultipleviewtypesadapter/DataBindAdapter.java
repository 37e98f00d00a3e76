/*
 * Stand-in for DataBindAdapter of the yqritc RecyclerView-MultipleViewTypesAdapter library (not
 * served by any registry), written from its callers: the market bands and the wine explorer adapters.
 */
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter made of {@link DataBinder}s: each view type is one binder, and each adapter
 * position maps to one row (binder position) of one binder.
 */
public abstract class DataBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDataBinder(viewType).newViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int binderPosition = getBinderPosition(position);
        getDataBinder(viewHolder.getItemViewType()).bindViewHolder(viewHolder, binderPosition);
    }

    @Override
    public abstract int getItemCount();

    @Override
    public abstract int getItemViewType(int position);

    /** The binder that shows the rows of this view type. */
    public abstract <T extends DataBinder> T getDataBinder(int viewType);

    /** Adapter position of row {@code binderPosition} of {@code binder}. */
    public abstract int getPosition(DataBinder binder, int binderPosition);

    /** Row of its binder that the adapter position {@code position} shows. */
    public abstract int getBinderPosition(int position);

    public void notifyBinderItemRangeChanged(DataBinder binder, int positionStart, int itemCount) {
        for (int i = positionStart; i < positionStart + itemCount; i++) {
            notifyItemChanged(getPosition(binder, i));
        }
    }

    public void notifyBinderItemRemoved(DataBinder binder, int position) {
        notifyItemRemoved(getPosition(binder, position));
    }
}
