/*
 * Hosts the full explore filter list. It loads the stored search, lets a "soltator.web.app.filter"
 * intent overwrite it, and binds it to a WineExplorerFilterAdapter. Sub-screens opened with
 * request codes 1 to 5 report back through onActivityResult, where blocking filters are cleared
 * before the new selection is written and the matching adapter section is refreshed. Between
 * onStart and onStop it handles EventBus events: filter changes, style changes that re-derive wine
 * types, FilterNode conflicts answered through onOk, and price refreshes from the PriceRangeJob
 * queued in onCreate. Find wines copies the panel's values into the search, stores and persists
 * it, and launches the explore results.
 */
package com.soltator.android.wineexplorer.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.android.vivino.jobqueue.PriceRangeJob;
import com.android.vivino.jobqueue.events.SearchRefreshEvent;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.ExplorerAnalytics;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.WineExplorerFilterAdapter;
import com.soltator.android.wineexplorer.adapter.WineTypeAdapter;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.soltator.android.wineexplorer.tree.FiltersChangedEvent;
import com.soltator.android.wineexplorer.tree.FilterChangedEvent;
import com.soltator.android.wineexplorer.panel.FilterPanel;
import com.soltator.android.wineexplorer.model.WineTypeItem;
import com.soltator.android.wineexplorer.fragments.FilterConflictDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoreFiltersActivity extends AppCompatActivity implements FilterConflictDialogFragment.OnOkListener {

    private static final String TAG = MoreFiltersActivity.class.getSimpleName();
    /**
     * The search being edited. The adapter is built on this object, so replacing it, as reset
     * does, also requires building a new adapter.
     */
    protected WineExplorerSearch searchParams;
    private RecyclerView recyclerView;
    private WineExplorerFilterAdapter filterAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_filters_activity);
        ExplorerAnalytics.track(ExplorerAnalytics.ExplorerEvent.FULL_FILTERS_LIST_SCREEN_SHOW);

        // Load/init search params.
        searchParams = loadSearch();

        // Check if filters passed in through a deep link.
        final Intent intent = getIntent();
        // This only runs for the "soltator.web.app.filter" action with extras present. Every filter
        // below is overwritten: a missing key resets that filter to an empty list or null, so a
        // link carrying only "types" drops the stored styles, countries, grapes, foods, years,
        // rating and prices.
        if (intent != null && intent.getExtras() != null && "soltator.web.app.filter".equals(intent.getAction())) {
            if (intent.hasExtra("styles")) {
                searchParams.setWine_style_ids((ArrayList<Long>) intent.getSerializableExtra("styles"));
            } else {
                searchParams.setWine_style_ids(new ArrayList<Long>());
            }

            if (intent.hasExtra("types")) {
                searchParams.setWine_types((ArrayList<WineType>) intent.getSerializableExtra("types"));
            } else {
                searchParams.setWine_types(new ArrayList<WineType>());
            }

            if (intent.hasExtra("countries")) {
                searchParams.setCountry_codes((ArrayList<String>) intent.getSerializableExtra("countries"));
            } else {
                searchParams.setCountry_codes(new ArrayList<String>());
            }

            if (intent.hasExtra("grapes")) {
                searchParams.setGrape_ids((ArrayList<Long>) intent.getSerializableExtra("grapes"));
            } else {
                searchParams.setGrape_ids(new ArrayList<Long>());
            }

            if (intent.hasExtra("foods")) {
                searchParams.setFood_pairing_ids((ArrayList<Long>) intent.getSerializableExtra("foods"));
            } else {
                searchParams.setFood_pairing_ids(new ArrayList<Long>());
            }

            if (intent.hasExtra("min_rating")) {
                searchParams.setAverage_rating(intent.getFloatExtra("min_rating", 0));
            } else {
                searchParams.setAverage_rating(null);
            }

            if (intent.hasExtra("wine_years")) {
                searchParams.setWine_years((ArrayList<Integer>) intent.getSerializableExtra("wine_years"));
            } else {
                searchParams.setWine_years(new ArrayList<Integer>());
            }

            if (intent.hasExtra("price_min")) {
                searchParams.setPrice_range_minimum(intent.getFloatExtra("price_min", 0));
            } else {
                searchParams.setPrice_range_minimum(null);
            }

            if (intent.hasExtra("price_max")) {
                searchParams.setPrice_range_maximum(intent.getFloatExtra("price_max", Float.MAX_VALUE));
            } else {
                searchParams.setPrice_range_maximum(null);
            }
        }

        // Init the layout.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
        ViewUtils.setActionBarTypeface(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);

        // Built after the deep-link block so the adapter sees any overwritten filters.
        filterAdapter = new WineExplorerFilterAdapter(searchParams);
        recyclerView.setAdapter(filterAdapter);

        findViewById(R.id.find_wines).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The order matters: panel values are copied into the search and stored before it
                // is persisted and passed on. The tracking call unboxes min price, max price and
                // rating with floatValue, so all three must be non-null by this point.
                applyAdapterFilters();
                persistSearch();
                ExplorerAnalytics.track(ExplorerAnalytics.ExplorerEvent.EXPLORE_BUTTON_FIND_WINES, searchParams.getWine_types(), searchParams.getPrice_range_minimum().floatValue(), searchParams.getPrice_range_maximum().floatValue(), searchParams.getAverage_rating().floatValue(),
                        searchParams.getWine_style_ids(), searchParams.getGrape_ids(), searchParams.getCountry_codes(), searchParams.getFood_pairing_ids(), searchParams.getWine_years());
                startActivity(ExploreNavigation.buildExploreIntent(searchParams.getWine_style_ids(),
                        searchParams.getWine_types(), searchParams.getCountry_codes(),
                        searchParams.getGrape_ids(), searchParams.getFood_pairing_ids(), null, searchParams.getAverage_rating(),
                        searchParams.getWine_years(), searchParams.getPrice_range_minimum(), searchParams.getPrice_range_maximum(),
                        null, null));
                // Finishes so this filter screen is not left beneath the results.
                supportFinishAfterTransition();
            }
        });

        // Make sure the price range is refreshed after the activity is started
        MainApplication.getJobManager().addJobInBackground(new PriceRangeJob());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            ExplorerAnalytics.track(ExplorerAnalytics.ExplorerEvent.FULL_FILTERS_LIST_BUTTON_CANCEL);
            // Cancelling finishes without applying the panel values or storing the search.
            finish();
        } else if (R.id.action_reset == itemId) {
            ExplorerAnalytics.track(ExplorerAnalytics.ExplorerEvent.FULL_FILTERS_LIST_BUTTON_RESET);
            // Reset only replaces the in-memory search and adapter; nothing is stored until Find
            // wines is pressed.
            searchParams = WineExplorerSearchStore.createEmptySearch();

            filterAdapter = new WineExplorerFilterAdapter(searchParams);
            recyclerView.setAdapter(filterAdapter);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.more_filters_menu, menu);
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            final Bundle bundle = data.getExtras();
            // A result without extras is logged and ignored.
            if (bundle == null) {
                Log.w(TAG, "No data to process");
                return;
            }

            // Blocking filters are cleared before the request-specific selection is applied, so a
            // screen's own new selection is not wiped by its blockers. For example, a styles
            // result carrying blocking [COUNTRIES] first empties the country codes and then sets
            // the returned style ids.
            if (bundle.containsKey("blocking_filters")) {
                clearFilters((ArrayList<ExploreNavigation.FilterType>) bundle.getSerializable("blocking_filters"));
            }

            // Request codes match screens by their result keys: 1 grapes, 2 countries, 3 vintage
            // years, 4 regional styles, 5 food pairings.
            switch (requestCode) {
                case 1:
                    if (bundle.containsKey("grapes_list")) {
                        long[] array = bundle.getLongArray("grapes_list");

                        // Grape ids arrive as a long[] and are copied into the existing list in
                        // place. The other cases replace their list with the returned one.
                        searchParams.getGrape_ids().clear();
                        for (final long id : array) {
                            searchParams.getGrape_ids().add(id);
                        }
                        filterAdapter.refreshGrapes();
                    }
                    break;
                case 2:
                    if (bundle.containsKey("selected_country_codes")) {
                        ArrayList<String> countryCodes = bundle.getStringArrayList("selected_country_codes");
                        searchParams.setCountry_codes(countryCodes);

                        filterAdapter.refreshCountries();
                    }
                    break;
                case 3:
                    if (bundle.containsKey("selected_vintage_years")) {
                        final ArrayList<Integer> years = bundle.getIntegerArrayList("selected_vintage_years");
                        searchParams.setWine_years(years);

                        filterAdapter.refreshVintages();
                    }
                    break;
                case 4:
                    if (bundle.containsKey("selected_regional_styles")) {
                        ArrayList<Long> styleIds = (ArrayList<Long>) bundle.getSerializable("selected_regional_styles");
                        searchParams.setWine_style_ids(styleIds);

                        filterAdapter.refreshWineStyles();
                        // Styles also drive the basic panel: the wine types of the chosen styles
                        // are looked up and selected there.
                        loadWineTypesForStyles();
                    }
                    break;
                case 5:
                    if (bundle.containsKey("selected_food_ids")) {
                        ArrayList<Long> foodIds = (ArrayList<Long>) bundle.getSerializable("selected_food_ids");
                        searchParams.setFood_pairing_ids(foodIds);

                        filterAdapter.refreshFoodPairings();
                    }
                    break;
            }
        }
    }

    /**
     * Writes the basic panel's wine types, price bounds and minimum rating into the adapter's
     * search, then stores searchParams through storeSearch. Find wines calls this before
     * persisting.
     */
    final void applyAdapterFilters() {
        WineExplorerFilterAdapter adapter = filterAdapter;
        adapter.search.setWine_types(adapter.basicFilter.searchFilterView.getSelectedWineTypes());
        adapter.search.setPrice_range_minimum(adapter.basicFilter.searchFilterView.getMinPrice());
        adapter.search.setPrice_range_maximum(adapter.basicFilter.searchFilterView.getMaxPrice());
        adapter.search.setAverage_rating(adapter.basicFilter.searchFilterView.getMinRating());
        storeSearch(searchParams);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A single filter change refreshes the style section and then every row.
     */
    public void onEventMainThread(FilterChangedEvent evt) {
        filterAdapter.refreshWineStyles();
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * A change to several filters re-derives the selected wine types from the current style ids.
     */
    public void onEventMainThread(FiltersChangedEvent evt) {
        loadWineTypesForStyles();
    }

    /**
     * Same conflict handling as the style screen: a dialog is built from the node and shown on the
     * back stack, and onOk is this activity's listener method for it.
     */
    public void onEventMainThread(FilterNode filterNode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        FilterConflictDialogFragment fragment = FilterConflictDialogFragment.newInstance(filterNode.item, filterNode.position, filterNode.children);

        if (!fragment.isAdded()) {
            ft.addToBackStack(null);
            fragment.show(ft, FilterConflictDialogFragment.TAG);
        }
    }

    /**
     * Queries the distinct wine type ids of the selected style ids, interpolated into an IN list,
     * and replaces the panel's selected type ids with the result. The cursor is closed in finally
     * even if reading fails. For example, two selected styles that share one type yield a single
     * id.
     */
    private void loadWineTypesForStyles() {
        final List<Integer> typeIds = new ArrayList<>();
        final Cursor cursor = SoltatorDbHelper.rawQuery("select distinct " + WineStyleDao.Properties.Wine_type_id.columnName + " from WINE_STYLE where " + WineStyleDao.Properties.Id.columnName + " in (" + ExplorerAnalytics.joinIds(searchParams.getWine_style_ids()) + ")");
        try {
            if (cursor.moveToFirst()) {
                do {
                    typeIds.add(cursor.getInt(cursor.getColumnIndex(WineStyleDao.Properties.Wine_type_id.columnName)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        filterAdapter.basicFilter.searchFilterView.setSelectedIds(typeIds);
    }

    /**
     * Undoes the selections that a conflict blocks. TYPES unselects every wine type item in the
     * panel, STYLES empties the style ids and the panel's selected type ids, and COUNTRIES empties
     * the country codes. Other filter types are ignored.
     */
    private void clearFilters(final List<ExploreNavigation.FilterType> blockingFilters) {
        for (final ExploreNavigation.FilterType blockingFilter : blockingFilters) {
            switch (blockingFilter) {
                case TYPES:
                    final FilterPanel panel = filterAdapter.basicFilter.searchFilterView;
                    final Iterator<WineTypeItem> iterator = panel.wineTypeAdapter.items.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().selected = false;
                    }
                    panel.wineTypeAdapter.notifyDataSetChanged();
                    break;
                case STYLES:
                    filterAdapter.search.setWine_style_ids(new ArrayList<Long>());
                    filterAdapter.basicFilter.searchFilterView.setSelectedIds(new ArrayList<Integer>());
                    break;
                case COUNTRIES:
                    filterAdapter.search.setCountry_codes(new ArrayList<String>());
                    break;
            }
        }
    }

    @Override
    public void onOk(final ExploreNavigation.FilterType filterType, final int targetItemPosition, final List<ExploreNavigation.FilterType> blockingFilters) {
        // Blockers are cleared first so the target selection made below survives.
        clearFilters(blockingFilters);
        switch (filterType) {
            case TYPES:
                final WineTypeAdapter typeAdapter = filterAdapter.basicFilter.searchFilterView.wineTypeAdapter;
                // For types, targetItemPosition indexes the panel's wine type items; for styles
                // and countries it is a row of the filter adapter.
                typeAdapter.items.get(targetItemPosition).selected = true;
                typeAdapter.notifyDataSetChanged();
                break;
            case STYLES:
                final WineStyle style = (WineStyle) filterAdapter.getItem(targetItemPosition);
                // A null item at that row adds nothing.
                if (style != null) {
                    searchParams.getWine_style_ids().add(style.getId());
                }
                break;
            case COUNTRIES:
                final Object object = filterAdapter.getItem(targetItemPosition);
                if (object instanceof Country) {
                    final Country country = (Country) object;
                    searchParams.getCountry_codes().add(country.getCode());
                } else {
                    // A row that is not a Country is only logged, and no code is added.
                    Log.w(TAG, "Item has unexpected type");
                }
                break;
        }
        // Refreshes every row, since clearFilters may have touched several sections.
        filterAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SearchRefreshEvent evt) {
        // Only the price bounds and the panel's price range are taken from the refreshed stored
        // search, so unsaved edits to other filters remain. The bounds are taken when the stored
        // searches were reset to new defaults; the range is taken on every refresh.
        WineExplorerSearch refreshedSearch = loadSearch();
        // Nothing is applied unless the adapter, its basic filter and the panel view all exist.
        if (filterAdapter != null && filterAdapter.basicFilter != null && filterAdapter.basicFilter.searchFilterView != null) {
            if (evt.success) {
                searchParams.setPrice_range_minimum(refreshedSearch.getPrice_range_minimum());
                searchParams.setPrice_range_maximum(refreshedSearch.getPrice_range_maximum());
            }
            // The search takes the range's currency, which its prices are in.
            searchParams.setCurrency(evt.priceRange.currency);
            // The panel's price range is replaced before bindSearch, so the rebinding uses the
            // refreshed range.
            filterAdapter.basicFilter.searchFilterView.priceRange = WineExplorerSearchStore.getPriceRange();
            filterAdapter.basicFilter.searchFilterView.bindSearch(searchParams);
        }
    }

    /**
     * Reads the stored search, both at creation and on each price refresh.
     */
    public WineExplorerSearch loadSearch() {
        return WineExplorerSearchStore.getSearch();
    }

    /**
     * Saves through the store; applyAdapterFilters calls this, and on Find wines persistSearch
     * follows it.
     */
    public void storeSearch(WineExplorerSearch search) {
        WineExplorerSearchStore.saveSearch(search);
    }

    public void persistSearch() {
        WineExplorerSearchStore.persistSearch(searchParams);
    }
}
