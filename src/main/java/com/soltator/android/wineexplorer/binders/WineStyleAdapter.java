/*
 * Binds regional styles as filter rows, asking the WineStyleListener whether each one is selected
 * or disabled and passing taps on to it. Unlike vintage rows, a style can be disabled, and a tap
 * on a disabled row is reported to the listener together with its adapter position.
 */
package com.soltator.android.wineexplorer.binders;

import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.soltator.android.wineexplorer.tree.FiltersChangedEvent;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The regional style rows of the filter list. A toggle asks for the wine types to follow the
 * selected styles again.
 */
public final class WineStyleAdapter extends FilterItemBinder<WineStyle> {
    /**
     * Filled from outside; items hands out this same list unchanged.
     */
    public final List<WineStyle> wineStyles = new ArrayList<>();
    private final WineStyleListener listener;

    public WineStyleAdapter(DataBindAdapter dataBindAdapter, WineStyleListener listener) {
        super(dataBindAdapter);
        this.listener = listener;
    }

    @Override
    List<WineStyle> items() {
        return wineStyles;
    }

    @Override
    String name(WineStyle style) {
        return style.getName();
    }

    @Override
    boolean isSelected(WineStyle style) {
        return listener.isWineStyleSelected(style);
    }

    @Override
    boolean isDisabled(WineStyle style) {
        return listener.isWineStyleDisabled(style);
    }

    /**
     * Toggling does two things: the listener records the change, and then a FiltersChangedEvent is
     * posted.
     */
    @Override
    void toggle(WineStyle style) {
        listener.toggleWineStyle(style);
        // Posted after the listener call, so the new selection is already recorded when the event
        // goes out.
        EventBus.getDefault().post(new FiltersChangedEvent());
    }

    /**
     * The adapter position is passed through unchanged, so it counts every row in the adapter, not
     * only the style rows.
     */
    @Override
    void onDisabledClicked(int adapterPosition, WineStyle style) {
        listener.onDisabledWineStyleClicked(adapterPosition, style);
    }

    public interface WineStyleListener {
        void toggleWineStyle(WineStyle wineStyle);

        boolean isWineStyleSelected(WineStyle wineStyle);

        boolean isWineStyleDisabled(WineStyle wineStyle);

        void onDisabledWineStyleClicked(int adapterPosition, WineStyle wineStyle);
    }
}
