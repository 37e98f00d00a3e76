/*
 * Lists wine styles grouped by country for picking. Each country has a header, at most three
 * styles, and a show-all row until that row is tapped. The constructor loads styles, the user's
 * own style ratings and countries from the database, and groups the styles by country in query
 * order. filter() rebuilds what each binder shows for a search text, and getEnumFromPosition
 * computes row kinds from the same grouping. The selection lives in the selectedIds list passed
 * in, and styles outside the chosen countries or wine types are shown as disabled.
 */
package com.soltator.android.wineexplorer.adapter;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.soltator.android.wineexplorer.binders.ShowAllBinder;
import com.soltator.android.wineexplorer.binders.WineStyleHeaderBinder;
import com.soltator.android.wineexplorer.binders.WineStyleSelectionBinder;
import com.soltator.android.wineexplorer.tree.FilterNode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WineStyleAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter {

    private static final String TAG = WineStyleAdapter.class.getSimpleName();

    // Data.
    private HashMap<Long, UserWineStyle> userWineStylesById = new HashMap<>();
    private HashMap<String, Country> countriesByCode;
    private List<Country> countries;
    /**
     * Countries whose show-all row was tapped; filter() clears it, so a new search collapses them
     * all again.
     */
    private Set<String> expandedCountries;
    /**
     * Owned by the caller and changed in place on each click, so the caller sees the selection
     * without a callback.
     */
    private final ArrayList<Long> selectedIds;
    /**
     * Holds only the countries that have a known Country and at least one style matching the last
     * filter. It is kept in the same order as the headers, which getEnumFromPosition() relies on to work out row
     * positions.
     */
    private LinkedHashMap<String, ArrayList<WineStyle>> visibleStylesByCountry;
    private List<WineStyle> wineStyles;
    private List<UserWineStyle> userWineStyles;
    /**
     * All styles grouped by country code, built once; filter() reads it as the source for every
     * search text.
     */
    private LinkedHashMap<String, ArrayList<WineStyle>> stylesByCountry;

    // Binders.
    private WineStyleHeaderBinder headerBinder;
    private ShowAllBinder showAllBinder;
    private WineStyleSelectionBinder wineStyleSelectionBinder;


    public WineStyleAdapter(final ArrayList<Long> selectedIds, final ArrayList<String> selectedCountries, final ArrayList<WineType> selectedWineTypes) {
        /*
         * Init data.
         */
        wineStyles = SoltatorDbHelper.wineStyleDao.queryBuilder().orderAsc(WineStyleDao.Properties.Country).build().list();
        userWineStyles = SoltatorDbHelper.userWineStyleDao.queryBuilder().build().list();

        if (userWineStyles != null) {
            for (final UserWineStyle userWineStyle : userWineStyles) {
                this.userWineStylesById.put(userWineStyle.getStyle_id(), userWineStyle);
            }
        }

        countriesByCode = new HashMap<>();
        countries = SoltatorDbHelper.countryDao.queryBuilder().build().list();
        if (countries != null) {
            for (final Country country : countries) {
                this.countriesByCode.put(country.getCode(), country);
            }
        }

        expandedCountries = new HashSet<>();
        visibleStylesByCountry = new LinkedHashMap<>();
        stylesByCountry = new LinkedHashMap<>();
        this.selectedIds = selectedIds;

        /*
         * Group wine styles by country.
         */
        // A null or empty style list leaves stylesByCountry empty, so filter() shows no rows.
        if (wineStyles != null && !wineStyles.isEmpty()) {
            for (final WineStyle wineStyle : wineStyles) {
                final String country = wineStyle.getCountry();

                if (!stylesByCountry.containsKey(country)) {
                    stylesByCountry.put(country, new ArrayList<WineStyle>());
                }

                stylesByCountry.get(country).add(wineStyle);
            }
        }

        /*
         * Header binder. Normal view type.
         */
        headerBinder = new WineStyleHeaderBinder(this);
        putBinder(WineStyleViewType.HEADER, headerBinder);


        /*
         * Selection binder. Multiple view types.
         */
        wineStyleSelectionBinder = new WineStyleSelectionBinder(this, new WineStyleSelectionBinder.WineStyleSelectionListener() {
            @Override
            public void onWineStyleClicked(WineStyle wineStyle) {
                // Toggles the style by id; remove takes the boxed id as a value, not as an index.
                if (selectedIds.contains(wineStyle.getId())) {
                    selectedIds.remove(wineStyle.getId());
                }
                else {
                    selectedIds.add(wineStyle.getId());
                }
            }

            @Override
            public boolean isWineStyleSelected(WineStyle wineStyle) {
                return selectedIds.contains(wineStyle.getId());
            }

            @Override
            public boolean isWineStyleDisabled(WineStyle wineStyle) {
                // A style is disabled when getDisabledFilters finds at least one filter that rules
                // it out.
                return !getDisabledFilters(wineStyle).isEmpty();
            }

            // Returns the user's average for the style from the map built at construction, or null
            // when the user has not rated it.
            @Override
            public Float getUserRating(WineStyle wineStyle) {
                return userWineStylesById.containsKey(wineStyle.getId()) ? userWineStylesById.get(wineStyle.getId()).getRatings_average() : null;
            }

            @Override
            public void onDisabledWineStyleClicked(int adapterPosition, WineStyle wineStyle) {
                // Posts a FilterNode on the default EventBus that carries the row position and the
                // filters blocking this style.
                FilterNode filterNode = new FilterNode(ExploreNavigation.FilterType.STYLES, adapterPosition, getDisabledFilters(wineStyle));
                EventBus.getDefault().post(filterNode);
            }

            private List<ExploreNavigation.FilterType> getDisabledFilters(WineStyle wineStyle) {
                List<ExploreNavigation.FilterType> filterTypes = new ArrayList<>();

                // An empty selection means no limit, so the country filter blocks only once some
                // country is chosen. With FR chosen, for example, an IT style gets COUNTRIES.
                if (!selectedCountries.isEmpty() && !selectedCountries.contains(wineStyle.getCountry())) {
                    filterTypes.add(ExploreNavigation.FilterType.COUNTRIES);
                }

                if (!selectedWineTypes.isEmpty() && !selectedWineTypes.contains(wineStyle.getWine_type_id())) {
                    filterTypes.add(ExploreNavigation.FilterType.TYPES);
                }

                return filterTypes;
            }
        });
        putBinder(WineStyleViewType.WINE_STYLE_SELECTION, wineStyleSelectionBinder);


        /*
         * Show all binder. Multiple view types.
         */
        showAllBinder = new ShowAllBinder(this, new ShowAllBinder.ShowAllListener() {
            @Override
            public void onShowAllClicked(String code) {
                // The set must be updated before any layout happens, because getEnumFromPosition() reads it. Once a
                // country is expanded, its show-all row disappears from the position math.
                expandedCountries.add(code); // Keep track in the wine styles adapter.
                WineStyleAdapter.this.getDataBinder(WineStyleViewType.SHOW_ALL).notifyBinderDataSetChanged();

                WineStyleSelectionBinder binder = (WineStyleSelectionBinder) WineStyleAdapter.this.getDataBinder(WineStyleViewType.WINE_STYLE_SELECTION);
                

                // The country's hidden styles, from index 3 on, are inserted right after the last
                // of its three shown styles in the binder's flat list. For a country with 5
                // matches, styles 3 and 4 follow the third shown one.
                ArrayList<WineStyle> wineStyles = visibleStylesByCountry.get(code);
                int totalStyles = wineStyles.size();

                // Update the wine styles binder.
                List<WineStyle> additionalStyles = wineStyles .subList(3, totalStyles);

                // indexOf finds the last shown style of this country in the flat list, and +1 is
                // where the extra styles go.
                int startIndex = binder.styles.indexOf(binder.visibleStylesByCountry.get(code).get(binder.visibleStylesByCountry.get(code).size() - 1)) + 1;

                binder.styles.addAll(startIndex, additionalStyles);
                binder.notifyBinderDataSetChanged();

                WineStyleAdapter.this.getDataBinder(WineStyleViewType.WINE_STYLE_SELECTION).mDataBindAdapter.notifyDataSetChanged();
            }
        });
        putBinder(WineStyleAdapter.WineStyleViewType.SHOW_ALL, showAllBinder);
    }

    public enum WineStyleViewType {
        HEADER, WINE_STYLE_SELECTION, SHOW_ALL
    }

    @Override
    public final WineStyleViewType getEnumFromOrdinal(int i) {
        return WineStyleViewType.values()[i];
    }

    /**
     * Walks countries in header order. Each country takes a header plus its styles, or, when it
     * has more than three and is not expanded, a header, three styles and a show-all row. For
     * country A with 5 styles and B with 2, that gives header 0, styles 1 to 3, show-all 4, header
     * 5, and styles 6 and 7.
     */
    @Override
    public final WineStyleViewType getEnumFromPosition(int i) {
        ArrayList<Integer> headerPositions = new ArrayList<>();

        ArrayList<Integer> showAllPositions = new ArrayList<>();
        int startIndex = 0;
        for (Map.Entry<String, ArrayList<WineStyle>> countryEntry : visibleStylesByCountry.entrySet()) {
            headerPositions.add(startIndex);
            if (!expandedCountries.contains(countryEntry.getKey()) && countryEntry.getValue().size() > 3) {
                showAllPositions.add(startIndex + 3 + 1);
                startIndex = startIndex + 3 + 1 + 1;
            }
            else {
                startIndex = startIndex + countryEntry.getValue().size() + 1;
            }
        }

        return headerPositions.contains(i) ? WineStyleViewType.HEADER : showAllPositions.contains(i) ? WineStyleViewType.SHOW_ALL : WineStyleViewType.WINE_STYLE_SELECTION;
    }

    /**
     * Rebuilds every visible row for a search text; null or empty text keeps all styles. Matching
     * is a substring test on English lower-case names, so "pinot" matches "Pinot Noir".
     */
    public void filter(String filterText) {
        /*
         * Clear data.
         */
        headerBinder.countries.clear();

        wineStyleSelectionBinder.visibleStylesByCountry.clear();
        wineStyleSelectionBinder.styles.clear();

        showAllBinder.showAllCountries.clear();

        expandedCountries.clear();
        visibleStylesByCountry.clear();

        // The binders were just emptied, so the list is told now and again after refilling.
        notifyDataSetChanged(); // Notify the recycler view immediately.

        /*
         * Calculate filtered countries and styles.
         */
        for (String country : stylesByCountry.keySet()) {
            // Every country gets an entry, even with no matches; the pass below removes those that
            // get no header.
            visibleStylesByCountry.put(country, new ArrayList<WineStyle>());

            for (WineStyle wineStyle : stylesByCountry.get(country)) {
                String wineStyleName = wineStyle.getName();

                if (filterText == null || filterText.isEmpty() || wineStyleName.toLowerCase(Locale.ENGLISH).contains(filterText.toLowerCase(Locale.ENGLISH))) {
                    visibleStylesByCountry.get(country).add(wineStyle);
                }
            }
        }

        ArrayList<String> invisibleCountryCodes = new ArrayList<>();
        for (Map.Entry<String, ArrayList<WineStyle>> countryEntry : visibleStylesByCountry.entrySet()) {
            // Countries without a Country row, or with no matches, get no header. They are removed
            // below so that headers and getEnumFromPosition() stay aligned.
            if (countriesByCode.get(countryEntry.getKey()) != null && countryEntry.getValue().size() != 0) {
                headerBinder.countries.add(countriesByCode.get(countryEntry.getKey()));

                // Put up to 3 styles into the main binder.
                if (countryEntry.getValue().size() > 3) {
                    wineStyleSelectionBinder.setCountryStyles(countryEntry.getKey(), countryEntry.getValue().subList(0, 3));

                    // Countries with more styles get a show all item.
                    showAllBinder.showAllCountries.add(countryEntry.getKey());
                    showAllBinder.notifyBinderDataSetChanged();
                }
                else {
                    wineStyleSelectionBinder.setCountryStyles(countryEntry.getKey(), countryEntry.getValue());
                }
            }
            else {
                invisibleCountryCodes.add(countryEntry.getKey());
            }
        }

        // Removal runs after the loop because removing map entries while iterating over them would
        // throw a ConcurrentModificationException.
        for (String invisibleCountryCode : invisibleCountryCodes) {
            visibleStylesByCountry.remove(invisibleCountryCode);
        }

        notifyDataSetChanged();
    }
}
