/*
 * Lets the user find a winery by name and return the one they pick. Submitting a non-blank query
 * shows the progress view and starts a background task. The task runs the server search, saves
 * every returned winery in one database transaction, and loads each one back from the database in
 * the order the server gave. Back on the main thread, it fades the progress out, records the query
 * as a new search term when wineries were found, and gives the list adapter the wineries and the
 * query. The task and onDestroy share searchCall, so closing the screen cancels a request still in
 * flight.
 */
package com.soltator.android.usercorrections.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.android.vivino.jsonModels.DaoHelper;
import com.android.vivino.restmanager.vivinomodels.WineryBackend;
import com.android.vivino.retrofit.ApiClient;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;
import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.WineryAutocompleteAdapter;
import com.soltator.android.usercorrections.adapter.WinerySearchAdapter;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick the winery of their wine: wineries are searched by name on the server, and
 * names that found wineries before are offered as suggestions. The picked winery is the result,
 * as "arg_winery_id".
 */
public class ChangeWineryActivity extends AppCompatActivity implements WinerySearchAdapter.WineryClickListener {

    /**
     * Set visible at full opacity on submit; HideProgressListener sets it to GONE once the
     * fade-out ends.
     */
    View progressView;
    WineryAutocompleteAdapter autocompleteAdapter;
    RecyclerView recyclerView;
    /** The running search, cancelled when the screen goes away. */
    volatile Call<List<WineryBackend>> searchCall;

    /**
     * The result adapter gets this activity as its click listener, so a tapped winery arrives at
     * onWineryClick. The query listener holds the activity so the task can reach these views and
     * adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_winery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressView = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WinerySearchAdapter(this));

        autocompleteAdapter = new WineryAutocompleteAdapter(this);
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setHint(getString(R.string.search_winery));
        searchView.setAdapter(autocompleteAdapter);
        searchView.setOnQueryTextListener(new WinerySearchListener(this));
    }

    @Override
    public void onWineryClick(Winery winery) {
        Intent data = new Intent();
        // The winery's id is unboxed to a long, so the clicked winery must carry an id.
        data.putExtra("arg_winery_id", winery.getId().longValue());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts like Back, so the screen closes without setting a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The volatile field is read once into a local, so the task clearing it between the null
        // check and cancel() cannot break this.
        Call<List<WineryBackend>> call = searchCall;
        if (call != null) {
            call.cancel();
            searchCall = null;
        }
    }

    /** Searches the submitted name, showing the progress view meanwhile. */
    static final class WinerySearchListener implements SearchView.OnQueryTextListener {
        final ChangeWineryActivity activity;

        WinerySearchListener(ChangeWineryActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A blank or whitespace-only query starts nothing, but still returns true so the
            // submit counts as handled.
            if (TextUtils.isEmpty(query.trim())) {
                return true;
            }
            activity.progressView.setVisibility(View.VISIBLE);
            // Alpha is reset because the previous search's fade left it at 0, and making the view
            // visible alone would keep it invisible.
            activity.progressView.setAlpha(1f);
            // The query is trimmed, so "  Chianti " and "Chianti" search and are stored as the
            // same term.
            new WinerySearchTask(this, query.trim()).execute();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing only updates the suggestions through the search view; the server is searched
            // on submit alone.
            return false;
        }
    }

    /** Searches the wineries on the server, stores them and shows them; keeps the name as history. */
    static final class WinerySearchTask extends AsyncTask {
        final WinerySearchListener outer;
        final String query;

        WinerySearchTask(WinerySearchListener winerySearchListener, String query) {
            super();
            this.outer = winerySearchListener;
            this.query = query;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return this.fetchWineries();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A null result means the request failed; an empty list means the server answered but
            // found no wineries.
            List wineries = (List) result;
            this.outer.activity.progressView.animate().alpha(0f).setListener(new HideProgressListener(this));
            if (wineries != null && !wineries.isEmpty()) {
                WineryAutocompleteAdapter autocompleteAdapter = outer.activity.autocompleteAdapter;
                String searchTerm = this.query;
                // A term is stored only when its search found wineries and the term is not stored
                // yet. The suggestions are then rebuilt, one history item per term, in the set's
                // iteration order.
                if (!autocompleteAdapter.searchTerms.contains(searchTerm)) {
                    autocompleteAdapter.searchTerms.add(searchTerm);
                    // searchTerms is the set handed to putStringSet; apply() writes the preference
                    // asynchronously.
                    ApiClient.getInstance().getPreferences().edit().putStringSet("wineries_search_terms", autocompleteAdapter.searchTerms).apply();
                    autocompleteAdapter.allItems.clear();
                    for (String term : autocompleteAdapter.searchTerms) {
                        autocompleteAdapter.allItems.add(new SearchItem(R.drawable.search_ic_history_black_24dp, term));
                    }

                    autocompleteAdapter.notifyDataSetChanged();
                }
            }

            WinerySearchAdapter searchAdapter = (WinerySearchAdapter) outer.activity.recyclerView.getAdapter();
            String searchText = this.query;
            // A failed search shows an empty list. The query goes with the items to the adapter.
            searchAdapter.items = wineries == null ? Collections.emptyList() : wineries;
            searchAdapter.searchText = searchText;
            searchAdapter.notifyDataSetChanged();
        }

        private List<Winery> fetchWineries() {
            List<Winery> wineries;
            try {
                // The call is stored before execute(), so onDestroy can cancel it while it blocks;
                // a cancelled call makes execute() throw an IOException, which ends in the null
                // result below.
                Response response = (this.outer.activity.searchCall = ApiClient.getInstance().soltatorGoApi.searchWineries(this.query)).execute();
                // A response without a success status gives the same null as a network failure.
                if (!response.raw().isSuccessful()) {
                    this.outer.activity.searchCall = null;
                    return null;
                }

                wineries = new ArrayList<>();
                List body = (List) response.body();
                if (body != null && !body.isEmpty()) {
                    // setTransactionSuccessful is reached only when every save succeeded.
                    // endTransaction runs in the finally block either way.
                    SoltatorDbHelper.beginTransaction();
                    try {
                        for (WineryBackend wineryBackend : (List<WineryBackend>) body) {
                            DaoHelper.saveWinery(wineryBackend);
                        }

                        SoltatorDbHelper.setTransactionSuccessful();
                    } finally {
                        SoltatorDbHelper.endTransaction();
                    }

                    // Each winery is loaded back by its server id, so the list holds the stored
                    // entities in the order the server returned.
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

            // The call is cleared on every exit, so onDestroy never cancels a finished request.
            this.outer.activity.searchCall = null;
            return wineries;
        }
    }

    /** Hides the progress view once it has faded out. */
    static final class HideProgressListener extends AnimatorListenerAdapter {
        final WinerySearchTask task;

        HideProgressListener(WinerySearchTask task) {
            this.task = task;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            task.outer.activity.progressView.setVisibility(View.GONE);
        }
    }
}
