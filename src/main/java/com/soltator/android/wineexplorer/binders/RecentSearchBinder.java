/*
 * Lists the most recent saved searches, reading them from the database once, when the binder is
 * built. Each row reuses the history row layout with its date and other-filter views hidden, and
 * fills wine types, price and rating through WineExplorerFragment's static helpers. A tap stores
 * the search in WineExplorerSearchStore before opening its results, and that store is what the
 * explorer reads back in onResume.
 */
package com.soltator.android.wineexplorer.binders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearchDao;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.SearchHistoryAdapter;
import com.soltator.android.wineexplorer.adapter.WineExplorerAdapter;
import com.soltator.android.wineexplorer.fragments.WineExplorerFragment;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.util.List;

/**
 * The latest three searches run, newest first, with their wine types, price and rating. A tap
 * makes the search the working one again and opens its results.
 */
public final class RecentSearchBinder extends DataBinder<SearchHistoryAdapter.SearchHistoryViewHolder> {
    private final List<WineExplorerSearch> searches;

    public RecentSearchBinder(WineExplorerAdapter adapter) {
        super(adapter);
        // The query sorts newest first by creation time and takes at most three. The list is fixed
        // for the binder's lifetime, so a search run later only appears once a new binder is
        // built.
        searches = SoltatorDbHelper.wineExplorerSearchDao.queryBuilder().orderDesc(WineExplorerSearchDao.Properties.Created_at).limit(3).build().list();
    }

    @Override
    public SearchHistoryAdapter.SearchHistoryViewHolder newViewHolder(ViewGroup parent) {
        return new SearchHistoryAdapter.SearchHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_row, parent, false));
    }

    @Override
    public void bindViewHolder(SearchHistoryAdapter.SearchHistoryViewHolder holder, int position) {
        final WineExplorerSearch search = searches.get(position);
        // The row layout is shared with the full history list, so the views this list doesn't use
        // are hidden on every bind.
        holder.monthDate.setVisibility(View.GONE);
        holder.otherFilters.setVisibility(View.GONE);
        WineExplorerFragment.bindWineTypes(holder.itemView, holder.wineTypes, search);
        WineExplorerFragment.bindPriceAndRating(holder.priceRangeAndRating, search, search.getCurrency());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first makes this the working search before its results open.
                WineExplorerSearchStore.saveSearch(search);
                WineExplorerFragment.openResults(v.getContext(), search);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Between zero and three rows, given the query limit.
        return searches.size();
    }
}
