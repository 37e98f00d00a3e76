package com.soltator.android.wineexplorer.binders;

import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The style rows of the regional style picker: the styles shown for each country, one country
 * after the other. A disabled style is reported with its index in styles.
 */
public final class WineStyleSelectionBinder extends FilterItemBinder<WineStyle> {
    public final List<WineStyle> styles = new ArrayList<>();
    /** The styles shown for each country, by country code. */
    public final Map<String, List<WineStyle>> visibleStylesByCountry = new LinkedHashMap<>();
    private final WineStyleSelectionListener listener;

    public WineStyleSelectionBinder(DataBindAdapter dataBindAdapter, WineStyleSelectionListener listener) {
        super(dataBindAdapter);
        this.listener = listener;
    }

    /** Shows these styles for the country, after those of the countries set before. */
    public void setCountryStyles(String countryCode, List<WineStyle> countryStyles) {
        visibleStylesByCountry.put(countryCode, countryStyles);
        styles.addAll(countryStyles);
    }

    @Override
    List<WineStyle> items() {
        return styles;
    }

    @Override
    String name(WineStyle style) {
        Float rating = listener.getUserRating(style);
        // The user's own average for the style, if any, follows the name: "Tuscan Chianti (4.2)".
        return rating != null ? String.format(Locale.ENGLISH, "%s (%.1f)", style.getName(), rating) : style.getName();
    }

    @Override
    boolean isSelected(WineStyle style) {
        return listener.isWineStyleSelected(style);
    }

    @Override
    boolean isDisabled(WineStyle style) {
        return listener.isWineStyleDisabled(style);
    }

    @Override
    void toggle(WineStyle style) {
        listener.onWineStyleClicked(style);
    }

    @Override
    void onDisabledClicked(int adapterPosition, WineStyle style) {
        listener.onDisabledWineStyleClicked(styles.indexOf(style), style);
    }

    public interface WineStyleSelectionListener {
        void onWineStyleClicked(WineStyle wineStyle);

        boolean isWineStyleSelected(WineStyle wineStyle);

        boolean isWineStyleDisabled(WineStyle wineStyle);

        Float getUserRating(WineStyle wineStyle);

        void onDisabledWineStyleClicked(int position, WineStyle wineStyle);
    }
}
