/*
 * Drives a single RecyclerView filter screen made of sections: a basic-filter row at position 0,
 * then for wine styles, food pairings, grapes, countries and vintages a header row, that section's
 * items and a show-all row. All selections live in the shared WineExplorerSearch: each section's
 * listener toggles ids in one of its lists, and the isSelected and isDisabled callbacks read them
 * back. The refresh methods rebuild one section's item list from the greenDAO tables, showing the
 * selected entries or, when nothing is selected, a short default list. Positions are not stored;
 * sectionAt and getItem derive them from the current item count of each binder, so every change to
 * a section's list must be followed by notifyDataSetChanged.
 */
package com.soltator.android.wineexplorer.adapter;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.databasemanager.vivinomodels.FoodDao;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.GrapeDao;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.android.vivino.cart.ExploreNavigation.FilterType;
import com.soltator.android.wineexplorer.activities.FilterSelectVintageActivity;
import com.soltator.android.wineexplorer.filter.BasicFilterAdapter;
import com.soltator.android.wineexplorer.binders.CountryAdapter;
import com.soltator.android.wineexplorer.binders.CountryAdapter.CountryListener;
import com.soltator.android.wineexplorer.filter.FoodFilterAdapter;
import com.soltator.android.wineexplorer.filter.FoodFilterAdapter.FoodSelectionListener;
import com.soltator.android.wineexplorer.binders.GrapeAdapter;
import com.soltator.android.wineexplorer.binders.GrapeAdapter.GrapeListener;
import com.soltator.android.wineexplorer.binders.HeaderAdapter;
import com.soltator.android.wineexplorer.binders.ShowAllAdapter;
import com.soltator.android.wineexplorer.binders.ShowAllAdapter.ShowAllValues;
import com.soltator.android.wineexplorer.binders.VintageAdapter;
import com.soltator.android.wineexplorer.binders.VintageAdapter.VintageListener;
import com.soltator.android.wineexplorer.binders.WineStyleAdapter;
import com.soltator.android.wineexplorer.binders.WineStyleAdapter.WineStyleListener;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

public class WineExplorerFilterAdapter extends EnumMapBindAdapter {
    private static final String TAG = WineExplorerFilterAdapter.class.getSimpleName();
    /**
     * Shared selection state; the listeners below mutate its id lists in place, so the screen and
     * this adapter see the same lists.
     */
    public WineExplorerSearch search;
    /**
     * Binder for position 0; its searchFilterView supplies the selected wine types, and some
     * callers guard against that view being null.
     */
    public BasicFilterAdapter basicFilter;

    /**
     * View types are Section ordinals, so an ordinal maps straight back to its constant.
     */
    @Override
    public final Enum getEnumFromOrdinal(int i) {
        return Section.values()[i];
    }

    /**
     * Position-to-section mapping is computed on every call from the current item counts; see
     * sectionAt.
     */
    @Override
    public final Enum getEnumFromPosition(int i) {
        return sectionAt(i);
    }

