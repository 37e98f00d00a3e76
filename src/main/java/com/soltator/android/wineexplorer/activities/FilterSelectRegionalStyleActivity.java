/*
 * Lets the user pick regional wine styles for the explore filters. It starts from the style ids,
 * country codes and wine types passed in the intent and shows them through a WineStyleAdapter, and
 * the action-bar search box narrows the list on every keystroke. While the screen is started it
 * listens on the EventBus for FilterNode events and opens a conflict dialog; onOk then clears the
 * blocking selections and adds the chosen style. The done action returns the style ids plus every
 * blocking filter recorded so far, while closing returns no result.
 */
package com.soltator.android.wineexplorer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.WineStyleAdapter;
import com.soltator.android.wineexplorer.binders.WineStyleSelectionBinder;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.soltator.android.wineexplorer.fragments.FilterConflictDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FilterSelectRegionalStyleActivity extends AppCompatActivity implements FilterConflictDialogFragment.OnOkListener {

    private static final String TAG = FilterSelectRegionalStyleActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private WineStyleAdapter adapter;
    /**
     * Each list starts empty and is replaced only when its key is in the intent extras. These same
     * list references are passed to the adapter constructor and are later cleared or extended in
     * onOk.
     */
    private ArrayList<Long> selectedStyleIds = new ArrayList<>();
    private ArrayList<String> selectedCountrCodes = new ArrayList<>();
    private ArrayList<WineType> selectedWineTypes = new ArrayList<>();
    /**
     * Filter types whose selections were cleared by conflicts. Entries are only appended in onOk
     * and are sent back with the done result so the caller can clear the same filters on its side.
     */
    private ArrayList<ExploreNavigation.FilterType> blockingFilters = new ArrayList<>(3);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_select_regional_styles);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }
        ViewUtils.setActionBarTypeface(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("selected_regional_styles")) {
                selectedStyleIds = (ArrayList<Long>) getIntent().getExtras().getSerializable("selected_regional_styles");
            }
            if (getIntent().getExtras().containsKey("selected_country_codes")) {
                selectedCountrCodes = (ArrayList<String>) getIntent().getExtras().getSerializable("selected_country_codes");
            }
            if (getIntent().getExtras().containsKey("selected_wine_types")) {
                selectedWineTypes = (ArrayList<WineType>) getIntent().getExtras().getSerializable("selected_wine_types");
            }
        }

        adapter = new WineStyleAdapter(selectedStyleIds, selectedCountrCodes, selectedWineTypes);
        recyclerView.setAdapter(adapter);
        // Runs the adapter's filter with no query before anything is typed, through the same entry
        // point the search box uses.
        adapter.filter(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            // Closing without setResult leaves the result cancelled, so the caller keeps its
            // previous style selection.
            supportFinishAfterTransition();
        } else if (R.id.action_done == itemId) {
            final Intent result = new Intent();
            result.putExtra("blocking_filters", blockingFilters);
            // Only the style ids and blocking filters go back; country and type selections cleared
            // here are not returned.
            result.putExtra("selected_regional_styles", selectedStyleIds);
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
        searchView.setQueryHint(getString(R.string.search_regional_styles));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // The list is re-filtered on every change, including an emptied query; returning
                // false leaves the SearchView's default handling in place.
                adapter.filter(s);
                return false;
            }
        });
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so conflict dialogs open only while this
        // screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Builds a conflict dialog from the node's item, position and children and shows it on the
     * back stack under the dialog's tag; onOk is this activity's listener method for it.
     */
    public void onEventMainThread(FilterNode filterNode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        FilterConflictDialogFragment fragment = FilterConflictDialogFragment.newInstance(filterNode.item, filterNode.position, filterNode.children);

        if (!fragment.isAdded()) {
            ft.addToBackStack(null);
            fragment.show(ft, FilterConflictDialogFragment.TAG);
        }
    }

    @Override
    public void onOk(final ExploreNavigation.FilterType filterType, final int targetItemPosition, final List<ExploreNavigation.FilterType> blockingFilters) {
        // Records the blockers, empties the local selection for each one, then selects the target
        // style. For example, blocking filters [COUNTRIES] empty selectedCountrCodes, after which
        // the style at targetItemPosition is appended to selectedStyleIds. Filter types other than
        // these three are recorded but clear nothing.
        this.blockingFilters.addAll(blockingFilters);
        for (final ExploreNavigation.FilterType blockingFilter : blockingFilters) {
            switch (blockingFilter) {
                case TYPES:
                    selectedWineTypes.clear();
                    break;
                case STYLES:
                    selectedStyleIds.clear();
                    break;
                case COUNTRIES:
                    selectedCountrCodes.clear();
                    break;
            }
        }

        // targetItemPosition indexes the selection binder's own styles list, not the adapter's row
        // positions.
        WineStyleSelectionBinder binder = (WineStyleSelectionBinder) adapter.getDataBinder(WineStyleAdapter.WineStyleViewType.WINE_STYLE_SELECTION);
        WineStyle style = binder.styles.get(targetItemPosition);
        selectedStyleIds.add(style.getId());

        // Full refresh, because any of the three selections may have changed.
        adapter.notifyDataSetChanged();
    }
}
