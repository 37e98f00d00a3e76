/*
 * Shows every year from the current one back to 1790 as a toggleable vintage list and returns the
 * chosen years to the caller. selectedYears, seeded from the intent, is the single selection
 * state: the adapter's listener toggles and queries it. The search box only swaps which years the
 * adapter displays, so years hidden by a query stay selected.
 */
package com.soltator.android.wineexplorer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.VintageAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FilterSelectVintageActivity extends AppCompatActivity {

    private static final String TAG = FilterSelectVintageActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private VintageAdapter adapter;
    private ArrayList<Integer> vintageYears;
    private ArrayList<Integer> selectedYears = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_select_vintage_activity);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
        ViewUtils.setActionBarTypeface(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        vintageYears = buildYearList();
        if (vintageYears != null) {
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("selected_vintage_years")) {
                // Replaces the empty default with the caller's list, which then receives the
                // user's toggles.
                selectedYears = getIntent().getIntegerArrayListExtra("selected_vintage_years");
            }

            adapter = new VintageAdapter(vintageYears, new VintageAdapter.VintageSelectionListener() {
                @Override
                public void onVintageToggled(final Integer year) {
                    if (selectedYears.contains(year)) {
                        // year is an Integer, so this calls remove(Object) and drops that value
                        // rather than the element at that index.
                        selectedYears.remove(year);
                    } else {
                        selectedYears.add(year);
                    }
                }

                @Override
                public boolean isVintageSelected(final Integer year) {
                    return selectedYears.contains(year);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Counts down from the current calendar year to 1790 inclusive; the do-while adds the current
     * year before the first check. A current year of Y yields Y - 1789 entries, newest first.
     */
    public static ArrayList<Integer> buildYearList() {
        ArrayList<Integer> years = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        do {
            years.add(year);
        } while (--year >= 1790);
        return years;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        final int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            supportFinishAfterTransition();
        } else if (R.id.action_done == itemId) {
            final Intent result = new Intent();
            // Returns the full selection, including years outside the current search.
            result.putIntegerArrayListExtra("selected_vintage_years", selectedYears);
            setResult(RESULT_OK, result);
            supportFinishAfterTransition();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.filter_search_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setQueryHint(getString(R.string.search_vintage));
        // Numeric keyboard, since queries are matched against the digits of each year.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // A null or empty query restores the full list. Otherwise a year matches when its
                // digits contain the query anywhere: "19" matches 2019, 1990 and 1919, and "0"
                // matches every year containing a zero.
                List<Integer> filtered = vintageYears;
                if (s != null && !s.isEmpty()) {
                    filtered = new ArrayList<>();
                    for (final Integer vintageYear : vintageYears) {
                        if (vintageYear.toString().contains(s)) {
                            filtered.add(vintageYear);
                        }
                    }
                }
                // The cast holds because both branches produce an ArrayList. Only the adapter's
                // displayed years are replaced; the master vintageYears list is kept for the next
                // query.
                adapter.years = (ArrayList<Integer>) filtered;
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }
}
