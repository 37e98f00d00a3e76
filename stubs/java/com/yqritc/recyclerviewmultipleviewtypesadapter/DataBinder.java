/*
 * Stand-in for DataBinder of the yqritc RecyclerView-MultipleViewTypesAdapter library (not served by
 * any registry), written from its callers: the market bands and the wine explorer binders.
 */
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One section of a {@link DataBindAdapter}: it creates and binds the rows of its own view type and
 * tells the adapter which of its rows changed, in its own (binder) positions.
 */
public abstract class DataBinder<T extends RecyclerView.ViewHolder> {

    /** The adapter that holds this binder. */
    public final DataBindAdapter mDataBindAdapter;

    public DataBinder(DataBindAdapter dataBindAdapter) {
        mDataBindAdapter = dataBindAdapter;
    }

    public abstract T newViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(T holder, int position);

    public abstract int getItemCount();

    /** Every row of the whole adapter changed, this binder's and the others'. */
    public final void notifyDataSetChanged() {
        mDataBindAdapter.notifyDataSetChanged();
    }

    /** All rows of this binder changed (their number stays as the adapter last saw it). */
    public final void notifyBinderDataSetChanged() {
        notifyBinderItemRangeChanged(0, getItemCount());
    }

    public final void notifyBinderItemChanged(int position) {
        mDataBindAdapter.notifyBinderItemRangeChanged(this, position, 1);
    }

    public final void notifyBinderItemRangeChanged(int positionStart, int itemCount) {
        mDataBindAdapter.notifyBinderItemRangeChanged(this, positionStart, itemCount);
    }

    public final void notifyBinderItemRemoved(int position) {
        mDataBindAdapter.notifyBinderItemRemoved(this, position);
    }
}
