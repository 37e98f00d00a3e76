/*
 * Hosts the wine explorer list and keeps a working WineExplorerSearch in step with it. On each
 * resume the search is read again from WineExplorerSearchStore and a fresh WineExplorerAdapter is
 * built around it. The adapter calls back through FilterSectionListener for the buttons, the
 * active filter count and the wine count. Filter changes and onBound start a count request whose
 * result is shown by the filter selection rows, while a price range refresh rebuilds the adapter.
 * The static helpers format a search for other rows and open its results.
 */
package com.soltator.android.wineexplorer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.soltator.activities.ExploreResultsActivity;
import com.android.soltator.winedetails.WineTypeNames;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.PriceRangeJob;
import com.android.vivino.jobqueue.events.SearchRefreshEvent;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.activities.MoreFiltersActivity;
import com.soltator.android.wineexplorer.adapter.WineExplorerAdapter;
import com.soltator.android.wineexplorer.filter.FilterSectionAdapter;
import com.soltator.android.wineexplorer.panel.FilterPanel;
import com.soltator.android.wineexplorer.tree.FilterChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.Currency;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The wine explorer: the basic filters, the buttons for more filters and for the results (with
 * the number of matching wines), the recent searches and the popular presets.
 */
public class WineExplorerFragment extends Fragment implements FilterSectionAdapter.FilterSectionListener {
    private RecyclerView recyclerView;
    /**
     * The working search. Panel values reach it only through applyPanel, so it can lag behind the
     * panel until the next count or button press.
     */
    private WineExplorerSearch search;
    private WineExplorerAdapter adapter;
    /**
     * Null until the first count succeeds; getWineCount returns it exactly as it is.
     */
    private Integer wineCount;
    /**
     * The latest count request; responses to any earlier request are ignored by comparing against
     * this one.
     */
    private Call<ExploreResult> countCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make sure the price range is refreshed after the screen is opened
        MainApplication.getJobManager().addJobInBackground(new PriceRangeJob());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search may have changed on the more-filters screen or from a recent search.
        search = WineExplorerSearchStore.getSearch();
        // A new adapter rather than a rebind, so every row starts from the reloaded search.
        adapter = new WineExplorerAdapter(search, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(FilterChangedEvent event) {
        // Any filter change starts a new count.
        countWines();
    }

    /**
     * As on the more-filters screen: the search takes the stored search's bounds when the stored
     * searches were reset to new defaults, and the range's currency on every refresh. The rows are
     * built again, so the panel, the count and the presets follow the range.
     */
    public void onEventMainThread(SearchRefreshEvent evt) {
        // The bounds are taken over only when the refresh succeeded, while the currency is taken
        // from the event either way.
        if (evt.success) {
            WineExplorerSearch refreshedSearch = WineExplorerSearchStore.getSearch();
            search.setPrice_range_minimum(refreshedSearch.getPrice_range_minimum());
            search.setPrice_range_maximum(refreshedSearch.getPrice_range_maximum());
        }
        search.setCurrency(evt.priceRange.currency);
        // Rebuilding the adapter, rather than notifying it, lets every binder read the new range
        // and currency.
        adapter = new WineExplorerAdapter(search, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the panel's wine types, prices and rating into the search; the prices only once a
     * price range is there, as before it the slider's positions are no prices.
     */
    private void applyPanel() {
        // The panel exists only once the basic filter row has been bound; until then nothing is
        // copied.
        FilterPanel panel = adapter.basicFilterBinder.searchFilterView;
        if (panel != null) {
            search.setWine_types(panel.getSelectedWineTypes());
            if (panel.priceRange != null) {
                search.setPrice_range_minimum(panel.getMinPrice());
                search.setPrice_range_maximum(panel.getMaxPrice());
            }
            search.setAverage_rating(panel.getMinRating());
        }
    }

    private void countWines() {
        applyPanel();
        // Built from the same intent that openResults starts, so the count reflects the results
        // screen's filters; only records_matched is read from the response.
        Call<ExploreResult> call = ExploreResultsActivity.exploreCall(buildIntent(search).getExtras(), 0, 1);
        countCall = call;
        call.enqueue(new Callback<ExploreResult>() {
            @Override
            public void onResponse(Call<ExploreResult> call, Response<ExploreResult> response) {
                // For example, two quick filter changes send call A and then call B; countCall is
                // now B, so A's late response is dropped. The isAdded check keeps a detached
                // fragment from being touched.
                if (call == countCall && response.isSuccessful() && response.body() != null && isAdded()) {
                    wineCount = response.body().records_matched;
                    // Only the filter selection rows are redrawn to show the new count.
                    adapter.filterSelectionBinder.notifyBinderDataSetChanged();
                }
            }

            // A failed count leaves the previous number shown.
            @Override
            public void onFailure(Call<ExploreResult> call, Throwable t) {
            }
        });
    }

    @Override
    public void onFindWinesClicked() {
        // The panel is applied first, so the saved and persisted search matches what is on screen.
        applyPanel();
        WineExplorerSearchStore.saveSearch(search);
        WineExplorerSearchStore.persistSearch(search);
        openResults(getActivity(), search);
    }

    @Override
    public void onMoreFiltersClicked() {
        applyPanel();
        // The search is saved but not persisted, so the more-filters screen starts from it, and
        // onResume reads back the edited version.
        WineExplorerSearchStore.saveSearch(search);
        startActivity(new Intent(getActivity(), MoreFiltersActivity.class));
    }

    @Override
    public void onBound() {
        // Counting here, after binding, lets applyPanel read the panel's values.
        countWines();
    }

    @Override
    public int getActiveFilterCount() {
        // Counts every selected value across the five lists; for example, two styles, one grape
        // and one country give 4. Wine types, price and rating are not counted.
        return search.getWine_style_ids().size() + search.getGrape_ids().size() + search.getCountry_codes().size()
                + search.getFood_pairing_ids().size() + search.getWine_years().size();
    }

    @Override
    public Integer getWineCount() {
        return wineCount;
    }

    private static Intent buildIntent(WineExplorerSearch search) {
        // The null arguments leave those explore parameters without a value.
        return ExploreNavigation.buildExploreIntent(search.getWine_style_ids(), search.getWine_types(),
                search.getCountry_codes(), search.getGrape_ids(), search.getFood_pairing_ids(), null,
                search.getAverage_rating(), search.getWine_years(), search.getPrice_range_minimum(),
                search.getPrice_range_maximum(), null, null);
    }

    /** Opens the results of the search. */
    public static void openResults(Context context, WineExplorerSearch search) {
        // Uses the same intent as the count request.
        context.startActivity(buildIntent(search));
    }

    /** The search's wine types, e.g. "Red, White"; "Any wine type" for none. */
    public static void bindWineTypes(View itemView, TextView view, WineExplorerSearch search) {
        StringBuilder types = new StringBuilder();
        List<WineType> wineTypes = search.getWine_types();
        // A null list and an empty list both end in the any-type label.
        if (wineTypes != null) {
            for (WineType type : wineTypes) {
                if (types.length() > 0) {
                    types.append(", ");
                }
                types.append(WineTypeNames.getWineTypeLabel(type, itemView.getContext()));
            }
        }
        view.setText(types.length() > 0 ? types.toString() : itemView.getContext().getString(R.string.explorer_any_wine_type));
    }

    /** The search's price range and minimum rating, e.g. "$10 – $50 · Rated above 3.5". */
    public static void bindPriceAndRating(TextView view, WineExplorerSearch search, Currency currency) {
        StringBuilder text = new StringBuilder();
        // Prices appear only when both bounds are set; with a single bound, the price part is left
        // out.
        if (search.getPrice_range_minimum() != null && search.getPrice_range_maximum() != null) {
            // Both ends are formatted against the stored price range, using the given currency and
            // the user's locale.
            text.append(FilterPanel.formatPrice(search.getPrice_range_minimum(), currency, MainApplication.userLocale, WineExplorerSearchStore.getPriceRange()))
                    .append(" – ")
                    .append(FilterPanel.formatPrice(search.getPrice_range_maximum(), currency, MainApplication.userLocale, WineExplorerSearchStore.getPriceRange()));
        }
        if (search.getAverage_rating() != null) {
            // The separator is added only after a price part, so a rating on its own has no
            // leading dot.
            if (text.length() > 0) {
                text.append(" · ");
            }
            text.append(view.getContext().getString(R.string.average_rating_above, search.getAverage_rating()));
        }
        view.setText(text);
    }
}
