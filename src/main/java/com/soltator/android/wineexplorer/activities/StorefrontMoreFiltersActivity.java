package com.soltator.android.wineexplorer.activities;

import android.os.Bundle;
import android.view.View;

import com.android.soltator.cart.ExploreNavigation;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.soltator.explore.search.WineExplorerSearchStore;
import com.soltator.android.wineexplorer.R;

/**
 * More-filters screen for one merchant's storefront. It reads and writes the storefront search
 * slot in WineExplorerSearchStore and opens explore results for that merchant.
 */
public class StorefrontMoreFiltersActivity extends MoreFiltersActivity {
    private static final String TAG = StorefrontMoreFiltersActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        // Defaults to 0 when the launching intent has no merchant_id.
        final long merchantId = getIntent().getLongExtra("merchant_id", 0);

        findViewById(R.id.find_wines).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The adapters' filter choices must be copied into searchParams before its getters
                // are read for the intent.
                applyAdapterFilters();

                startActivity(ExploreNavigation.buildExploreIntent(
                        searchParams.getWine_style_ids(),
                        searchParams.getWine_types(),
                        searchParams.getCountry_codes(),
                        searchParams.getGrape_ids(),
                        searchParams.getFood_pairing_ids(),
                        null,
                        searchParams.getAverage_rating(),
                        searchParams.getWine_years(),
                        searchParams.getPrice_range_minimum(),
                        searchParams.getPrice_range_maximum(),
                        null,
                        merchantId
                ));

                supportFinishAfterTransition();
            }
        });
    }

    @Override
    public final WineExplorerSearch loadSearch() {
        return WineExplorerSearchStore.getStoreFrontSearch();
    }

    /**
     * Does nothing here; the storefront search is kept only through storeSearch.
     */
    @Override
    public final void persistSearch() {
    }

    @Override
    public final void storeSearch(final WineExplorerSearch search) {
        WineExplorerSearchStore.saveStoreFrontSearch(search);
    }
}