    public WineExplorerFilterAdapter(WineExplorerSearch search) {
        this.search = search;
        this.basicFilter = new BasicFilterAdapter(this, search);
        putBinder(Section.BASIC_FILTER, this.basicFilter);
        HeaderAdapter headerAdapter = new HeaderAdapter(this);
        putBinder(Section.HEADER, headerAdapter);
        // Each value is read when the show-all row asks for it, so the row sees the latest
        // selections rather than a snapshot taken here.
        ShowAllAdapter showAllAdapter = new ShowAllAdapter(this, new ShowAllValues() {
            @Override
            public final ArrayList<WineType> wineTypes() {
                return WineExplorerFilterAdapter.this.basicFilter.searchFilterView.getSelectedWineTypes();
            }

            @Override
            public final ArrayList<Long> wineStyleIds() {
                return search.getWine_style_ids();
            }

            @Override
            public final ArrayList<Long> foodPairingIds() {
                return search.getFood_pairing_ids();
            }

            @Override
            public final ArrayList<Long> grapeIds() {
                return search.getGrape_ids();
            }

            @Override
            public final ArrayList<String> countryCodes() {
                return search.getCountry_codes();
            }

            @Override
            public final ArrayList<Integer> wineYears() {
                return search.getWine_years();
            }
        });
        putBinder(Section.SHOW_ALL, showAllAdapter);
        WineStyleAdapter wineStyleAdapter = new WineStyleAdapter(this, new WineStyleListener() {
            @Override
            public final void toggleWineStyle(WineStyle wineStyle) {
                // Toggle: a style id present in the list is removed, otherwise it is appended, so
                // repeated clicks alternate and no id is stored twice.
                ArrayList<Long> wine_style_ids = search.getWine_style_ids();
                if (wine_style_ids.contains(wineStyle.getId())) {
                    wine_style_ids.remove(wineStyle.getId());
                } else {
                    wine_style_ids.add(wineStyle.getId());
                }
            }

            @Override
            public final boolean isWineStyleSelected(WineStyle wineStyle) {
                return search.getWine_style_ids().contains(wineStyle.getId());
            }

            // A style is disabled when at least one other filter excludes it; the same conflict
            // list is sent when the disabled style is clicked.
            @Override
            public final boolean isWineStyleDisabled(WineStyle wineStyle) {
                return !getConflictingFilters(wineStyle).isEmpty();
            }

            @Override
            public final void onDisabledWineStyleClicked(int i, WineStyle wineStyle) {
                // Posts the section type, the clicked position and the conflicting filters on the
                // default EventBus for a subscriber to show or resolve.
                EventBus.getDefault().post(new FilterNode(FilterType.STYLES, i, getConflictingFilters(wineStyle)));
            }

            // Filters that exclude the given style: a selected country or wine type it doesn't match
            private List<FilterType> getConflictingFilters(WineStyle wineStyle) {
                List<FilterType> conflicts = new ArrayList<>();
                List country_codes = search.getCountry_codes();
                // An empty country selection means no country restriction, so it never conflicts;
                // otherwise the style conflicts when its country is not selected.
                if (!(country_codes.isEmpty() || country_codes.contains(wineStyle.getCountry()))) {
                    conflicts.add(FilterType.COUNTRIES);
                }
                List wineTypes = WineExplorerFilterAdapter.this.basicFilter.searchFilterView.getSelectedWineTypes();
                // Same rule for wine types: no types selected means no conflict.
                if (!(wineTypes.isEmpty() || wineTypes.contains(wineStyle.getWine_type_id()))) {
                    conflicts.add(FilterType.TYPES);
                }
                return conflicts;
            }
        });
        putBinder(Section.WINE_STYLE, wineStyleAdapter);
        FoodFilterAdapter foodFilterAdapter = new FoodFilterAdapter(this, new FoodSelectionListener() {
            @Override
            public final void onFoodClicked(Food food) {
                // Same add-or-remove toggle as the styles, applied to food pairing ids.
                ArrayList<Long> food_pairing_ids = search.getFood_pairing_ids();
                if (food_pairing_ids.contains(food.getId())) {
                    food_pairing_ids.remove(food.getId());
                } else {
                    food_pairing_ids.add(food.getId());
                }
            }

            @Override
            public final boolean isFoodSelected(Food food) {
                return search.getFood_pairing_ids().contains(food.getId());
            }
        });
        putBinder(Section.FOOD_PAIRING, foodFilterAdapter);
        GrapeAdapter grapeAdapter = new GrapeAdapter(this, new GrapeListener() {
            @Override
            public final void toggleGrape(Grape grape) {
                // Same add-or-remove toggle, applied to grape ids.
                ArrayList<Long> grape_ids = search.getGrape_ids();
                if (grape_ids.contains(grape.getId())) {
                    grape_ids.remove(grape.getId());
                } else {
                    grape_ids.add(grape.getId());
                }
            }

            @Override
            public final boolean isGrapeSelected(Grape grape) {
                return search.getGrape_ids().contains(grape.getId());
            }
        });
        putBinder(Section.GRAPES, grapeAdapter);
        CountryAdapter countryAdapter = new CountryAdapter(this, new CountryListener() {
            @Override
            public final void toggleCountry(Country country) {
                // Countries are toggled by their code string rather than a numeric id.
                ArrayList<String> country_codes = search.getCountry_codes();
                if (country_codes.contains(country.getCode())) {
                    country_codes.remove(country.getCode());
                } else {
                    country_codes.add(country.getCode());
                }
            }

            @Override
            public final boolean isCountrySelected(Country country) {
                return search.getCountry_codes().contains(country.getCode());
            }

            @Override
            public final boolean isCountryDisabled(Country country) {
                // A country is disabled when the selected styles and/or wine types narrow the
                // candidate styles to a set of countries that does not include it.
                ArrayList<Long> wine_style_ids = search.getWine_style_ids();
                // Falls back to an empty list when the basic-filter view is not yet available, so
                // the check then depends only on the style selection.
                List<WineType> wineTypes = WineExplorerFilterAdapter.this.basicFilter.searchFilterView != null ? WineExplorerFilterAdapter.this.basicFilter.searchFilterView.getSelectedWineTypes() : Collections.<WineType>emptyList();
                List<WineStyle> styles;
                // Both styles and types selected: candidates are the selected styles that also
                // belong to one of the selected types.
                if (!(wine_style_ids.isEmpty() || wineTypes.isEmpty())) {
                    ArrayList<Integer> typeNumbers = new ArrayList<>();
                    for (WineType type : wineTypes) {
                        // number() gives the integer that the Wine_type_id column is matched
                        // against.
                        typeNumbers.add(Integer.valueOf(type.number()));
                    }
                    styles = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.in(wine_style_ids), WineStyleDao.Properties.Wine_type_id.in(typeNumbers)).build().list();
                } else if (!wine_style_ids.isEmpty() && wineTypes.isEmpty()) {
                    // Only styles selected: candidates are exactly the selected styles.
                    styles = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.in(wine_style_ids)).build().list();
                } else if (!(!wine_style_ids.isEmpty() || wineTypes.isEmpty())) {
                    // Only types selected: candidates are every style of those types.
                    ArrayList<Integer> typeNumbers = new ArrayList<>();
                    for (WineType type : wineTypes) {
                        typeNumbers.add(Integer.valueOf(type.number()));
                    }
                    styles = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Wine_type_id.in(typeNumbers)).build().list();
                } else {
                    // Nothing selected: no candidates, so no country is disabled.
                    styles = null;
                }
                // Collects the distinct countries of the candidate styles.
                Set countries = new HashSet();
                if (!(styles == null || styles.isEmpty())) {
                    for (WineStyle style : styles) {
                        countries.add(style.getCountry());
                    }
                }
                // An empty set never disables anything, including the case where the query matched
                // no style; for example candidates in countries {A, B} disable every country
                // except A and B.
                return !countries.isEmpty() ? !countries.contains(country.getCode()) : false;
            }

