/*
 * Feeds the years list into the shared filter-row binder. Each year's text is the row label, and
 * selection state and toggles are delegated to the VintageListener.
 */
package com.soltator.android.wineexplorer.binders;

import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The vintage year rows of the filter list.
 */
public final class VintageAdapter extends FilterItemBinder<Integer> {
    /**
     * Filled by the owner; items returns this same list rather than a copy.
     */
    public final List<Integer> years = new ArrayList<>();
    private final VintageListener listener;

    public VintageAdapter(DataBindAdapter dataBindAdapter, VintageListener listener) {
        super(dataBindAdapter);
        this.listener = listener;
    }

    @Override
    List<Integer> items() {
        return years;
    }

    @Override
    String name(Integer year) {
        // For example, 2015 is labelled "2015".
        return year.toString();
    }

    @Override
    boolean isSelected(Integer year) {
        return listener.isVintageSelected(year);
    }

    @Override
    void toggle(Integer year) {
        listener.toggleVintage(year);
    }

    public interface VintageListener {
        void toggleVintage(Integer year);

        boolean isVintageSelected(Integer year);
    }
}
