package com.soltator.android.wineexplorer.adapter;

import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.soltator.android.wineexplorer.binders.BasicFilterAdapter;
import com.soltator.android.wineexplorer.binders.FilterHeaderBinder;
import com.soltator.android.wineexplorer.binders.FilterSectionAdapter;
import com.soltator.android.wineexplorer.binders.HeaderImageBinder;
import com.soltator.android.wineexplorer.binders.RecentSearchBinder;
import com.soltator.android.wineexplorer.binders.SearchHistoryBinder;
import com.soltator.android.wineexplorer.binders.WineListBand;
import com.soltator.android.wineexplorer.preset.WineExplorerPreset;

/**
 * Fixed top rows, then optional recent searches, then an optional popular-search band.
 */
public class WineExplorerAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter {

    private static final String TAG = WineExplorerAdapter.class.getSimpleName();

    // Data.
    private boolean hasPopularSearches;
    private WineExplorerSearch search;

    // Binders.
    private HeaderImageBinder headerImageBinder;
    public BasicFilterAdapter basicFilterBinder;
    public FilterSectionAdapter filterSelectionBinder;
    public FilterHeaderBinder headerBinder;
    public RecentSearchBinder recentSearchBinder;
    public SearchHistoryBinder searchHistoryBinder;
    public WineListBand popularSearchBinder;

    public enum WineExplorerViewType {
        HEADER_IMAGE, BASIC_FILTER, FILTER_SELECTION, HEADER, RECENT_SEARCH, SHOW_ALL, POPULAR_SEARCH
    }

    public WineExplorerAdapter(WineExplorerSearch search, FilterSectionAdapter.FilterSectionListener listener) {
        /*
         * Init data.
         */
        this.search = search;

        /*
         * Header image, for the toolbar view. Normal view type.
         */
        headerImageBinder = new HeaderImageBinder(this);
        putBinder(WineExplorerViewType.HEADER_IMAGE, headerImageBinder);

        /*
         * Basic filters. Normal view type.
         */
        basicFilterBinder = new BasicFilterAdapter(this, search);
        basicFilterBinder.listener = listener;
        putBinder(WineExplorerViewType.BASIC_FILTER, basicFilterBinder);

        /*
         * What other filter panel is showing. Multiple view types for sections.
         */
        filterSelectionBinder = new FilterSectionAdapter(this, listener);
        putBinder(WineExplorerViewType.FILTER_SELECTION, filterSelectionBinder);

        /*
         * Header view. Normal view type.
         */
        headerBinder = new FilterHeaderBinder(this);
        putBinder(WineExplorerViewType.HEADER, headerBinder);

        /*
         * Popular searches.
         */
        if (WineExplorerSearchStore.getPriceRange() != null) {
            hasPopularSearches = true;
        } else {
            hasPopularSearches = false;
        }
        if (hasPopularSearches) {
            popularSearchBinder = new WineListBand(this, WineExplorerPreset.pickRandomPresets(), PopularSearchAdapter.PopularSearchViewType.VIEW_TYPE_2);
            putBinder(WineExplorerViewType.POPULAR_SEARCH, popularSearchBinder);
        }
    }

    @Override
    public final WineExplorerViewType getEnumFromOrdinal(int i) {
        return WineExplorerViewType.values()[i];
    }

    /**
     * With n recent searches (n>0): header 3, recents 4..3+n, show-all 4+n, popular 5+n. For n=2:
     * 3 header, 4-5 recent, 6 show-all, 7 popular. With n=0, popular is at 3.
     */
    @Override
    public final WineExplorerViewType getEnumFromPosition(int i) {

        if (i == 0) { // Toolbar image view thing
            return WineExplorerViewType.HEADER_IMAGE;
        } else if (i == 1) { // Basic filters
            return WineExplorerViewType.BASIC_FILTER;
        } else if (i == 2) { // Other filters
            return WineExplorerViewType.FILTER_SELECTION;
        }
        Integer indexOfRecent = null;

        if(getRecentSearchCount() > 0) {
            indexOfRecent = 3;
        }

        if (indexOfRecent != null) {
            if (i == indexOfRecent) {
                return WineExplorerViewType.HEADER;
            }

            if (i <= indexOfRecent + getRecentSearchCount()) {
                return WineExplorerViewType.RECENT_SEARCH;
            }

            if (i == indexOfRecent + getRecentSearchCount() + 1) {
                return WineExplorerViewType.SHOW_ALL;
            }
        }


        if (hasPopularSearches) {
            if (i == (indexOfRecent != null ? indexOfRecent + getRecentSearchCount() + 2 : 3)) {
                return WineExplorerViewType.POPULAR_SEARCH;
            }
        }

        // Any position outside this layout throws, so the item count must match it exactly.
        throw new IllegalArgumentException("position "+i+" not handled");
    }

    public final int getRecentSearchCount() {
        // With no binder, the count is zero recent searches, which skips the header and show-all
        // rows.
        return recentSearchBinder != null ? recentSearchBinder.getItemCount() : 0;
    }

}