            @Override
            public final void onDisabledCountryClicked(int i, Country country) {
                // Works out which filters rule this country out and posts them, mirroring the
                // conflict event of the style section.
                EventBus eventBus = EventBus.getDefault();
                FilterType filterType = FilterType.COUNTRIES;
                List<FilterType> conflicts = new ArrayList<>();
                List<WineType> wineTypes = WineExplorerFilterAdapter.this.basicFilter.searchFilterView.getSelectedWineTypes();
                // TYPES conflicts when no style of any selected wine type comes from this country,
                // counted through a join of countries to styles on the country code.
                if (!wineTypes.isEmpty()) {
                    List<Integer> typeNumbers = new ArrayList<>();
                    for (WineType type : wineTypes) {
                        typeNumbers.add(Integer.valueOf(type.number()));
                    }
                    QueryBuilder<Country> queryBuilder = SoltatorDbHelper.countryDao.queryBuilder();
                    queryBuilder.join(CountryDao.Properties.Code, WineStyle.class, WineStyleDao.Properties.Country).where(WineStyleDao.Properties.Wine_type_id.in(typeNumbers), WineStyleDao.Properties.Country.eq(country.getCode()));
                    long count = queryBuilder.count();
                    if (count == 0) {
                        conflicts.add(FilterType.TYPES);
                    }
                }
                List wine_style_ids = search.getWine_style_ids();
                // STYLES conflicts when none of the selected styles belongs to this country; the
                // null check lets a missing list count as no selection.
                if (!(wine_style_ids == null || wine_style_ids.isEmpty())) {
                    long styleCount = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Country.in(country.getCode()), WineStyleDao.Properties.Id.in(wine_style_ids)).count();
                    if (styleCount == 0) {
                        conflicts.add(FilterType.STYLES);
                    }
                }
                // Conflicts may be empty if neither check fails; the event is posted either way.
                eventBus.post(new FilterNode(filterType, i, conflicts));
            }
        });
        putBinder(Section.COUNTRY, countryAdapter);
        VintageAdapter vintageAdapter = new VintageAdapter(this, new VintageListener() {
            @Override
            public final void toggleVintage(Integer num) {
                // Same add-or-remove toggle for vintage years.
                ArrayList<Integer> wine_years = search.getWine_years();
                if (wine_years.contains(num)) {
                    // num is a boxed Integer, so this resolves to remove(Object) and deletes the
                    // year value rather than the element at that index.
                    wine_years.remove(num);
                } else {
                    wine_years.add(num);
                }
            }

            @Override
            public final boolean isVintageSelected(Integer num) {
                return search.getWine_years().contains(num);
            }
        });
        putBinder(Section.VINTAGE, vintageAdapter);
        // The refresh calls come after every putBinder because each refresh looks its binder up by
        // Section and casts it.
        refreshWineStyles();
        refreshFoodPairings();
        refreshGrapes();
        refreshCountries();
        refreshVintages();
    }

    /**
     * With styles selected, shows exactly those sorted by name; otherwise builds up to five
     * suggestions from the user's most-rated styles and a fixed default list.
     */
    public final void refreshWineStyles() {
        List wineTypes;
        List<WineStyle> styles;
        WineStyleAdapter wineStyleAdapter = (WineStyleAdapter) getDataBinder(Section.WINE_STYLE);
        // Clears and notifies first so that the binder is empty even when no styles are found
        // below.
        wineStyleAdapter.wineStyles.clear();
        wineStyleAdapter.notifyBinderDataSetChanged();
        ArrayList<Long> wine_style_ids = search.getWine_style_ids();
        // A null or empty selection both take the suggestion path.
        if (wine_style_ids == null || wine_style_ids.isEmpty()) {
            if (this.basicFilter.searchFilterView != null) {
                wineTypes = this.basicFilter.searchFilterView.getSelectedWineTypes();
            } else {
                wineTypes = new ArrayList();
            }
            // When the view gives no types, falls back to the types stored on the search; if that
            // is also empty, the red defaults are used below.
            if (wineTypes.isEmpty()) {
                if (search.getWine_types() != null) {
                    wineTypes.addAll(search.getWine_types());
                }
            }
            // Top five user styles with a positive ratings count, most-rated first.
            List<UserWineStyle> userStyles = SoltatorDbHelper.userWineStyleDao.queryBuilder().where(UserWineStyleDao.Properties.Ratings_count.isNotNull(), UserWineStyleDao.Properties.Ratings_count.gt(Integer.valueOf(0))).orderDesc(UserWineStyleDao.Properties.Ratings_count).limit(5).build().list();
            if (userStyles == null || userStyles.isEmpty()) {
                styles = null;
            } else {
                styles = new ArrayList<>();
                Iterator it = userStyles.iterator();
                while (it.hasNext()) {
                    UserWineStyle userWineStyle = (UserWineStyle) it.next();
                    // Only user styles whose type is among the selected types are kept, so with no
                    // types at all this yields an empty list rather than null.
                    if (wineTypes.contains(userWineStyle.getWineStyle().getWine_type_id())) {
                        styles.add(userWineStyle.getWineStyle());
                    }
                }
            }
            // Default style ids for each selected wine type
            List<Integer> styleIds = new ArrayList<>(wineTypes.size() * 5);
            // No type selected is treated like red, so the red defaults appear when nothing
            // narrows the types.
            if (wineTypes.isEmpty() || wineTypes.contains(WineType.RED)) {
                styleIds.add(Integer.valueOf(98));
                styleIds.add(Integer.valueOf(32));
                styleIds.add(Integer.valueOf(3));
                styleIds.add(Integer.valueOf(180));
                styleIds.add(Integer.valueOf(264));
            }
            if (wineTypes.contains(WineType.WHITE)) {
                styleIds.add(Integer.valueOf(55));
                styleIds.add(Integer.valueOf(24));
                styleIds.add(Integer.valueOf(149));
                styleIds.add(Integer.valueOf(186));
                styleIds.add(Integer.valueOf(202));
            }
            if (wineTypes.contains(WineType.SPARKLING)) {
                styleIds.add(Integer.valueOf(50));
                styleIds.add(Integer.valueOf(172));
                styleIds.add(Integer.valueOf(216));
                styleIds.add(Integer.valueOf(215));
                styleIds.add(Integer.valueOf(125));
            }
            if (wineTypes.contains(WineType.ROSE)) {
                styleIds.add(Integer.valueOf(173));
                styleIds.add(Integer.valueOf(95));
                styleIds.add(Integer.valueOf(213));
            }
            if (wineTypes.contains(WineType.DESSERT)) {
                styleIds.add(Integer.valueOf(195));
                styleIds.add(Integer.valueOf(206));
                styleIds.add(Integer.valueOf(136));
                styleIds.add(Integer.valueOf(97));
            }
            if (wineTypes.contains(WineType.PORT)) {
                styleIds.add(Integer.valueOf(170));
            }
            // Sorting before taking the first five means the cap keeps the lowest ids, not the
            // first type's list; white plus rose gives 24, 55, 95, 149, 173.
            Collections.sort(styleIds);
            // At most five defaults are queried, and the result is ordered by name.
            List<WineStyle> defaultStyles = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.in(styleIds.subList(0, Math.min(5, styleIds.size())))).orderAsc(WineStyleDao.Properties.Name).build().list();
            // No user styles at all: the defaults are used as they are.
            if (styles == null) {
                styles = defaultStyles;
            } else if (styles.size() < 5) {
                // Fewer than five user styles: appends defaults whose id is not already shown
                // until the list reaches five; with two user styles and one overlap among five
                // defaults, three defaults are added.
                if (defaultStyles != null) {
                    for (WineStyle wineStyle : defaultStyles) {
                        boolean isNew = true;
                        Iterator it = styles.iterator();
                        while (it.hasNext()) {
                            if (((WineStyle) it.next()).getId().equals(wineStyle.getId())) {
                                isNew = false;
                            }
                        }
                        if (isNew) {
                            styles.add(wineStyle);
                            // Stops once five are shown; user styles keep their rating order in
                            // front of the appended defaults.
                            if (styles.size() == 5) {
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Selected styles are all shown, with no cap, sorted by name.
            styles = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.in(wine_style_ids)).orderAsc(WineStyleDao.Properties.Name).build().list();
        }
        // Empty or null results leave the binder cleared from above.
        if (!(styles == null || styles.isEmpty())) {
            wineStyleAdapter.wineStyles.addAll(styles);
            wineStyleAdapter.notifyBinderDataSetChanged();
        }
        // Always notifies the whole adapter because the section's new size shifts the positions of
        // every section after it.
        notifyDataSetChanged();
    }

    /**
     * Selected foods in id order, or the first three foods by id when none are selected.
     */
    public final void refreshFoodPairings() {
        FoodFilterAdapter foodFilterAdapter = (FoodFilterAdapter) getDataBinder(Section.FOOD_PAIRING);
        foodFilterAdapter.foods.clear();
        foodFilterAdapter.notifyBinderDataSetChanged();
        List<Food> results;
        ArrayList<Long> food_pairing_ids = search.getFood_pairing_ids();
        if (food_pairing_ids == null || food_pairing_ids.isEmpty()) {
            results = SoltatorDbHelper.foodDao.queryBuilder().orderAsc(FoodDao.Properties.Id).limit(3).build().list();
        } else {
            results = SoltatorDbHelper.foodDao.queryBuilder().where(FoodDao.Properties.Id.in(food_pairing_ids)).orderAsc(FoodDao.Properties.Id).build().list();
        }
        if (!(results == null || results.isEmpty())) {
            foodFilterAdapter.foods.addAll(results);
            foodFilterAdapter.notifyBinderDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Selected grapes ordered by wine count, most first, or the three grapes with the highest wine
     * count when none are selected.
     */
    public final void refreshGrapes() {
        GrapeAdapter grapeAdapter = (GrapeAdapter) getDataBinder(Section.GRAPES);
        grapeAdapter.grapes.clear();
        grapeAdapter.notifyBinderDataSetChanged();
        List<Grape> results;
        ArrayList<Long> grape_ids = search.getGrape_ids();
        if (grape_ids == null || grape_ids.isEmpty()) {
            results = SoltatorDbHelper.grapeDao.queryBuilder().orderDesc(GrapeDao.Properties.Wines_count).limit(3).build().list();
        } else {
            results = SoltatorDbHelper.grapeDao.queryBuilder().where(GrapeDao.Properties.Id.in(grape_ids)).orderDesc(GrapeDao.Properties.Wines_count).build().list();
        }
        if (!(results == null || results.isEmpty())) {
            grapeAdapter.grapes.addAll(results);
            grapeAdapter.notifyBinderDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Selected countries by wine count, most first, or the top three by wine count when none are
     * selected.
     */
    public final void refreshCountries() {
        CountryAdapter countryAdapter = (CountryAdapter) getDataBinder(Section.COUNTRY);
        countryAdapter.countries.clear();
        countryAdapter.notifyBinderDataSetChanged();
        List<Country> results;
        ArrayList<String> country_codes = search.getCountry_codes();
        if (country_codes == null || country_codes.isEmpty()) {
            results = SoltatorDbHelper.countryDao.queryBuilder().orderDesc(CountryDao.Properties.Wines_count).limit(3).build().list();
        } else {
            results = SoltatorDbHelper.countryDao.queryBuilder().where(CountryDao.Properties.Code.in(country_codes)).orderDesc(CountryDao.Properties.Wines_count).build().list();
        }
        if (!(results == null || results.isEmpty())) {
            countryAdapter.countries.addAll(results);
            countryAdapter.notifyBinderDataSetChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Selected years as stored, or the first three entries of the vintage screen's year list when
     * none are selected.
     */
    public final void refreshVintages() {
        List list;
        VintageAdapter vintageAdapter = (VintageAdapter) getDataBinder(Section.VINTAGE);
        vintageAdapter.years.clear();
        vintageAdapter.notifyBinderDataSetChanged();
        ArrayList<Integer> wine_years = search.getWine_years();
        if (wine_years == null || wine_years.isEmpty()) {
            // Copies at most three entries in list order; a shorter year list is copied whole.
            List years = FilterSelectVintageActivity.buildYearList();
            list = new ArrayList();
            int size = years.size();
            for (int i = 0; i < size; i++) {
                list.add(years.get(i));
                if (list.size() >= 3) {
                    break;
                }
            }
        } else {
            // Selected years are shown in the order they were toggled, unsorted.
            list = wine_years;
        }
        if (!list.isEmpty()) {
            vintageAdapter.years.addAll(list);
            vintageAdapter.notifyBinderDataSetChanged();
        }
        notifyDataSetChanged();
    }

    // Position 0 is the basic filter; each section then has a header, its items and a "show all" row
    private Section sectionAt(int i) {
        // With 5 styles and 3 items in each other section: style items are 2 to 6, style show-all
        // 7, food header 8, food items 9 to 11, show-all 12, grape header 13, country header 18,
        // vintage header 23, vintage show-all 27.
        int styleShowAll = getDataBinder(Section.WINE_STYLE).getItemCount() + 2;
        int foodHeader = styleShowAll + 1;
        int foodShowAll = foodHeader + 1 + getDataBinder(Section.FOOD_PAIRING).getItemCount();
        int grapeHeader = foodShowAll + 1;
        int grapeShowAll = grapeHeader + 1 + getDataBinder(Section.GRAPES).getItemCount();
        int countryHeader = grapeShowAll + 1;
        int countryShowAll = countryHeader + 1 + getDataBinder(Section.COUNTRY).getItemCount();
        int vintageHeader = countryShowAll + 1;
        int vintageShowAll = vintageHeader + 1 + getDataBinder(Section.VINTAGE).getItemCount();
        Section section;
        // Header and show-all rows are checked before the range tests, so each range below only
        // needs to catch the rows strictly between a header and its show-all.
        if (i == 0) {
            section = Section.BASIC_FILTER;
        } else if (i == 1 || i == foodHeader || i == grapeHeader || i == countryHeader || i == vintageHeader) {
            section = Section.HEADER;
        } else if (i == styleShowAll || i == foodShowAll || i == grapeShowAll || i == countryShowAll || i == vintageShowAll) {
            section = Section.SHOW_ALL;
        } else if (i <= 1 || i >= styleShowAll) {
            if (i <= foodHeader || i >= foodShowAll) {
                if (i <= grapeHeader || i >= grapeShowAll) {
                    if (i <= countryHeader || i >= countryShowAll) {
                        if (i <= vintageHeader || i >= vintageShowAll) {
                            // Any position past the vintage show-all row, or a negative one, is
                            // rejected.
                            StringBuilder stringBuilder = new StringBuilder("position ");
                            stringBuilder.append(i);
                            stringBuilder.append(" not handled");
                            throw new IllegalArgumentException(stringBuilder.toString());
                        }
                        section = Section.VINTAGE;
                    } else {
                        section = Section.COUNTRY;
                    }
                } else {
                    section = Section.GRAPES;
                }
            } else {
                section = Section.FOOD_PAIRING;
            }
        } else {
            section = Section.WINE_STYLE;
        }
        return section;
    }

    /**
     * Returns the bound object only for style and country rows; every other row returns null.
     */
    public final Object getItem(int position) {
        Object obj = null;
        switch (sectionAt(position)) {
            case WINE_STYLE:
                List styles = ((WineStyleAdapter) getDataBinder(Section.WINE_STYLE)).wineStyles;
                // Style items start at position 2, after the basic filter and the style header.
                obj = (WineStyle) styles.get(position - 2);
                break;
            case COUNTRY:
                // The first country item follows the basic filter, four header and show-all pairs
                // for styles, food and grapes, plus the country header: 8 fixed rows plus the
                // three item counts; 5, 3 and 3 give offset 19.
                int countryOffset = (getDataBinder(Section.WINE_STYLE).getItemCount() + 8 + getDataBinder(Section.FOOD_PAIRING).getItemCount()) + getDataBinder(Section.GRAPES).getItemCount();
                List countries = ((CountryAdapter) getDataBinder(Section.COUNTRY)).countries;
                obj = (Country) countries.get(position - countryOffset);
                break;
            default:
                break;
        }
        return obj;
    }

    /**
     * Ordinals are used as view types by getEnumFromOrdinal(int). Add new constants at the end, or existing indices
     * will point to different sections.
     */
    public enum Section {
        BASIC_FILTER,
        HEADER,
        WINE_STYLE,
        FOOD_PAIRING,
        GRAPES,
        COUNTRY,
        VINTAGE,
        SHOW_ALL
    }
}
