/*
 * Feeds country rows into the shared filter list through FilterItemBinder, which does the binding
 * and the click handling. Every question about a country is forwarded to the CountryListener:
 * whether it is selected or disabled, the toggle, and a click on a disabled row. The countries
 * field, filled by the owner, is the list itself.
 */
package com.soltator.android.wineexplorer.binders;

import com.android.vivino.databasemanager.vivinomodels.Country;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The country rows of the filter list.
 */
public final class CountryAdapter extends FilterItemBinder<Country> {
    /**
     * Final but mutable: the owner fills it in place, and the row count follows its size.
     */
    public final List<Country> countries = new ArrayList<>();
    private final CountryListener listener;

    public CountryAdapter(DataBindAdapter dataBindAdapter, CountryListener listener) {
        super(dataBindAdapter);
        this.listener = listener;
    }

    @Override
    List<Country> items() {
        return countries;
    }

    @Override
    String name(Country country) {
        return country.getName();
    }

    @Override
    boolean isSelected(Country country) {
        return listener.isCountrySelected(country);
    }

    @Override
    boolean isDisabled(Country country) {
        return listener.isCountryDisabled(country);
    }

    @Override
    void toggle(Country country) {
        listener.toggleCountry(country);
    }

    @Override
    void onDisabledClicked(int adapterPosition, Country country) {
        // The position is the holder's position in the whole list, not an index into countries.
        listener.onDisabledCountryClicked(adapterPosition, country);
    }

    public interface CountryListener {
        void toggleCountry(Country country);

        boolean isCountrySelected(Country country);

        boolean isCountryDisabled(Country country);

        void onDisabledCountryClicked(int adapterPosition, Country country);
    }
}
