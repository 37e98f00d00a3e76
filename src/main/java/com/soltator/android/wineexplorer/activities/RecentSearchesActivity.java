package com.soltator.android.wineexplorer.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearchDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.soltator.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.SearchHistoryAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Lists saved wine explorer searches and maps their stored ids and country codes to display names
 * for SearchHistoryAdapter through the formatter callbacks below.
 */
public class RecentSearchesActivity extends AppCompatActivity implements SearchHistoryAdapter.SearchHistoryFormatter {
    private static final String TAG = RecentSearchesActivity.class.getSimpleName();
    private HashMap<Long, String> wineStyleNames;
    private HashMap<Long, String> foodNames;
    private HashMap<Long, String> grapeNames;
    private HashMap<String, String> countryNames;
    private AsyncTask<Void, Void, List<WineExplorerSearch>> searchTask;
    private RecyclerView recyclerView;
    private SearchHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        setContentView(R.layout.search_history_activity);
        ActionBar actionBar = a().a();
        if (actionBar != null) {
            actionBar.a(true);
            ViewUtils.setActionBarTypeface(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void onResume() {
        // Every resume reloads the list, so any earlier load is cancelled first and only one task
        // is ever held in searchTask.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        searchTask = new AsyncTask<Void, Void, List<WineExplorerSearch>>() {
            @Override
            protected List<WineExplorerSearch> doInBackground(Void... voids) {
                // Each name map is built once per activity instance; later resumes reuse it and
                // only query the searches again. A null DAO result leaves that map empty.
                if (wineStyleNames == null) {
                    wineStyleNames = new HashMap<Long, String>();
                    List<WineStyle> wineStyles = SoltatorDbHelper.wineStyleDao.loadAll();
                    if (wineStyles != null) {
                        for (WineStyle wineStyle : wineStyles) {
                            wineStyleNames.put(wineStyle.getId(), wineStyle.getName());
                        }
                    }
                }

                if (foodNames == null) {
                    foodNames = new HashMap<Long, String>();
                    List<Food> foods = SoltatorDbHelper.foodDao.loadAll();
                    if (foods != null) {
                        for (Food food : foods) {
                            foodNames.put(food.getId(), food.getName());
                        }
                    }
                }

                if (grapeNames == null) {
                    grapeNames = new HashMap<Long, String>();
                    List<Grape> grapes = SoltatorDbHelper.grapeDao.loadAll();
                    if (grapes != null) {
                        for (Grape grape : grapes) {
                            grapeNames.put(grape.getId(), grape.getName());
                        }
                    }
                }

                if (countryNames == null) {
                    countryNames = new HashMap<String, String>();
                    List<Country> countries = SoltatorDbHelper.countryDao.loadAll();
                    if (countries != null) {
                        for (Country country : countries) {
                            countryNames.put(country.getCode(), country.getName());
                        }
                    }
                }

                // Saved searches come back ordered by their Created_at property.
                return SoltatorDbHelper.wineExplorerSearchDao.queryBuilder().b(WineExplorerSearchDao.Properties.Created_at)
                        .a().c();

            }

            @Override
            protected void onPostExecute(List<WineExplorerSearch> searches) {
                // A null or empty result returns early, so a list already shown stays on screen
                // unchanged.
                if ((searches == null) || (searches.isEmpty())) {
                    return;
                }

                // The adapter is created and attached once; later loads swap its list in place.
                if (adapter == null) {
                    adapter = new SearchHistoryAdapter(searches, RecentSearchesActivity.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.searches = searches;
                    adapter.d.b();
                }
            }
        }.execute();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask never reaches onPostExecute, so a load finishing late cannot touch
        // the views or adapter of this destroyed activity.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These formatters return "" for an unknown id or code, or when the maps do not exist yet
     * because the first load has not run.
     */
    @Override
    public final String formatWineStyleId(final Long wineStyleId) {
        if (wineStyleNames != null && wineStyleNames.containsKey(wineStyleId)) {
            return wineStyleNames.get(wineStyleId);
        }
        return "";
    }

    @Override
    public final String formatFoodPairingId(final Long foodPairingId) {
        if (foodNames != null && foodNames.containsKey(foodPairingId)) {
            return foodNames.get(foodPairingId);
        }
        return "";
    }

    @Override
    public final String formatGrapeId(final Long grapeId) {
        if (grapeNames != null && grapeNames.containsKey(grapeId)) {
            return grapeNames.get(grapeId);
        }
        return "";
    }

    @Override
    public final String formatCountryCode(final String code) {
        if (countryNames != null && countryNames.containsKey(code)) {
            return countryNames.get(code);
        }
        return "";
    }
}
