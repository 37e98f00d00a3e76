/*
 * Feeds grape rows into the shared filter list through FilterItemBinder and forwards the selection
 * check and the toggle to the GrapeListener. It keeps the base defaults, so no grape is disabled
 * and rows have no icon.
 */
package com.soltator.android.wineexplorer.binders;

import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The grape rows of the filter list.
 */
public final class GrapeAdapter extends FilterItemBinder<Grape> {
    /**
     * Final but mutable: the owner fills it in place, and the row count follows its size.
     */
    public final List<Grape> grapes = new ArrayList<>();
    private final GrapeListener listener;

    public GrapeAdapter(DataBindAdapter dataBindAdapter, GrapeListener listener) {
        super(dataBindAdapter);
        this.listener = listener;
    }

    @Override
    List<Grape> items() {
        return grapes;
    }

    @Override
    String name(Grape grape) {
        return grape.getName();
    }

    @Override
    boolean isSelected(Grape grape) {
        return listener.isGrapeSelected(grape);
    }

    @Override
    void toggle(Grape grape) {
        listener.toggleGrape(grape);
    }

    public interface GrapeListener {
        void toggleGrape(Grape grape);

        boolean isGrapeSelected(Grape grape);
    }
}
