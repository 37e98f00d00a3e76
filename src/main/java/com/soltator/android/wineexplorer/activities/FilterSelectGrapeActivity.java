/*
 * Lets the user pick grapes from the whole grape table, narrowed by a search box. onCreate reads
 * the incoming ids, loads the grapes and fills filteredGrapes before it builds the adapter. The
 * search listener then refilters and redraws the list, while a row tap toggles that grape's id and
 * redraws the row. Done returns the ids with RESULT_OK. Home finishes without setting a result,
 * which the caller receives as RESULT_CANCELED.
 */
package com.soltator.android.wineexplorer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.GrapeDao;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.viewholders.FilterItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Multi-select of grapes, most used first. The chosen ids come in and go back as a long[] under
 * "grapes_list".
 */
public class FilterSelectGrapeActivity extends AppCompatActivity {
    /**
     * Every grape from the database; filterGrapes only reads it, so searching needs no new query.
     */
    private List<Grape> grapes;
    /**
     * The rows the adapter shows, refilled in place so the adapter always reads the same list
     * object.
     */
    private final ArrayList<Grape> filteredGrapes = new ArrayList<>();
    /**
     * Selection is kept by id, not by row, so it survives filtering: a grape that is checked,
     * hidden by a query and shown again is still checked. Ids stay in the order they were chosen.
     */
    private final ArrayList<Long> selectedGrapeIds = new ArrayList<>();
    private RecyclerView.Adapter<FilterItemViewHolder> adapter;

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

        // Absent on a first pick, in which case nothing starts selected.
        long[] selected = getIntent().getLongArrayExtra("grapes_list");
        if (selected != null) {
            for (long id : selected) {
                selectedGrapeIds.add(id);
            }
        }
        // Loads every grape at once, most wines first; filtering keeps this order.
        grapes = SoltatorDbHelper.grapeDao.queryBuilder().orderDesc(GrapeDao.Properties.Wines_count).build().list();
        // A null query keeps every grape, so the list starts full.
        filterGrapes(null);

        adapter = new RecyclerView.Adapter<FilterItemViewHolder>() {
            @Override
            public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FilterItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_binder_item, parent, false));
            }

            @Override
            public void onBindViewHolder(final FilterItemViewHolder holder, int position) {
                final Grape grape = filteredGrapes.get(position);
                // Grape rows have no image, so the slot is hidden on every bind.
                holder.image.setVisibility(View.GONE);
                holder.name.setText(grape.getName());
                holder.check.setVisibility(selectedGrapeIds.contains(grape.getId()) ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // contains and remove compare ids with equals, so a second tap undoes the
                        // first.
                        if (selectedGrapeIds.contains(grape.getId())) {
                            selectedGrapeIds.remove(grape.getId());
                        } else {
                            selectedGrapeIds.add(grape.getId());
                        }
                        // The position is read at click time, since the position known at bind can
                        // be stale once rows move.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return filteredGrapes.size();
            }
        };
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            supportFinishAfterTransition();
            return true;
        } else if (R.id.action_done == item.getItemId()) {
            // Unboxed into a long[] because the caller reads the key as a long array; an empty
            // selection returns an empty array, not null.
            long[] ids = new long[selectedGrapeIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = selectedGrapeIds.get(i);
            }
            Intent result = new Intent();
            result.putExtra("grapes_list", ids);
            setResult(RESULT_OK, result);
            supportFinishAfterTransition();
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.filter_search_menu, menu);
        // The search box is the menu item's action view, so its listener can only be attached once
        // the menu exists; by then onCreate has set the adapter.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setQueryHint(getString(R.string.explorer_search_grape));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default; the list is already
                // filtered as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterGrapes(s);
                // The whole list is redrawn because any row can change with a new query.
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }

    /** Keeps the grapes whose name contains the query, in any case; all of them for none. */
    private void filterGrapes(String query) {
        filteredGrapes.clear();
        for (Grape grape : grapes) {
            // Name and query are lowercased in the English locale, so matching does not depend on
            // the device language; the query "PINOT" keeps both "Pinot Noir" and "Pinot Grigio".
            if (query == null || query.isEmpty() || grape.getName().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                filteredGrapes.add(grape);
            }
        }
    }
}
