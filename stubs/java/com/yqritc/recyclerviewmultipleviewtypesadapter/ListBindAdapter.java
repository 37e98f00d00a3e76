/*
 * Stand-in for ListBindAdapter of the yqritc RecyclerView-MultipleViewTypesAdapter library (not
 * served by any registry), written from its callers: BinderAdapter and PurchaseAdapter.
 */
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Binders shown one after the other in the order they were added; the view type of a row is the
 * index of its binder in that list.
 */
public class ListBindAdapter extends DataBindAdapter {

    private final List<DataBinder> mBinderList = new ArrayList<>();

    @Override
    public int getItemCount() {
        int itemCount = 0;
        for (DataBinder binder : mBinderList) {
            itemCount += binder.getItemCount();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = 0;
        for (int viewType = 0; viewType < mBinderList.size(); viewType++) {
            itemCount += mBinderList.get(viewType).getItemCount();
            if (position < itemCount) {
                return viewType;
            }
        }
        throw new IllegalArgumentException("no binder for position " + position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DataBinder> T getDataBinder(int viewType) {
        return (T) mBinderList.get(viewType);
    }

    @Override
    public int getPosition(DataBinder binder, int binderPosition) {
        int viewType = mBinderList.indexOf(binder);
        if (viewType < 0) {
            throw new IllegalStateException("binder does not exist in adapter");
        }
        int position = binderPosition;
        for (int i = 0; i < viewType; i++) {
            position += mBinderList.get(i).getItemCount();
        }
        return position;
    }

    @Override
    public int getBinderPosition(int position) {
        int binderPosition = position;
        for (DataBinder binder : mBinderList) {
            int binderItemCount = binder.getItemCount();
            if (binderPosition < binderItemCount) {
                break;
            }
            binderPosition -= binderItemCount;
        }
        return binderPosition;
    }

    public List<DataBinder> getBinderList() {
        return mBinderList;
    }

    public void addBinder(DataBinder binder) {
        mBinderList.add(binder);
    }
}
