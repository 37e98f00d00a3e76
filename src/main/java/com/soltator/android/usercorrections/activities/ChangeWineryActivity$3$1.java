package com.soltator.android.usercorrections.activities;

import android.os.AsyncTask;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.android.vivino.jsonModels.DaoHelper;
import com.android.vivino.restmanager.vivinomodels.WineryBackend;
import com.android.vivino.retrofit.ApiClient;
import com.lapism.searchview.SearchItem;
import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.WineryAutocompleteAdapter;
import com.soltator.android.usercorrections.adapter.WinerySearchAdapter;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ChangeWineryActivity$3$1 extends AsyncTask {
    final ChangeWineryActivity$3 outer;
    final String query;

    ChangeWineryActivity$3$1(ChangeWineryActivity$3 changeWineryActivity$3, String query) {
        super();
        this.outer = changeWineryActivity$3;
        this.query = query;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.fetchWineries();
    }

    @Override
    protected final void onPostExecute(Object result) {
        List wineries = (List) result;
        // Runs before the null check so the progress view fades out even when the search failed.
        this.outer.activity.progressView.animate().alpha(0f).setListener(new ChangeWineryActivity$3$1$1(this));
        if (wineries != null && !wineries.isEmpty()) {
            WineryAutocompleteAdapter autocompleteAdapter = outer.activity.autocompleteAdapter;
            String searchTerm = this.query;
            // A query becomes a history term only if it returned at least one winery, and is
            // stored once.
            if (!autocompleteAdapter.searchTerms.contains(searchTerm)) {
                autocompleteAdapter.searchTerms.add(searchTerm);
                ApiClient.getInstance().getPreferences().edit().putStringSet("places_search_terms", autocompleteAdapter.searchTerms).apply();
                // allItems is rebuilt from the whole set after each addition, so it always mirrors
                // searchTerms.
                autocompleteAdapter.allItems.clear();
                for (String term : autocompleteAdapter.searchTerms) {
                    autocompleteAdapter.allItems.add(new SearchItem(R.drawable.search_ic_history_black_24dp, term));
                }

                autocompleteAdapter.notifier.b();
            }
        }

        WinerySearchAdapter searchAdapter = (WinerySearchAdapter) outer.activity.recyclerView.getAdapter();
        String searchText = this.query;
        // A null result, from an error or a non-success response, shows an empty list instead of
        // keeping the previous results.
        searchAdapter.items = wineries == null ? Collections.emptyList() : wineries;
        searchAdapter.searchText = searchText;
        searchAdapter.notifier.b();
    }

    private List<Winery> fetchWineries() {
        List<Winery> wineries;
        try {
            Response response = ApiClient.getInstance().soltatorGoApi.searchWineries(this.query).execute();
            if (!response.raw().isSuccessful()) {
                // searchCall is cleared on every exit path, including the rethrown error below.
                this.outer.activity.searchCall = null;
                return null;
            }

            wineries = new ArrayList<>();
            List body = (List) response.body();
            if (body != null && !body.isEmpty()) {
                // All wineries are saved in one transaction; if a save throws,
                // setTransactionSuccessful is skipped and the finally block still ends the
                // transaction.
                SoltatorDbHelper.beginTransaction();
                try {
                    for (WineryBackend wineryBackend : (List<WineryBackend>) body) {
                        DaoHelper.saveWinery(wineryBackend);
                    }

                    SoltatorDbHelper.setTransactionSuccessful();
                } finally {
                    SoltatorDbHelper.endTransaction();
                }

                // Reloaded after the transaction so the list holds the stored Winery rows, in
                // response order.
                for (WineryBackend wineryBackend : (List<WineryBackend>) body) {
                    wineries.add(SoltatorDbHelper.wineryDao.load(wineryBackend.getId()));
                }
            }
        } catch (IOException e) {
            this.outer.activity.searchCall = null;
            return null;
        } catch (Throwable e) {
            this.outer.activity.searchCall = null;
            throw e;
        }

        this.outer.activity.searchCall = null;
        return wineries;
    }
}
