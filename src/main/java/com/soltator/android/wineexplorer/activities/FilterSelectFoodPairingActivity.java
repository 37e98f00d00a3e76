/*
 * Shows every food pairing from the database in a searchable list and returns the ids the user
 * toggled as an activity result. onCreate loads all foods ordered by id, reads any preselected ids
 * from the intent and hands the filtered list to a FoodAdapter, whose listener toggles ids in
 * selectedFoodIds. The search box refills that filtered list and notifies the adapter, and the
 * done menu item packs the ids into the result.
 */
package com.soltator.android.wineexplorer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.databasemanager.vivinomodels.FoodDao;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.FoodAdapter;
import com.soltator.android.wineexplorer.filter.FoodFilterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterSelectFoodPairingActivity extends AppCompatActivity {
    private static final String TAG = FilterSelectFoodPairingActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private FoodAdapter adapter;
    private List<Food> foods;
    /**
     * Ids of the chosen foods. The intent's list replaces this if present, and it is sent back
     * under the same key, selected_food_ids.
     */
    private ArrayList<Long> selectedFoodIds = new ArrayList<>();
    /**
     * One list instance shared with the adapter; filterFoods clears and refills it rather than
     * replacing it.
     */
    private ArrayList<Food> filteredFoods = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_select_vintage_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
        ViewUtils.setActionBarTypeface(this);

        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler_view);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.foods = SoltatorDbHelper.foodDao.queryBuilder().orderAsc(FoodDao.Properties.Id).build().list();
        // If the query returns null, no adapter is attached and the intent's selection is not
        // read.
        if (this.foods != null) {
            if (this.getIntent() != null && this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("selected_food_ids")) {
                this.selectedFoodIds = (ArrayList<Long>)this.getIntent().getSerializableExtra("selected_food_ids");
            }
            this.filterFoods(null);
            adapter = new FoodAdapter(this.filteredFoods, new FoodFilterAdapter.FoodSelectionListener() {
                @Override
                public final void onFoodClicked(final Food food) {
                    // A click adds the id if absent and removes it if present, so two clicks on
                    // the same food restore the earlier state.
                    if (FilterSelectFoodPairingActivity.this.selectedFoodIds.contains(food.getId())) {
                        FilterSelectFoodPairingActivity.this.selectedFoodIds.remove(food.getId());
                    }
                    else {
                        FilterSelectFoodPairingActivity.this.selectedFoodIds.add(food.getId());
                    }
                }

                @Override
                public final boolean isFoodSelected(final Food food) {
                    return FilterSelectFoodPairingActivity.this.selectedFoodIds.contains(food.getId());
                }
            });
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final boolean consumed = true;
        boolean result = false;
        if (android.R.id.home == menuItem.getItemId()) {
            this.supportFinishAfterTransition();
            result = consumed;
        }
        else if (R.id.action_done == menuItem.getItemId()) {
            // Closing through home sets no result, leaving RESULT_CANCELED.
            final Intent intent = new Intent();
            intent.putExtra("selected_food_ids", this.selectedFoodIds);
            this.setResult(RESULT_OK, intent);
            this.supportFinishAfterTransition();
            result = consumed;
        }
        else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.filter_search_menu, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setQueryHint(this.getString(R.string.search_food_pairing));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(final String s) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(final String s) {
                FilterSelectFoodPairingActivity.this.filterFoods(s);
                // Points the adapter at the refilled list before notifying it, so the visible rows
                // match the new query.
                FilterSelectFoodPairingActivity.this.adapter.foods = FilterSelectFoodPairingActivity.this.filteredFoods;
                FilterSelectFoodPairingActivity.this.adapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }

    /**
     * Case-insensitive substring match in the English locale that keeps id order; a null or empty
     * query keeps every food. For example, "FISH" matches a food named "Shellfish".
     */
    private void filterFoods(final String s) {
        this.filteredFoods.clear();
        if (this.foods != null) {
            for (final Food food : this.foods) {
                if (s == null || s.isEmpty() || food.getName().toLowerCase(Locale.ENGLISH).contains(s.toLowerCase(Locale.ENGLISH))) {
                    this.filteredFoods.add(food);
                }
            }
        }
    }
}
