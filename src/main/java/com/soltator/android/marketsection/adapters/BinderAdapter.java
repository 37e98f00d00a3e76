/*
 * Lets callers add Band objects as binders to a list-based multi-view-type adapter, and gives each
 * row its position as its item id, with stable ids turned off.
 */
package com.soltator.android.marketsection.adapters;

import com.soltator.android.marketsection.band.Band;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;
import com.yqritc.recyclerviewmultipleviewtypesadapter.ListBindAdapter;

public class BinderAdapter extends ListBindAdapter
{
    private static final String tag = BinderAdapter.class.getSimpleName();

    /**
     * Stable ids stay off because getItemId returns the position, which changes when rows shift.
     */
    public BinderAdapter() {
        setHasStableIds(false);
    }

    public final void addBinder(Band band) {
       // The cast fails with a ClassCastException for any Band that is not also a DataBinder.
       super.addBinder((DataBinder) band);
    }

    @Override
    public final long getItemId(int position) {
        try {
            getBinderList().get(position); //This can throw; any failure is ignored.
            int which = getItemViewType(position);
            new StringBuilder("Which binder does this position belong to: ").append(which).append(" <- ").append(position);
        } catch (Exception nullPointerException) {
        }

        // The id is the position itself, e.g. row 3 gets id 3.
        return position;
    }
}
