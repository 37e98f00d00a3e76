/*
 * Lets the user pick countries for a wine filter on two tabs, popular and all, and returns the
 * chosen country codes to the caller as an activity result. onCreate reads earlier selections from
 * the launching intent and queries wine styles to build a set of allowed country codes. It then
 * loads both country lists and fills the filtered lists that CountryFragment pages read through
 * getCountriesFor. The search box refilters both lists and posts an EventBus event, and toggling a
 * country also posts one. A FilterNode event opens a conflict dialog, whose onOk forces the
 * country into the selection, records the blocking filters and re-enables every country;
 * returnResult packs codes and blocking filters into the result.
 */
package com.soltator.android.wineexplorer.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.vivino.cart.ExploreNavigation;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.Country;
import com.android.vivino.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.CountryAdapter;
import com.soltator.android.wineexplorer.tree.FilterNode;
import com.soltator.android.wineexplorer.fragments.CountryFragment;
import com.soltator.android.wineexplorer.fragments.FilterConflictDialogFragment;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts both as the CountryListener that the country adapters query for selected and disabled state
 * and as the conflict dialog's OnOkListener, so the selection state those callbacks read and
 * change is kept in this activity's fields.
 */
public class FilterSelectCountryActivity extends AppCompatActivity implements CountryAdapter.CountryListener, FilterConflictDialogFragment.OnOkListener {
    private static final String TAG = FilterSelectCountryActivity.class.getSimpleName();
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private FloatingActionButton checkFab;
    private AppBarLayout appBar;

    /**
     * Codes of the countries that stay enabled. An empty set disables nothing, and onOk sets this
     * to null, which also enables every country in isCountryDisabled.
     */
    private Set<String> allowedCountryCodes = new HashSet<>();
    /**
     * Unfiltered source lists, loaded once in onCreate; the filtered lists below are rebuilt from
     * them on each search.
     */
    private List<Country> allCountries;
    private List<Country> popularCountries;
    /**
     * Chosen codes, seeded from the intent and returned in returnResult; toggleCountry adds or
     * removes a code, while onOk appends the conflicted country's code directly.
     */
    private ArrayList<String> selectedCountryCodes = new ArrayList<>();
    private ArrayList<Long> selectedStyleIds = new ArrayList<>();
    private ArrayList<WineType> selectedWineTypes = new ArrayList<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * These two list objects are only cleared and refilled, never reassigned, so the references
     * handed out by getCountriesFor still show the current search results.
     */
    private ArrayList<Country> filteredPopularCountries = new ArrayList<>();
    private ArrayList<Country> filteredAllCountries = new ArrayList<>();
    /**
     * Filter types reported by the conflict dialog in onOk, returned to the caller under
     * blocking_filters.
     */
    private ArrayList<ExploreNavigation.FilterType> blockingFilters = new ArrayList<>(1);

    /**
     * Created once in onCreate and returned by the pager adapter, so both pages reuse these
     * instances; onOk reaches their adapters directly.
     */
    CountryFragment allCountriesFragment;
    CountryFragment popularCountriesFragment;

    /**
     * Maps each page position to a CountryTab by ordinal in CountryTab.values(), so page order and
     * page count follow the enum's declaration order.
     */
    private final class CountryPagerAdapter extends FragmentPagerAdapter {
        public CountryPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            switch (CountryFragment.CountryTab.values()[position]) {
                case POPULAR:
                    return FilterSelectCountryActivity.this.popularCountriesFragment;
                case ALL:
                    return FilterSelectCountryActivity.this.allCountriesFragment;
                default:
                    throw new IllegalArgumentException("position " + position + " not handled");
            }
        }

        @Override
        public final int getCount() {
            return CountryFragment.CountryTab.values().length;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            // A tab not handled below gets a null title.
            switch (CountryFragment.CountryTab.values()[position]) {
                case POPULAR:
                    return FilterSelectCountryActivity.this.getString(R.string.filter_popular_countries);
                case ALL:
                    return FilterSelectCountryActivity.this.getString(R.string.filter_all_countries);
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_select_country_activity);
        final Toolbar toolbar = this.findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(R.string.filter_select_countries);
        ViewUtils.setActionBarTypeface(this, toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        this.viewPager = this.findViewById(R.id.pager);
        this.tabLayout = this.findViewById(R.id.tabs);
        this.allCountriesFragment = CountryFragment.newInstance(CountryFragment.CountryTab.ALL);
        this.popularCountriesFragment = CountryFragment.newInstance(CountryFragment.CountryTab.POPULAR);
        // Extras are optional; without them nothing is preselected and allowedCountryCodes stays
        // empty, so no country is disabled.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (this.getIntent().getExtras().containsKey("selected_country_codes")) {
                this.selectedCountryCodes = (ArrayList<String>)extras.getSerializable("selected_country_codes");
            }
            if (this.getIntent().getExtras().containsKey("selected_regional_styles")) {
                this.selectedStyleIds = (ArrayList<Long>) extras.getSerializable("selected_regional_styles");
            }
            if (this.getIntent().getExtras().containsKey("selected_wine_types")) {
                this.selectedWineTypes = (ArrayList<WineType>) extras.getSerializable("selected_wine_types");
            }
            // Only countries having a style that matches the chosen styles and types stay enabled
            List<WineStyle> list = null;
            // Three cases pick the query: both styles and types narrow by both, and either one
            // alone narrows by that one. With neither, list stays null. For example, style ids [7]
            // and no types returns only style 7, whose country becomes the single allowed code.
            if (!selectedStyleIds.isEmpty() && !this.selectedWineTypes.isEmpty()) {
                final ArrayList<Integer> wineTypeIds = new ArrayList<Integer>();
                for (final WineType wineType : this.selectedWineTypes) {
                    // The type's number is the value compared with the Wine_type_id column.
                    wineTypeIds.add(wineType.number());
                }
                list = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.in(selectedStyleIds), WineStyleDao.Properties.Wine_type_id.in(wineTypeIds)).build().list();
            }
            else if (!this.selectedStyleIds.isEmpty() && this.selectedWineTypes.isEmpty()) {
                list = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.in(this.selectedStyleIds)).build().list();
            }
            else if (this.selectedStyleIds.isEmpty() && !this.selectedWineTypes.isEmpty()) {
                final ArrayList<Integer> wineTypeIds = new ArrayList<Integer>();
                for (final WineType wineType : this.selectedWineTypes) {
                    wineTypeIds.add(wineType.number());
                }
                list = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Wine_type_id.in(wineTypeIds)).build().list();
            }
            // If no style matched, the set stays empty and isCountryDisabled enables every country
            // rather than disabling them all.
            if (list != null && !list.isEmpty()) {
                for (final WineStyle style : list) {
                    this.allowedCountryCodes.add(style.getCountry());
                }
            }
        }
        // Takes the 40 countries with the most wines; the sort below then reorders these 40 by
        // name, so the tab shows the largest ones in alphabetical order.
        this.popularCountries = SoltatorDbHelper.countryDao.queryBuilder().orderDesc(CountryDao.Properties.Wines_count).limit(40).build().list();
        // The all-countries list keeps the database's ascending name order; only the popular list
        // is re-sorted with the English Collator.
        this.allCountries = SoltatorDbHelper.countryDao.queryBuilder().orderAsc(CountryDao.Properties.Name).build().list();

        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        if (this.popularCountries != null) {
            Collections.sort(this.popularCountries, new Comparator<Country>() {
                @Override
                public final int compare(final Country country, final Country country2) {
                    return collator.compare(country.getName(), country2.getName());
                }
            });
        }
        this.viewPager.setAdapter(new CountryPagerAdapter(this.getSupportFragmentManager()));
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.getTabAt(0).setCustomView(R.layout.search_tab);
        this.tabLayout.getTabAt(1).setCustomView(R.layout.search_tab);
        this.checkFab = this.findViewById(R.id.checkFab);
        this.checkFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                FilterSelectCountryActivity.this.returnResult();
            }
        });
        this.appBar = this.findViewById(R.id.appBar);
        this.appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(final AppBarLayout appBarLayout, final int offset) {
                // The action bar height is read from the theme on each offset change and converted
                // to pixels, and the TypedArray must be recycled after reading.
                final TypedArray attributes = FilterSelectCountryActivity.this.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
                final int actionBarSize = (int)attributes.getDimension(0, 0.0f);
                attributes.recycle();
                // Show the done button once the app bar has scrolled past the toolbar height
                if (Math.abs(offset) >= actionBarSize) {
                    FilterSelectCountryActivity.this.checkFab.setVisibility(View.VISIBLE);
                    // Clearing the listener keeps an earlier hide animation's end callback from
                    // making the button invisible again after it has been shown.
                    ViewCompat.animate(FilterSelectCountryActivity.this.checkFab).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setInterpolator(FilterSelectCountryActivity.INTERPOLATOR).withLayer().setListener(null).start();
                    return;
                }
                ViewCompat.animate(FilterSelectCountryActivity.this.checkFab).scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setInterpolator(FilterSelectCountryActivity.INTERPOLATOR).withLayer().setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public final void onAnimationCancel(final View view) {
                    }

                    @Override
                    public final void onAnimationEnd(final View view) {
                        // The button is hidden only once the shrink finishes, so the animation
                        // stays visible; while invisible, the button takes no taps.
                        FilterSelectCountryActivity.this.checkFab.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public final void onAnimationStart(final View view) {
                    }
                }).start();
            }
        });
        // A null query copies both source lists unfiltered.
        this.filterCountries(null);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final boolean consumed = true;
        boolean result = false;
        // Home closes without setting a result, so the caller gets RESULT_CANCELED; only the done
        // item or the button returns the selection.
        if (android.R.id.home == menuItem.getItemId()) {
            this.supportFinishAfterTransition();
            result = consumed;
        }
        else if (R.id.action_done == menuItem.getItemId()) {
            this.returnResult();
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
        searchView.setQueryHint(this.getString(R.string.search_country));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(final String s) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(final String s) {
                // Both lists are refiltered before the event is posted, so any handler of
                // SearchQueryChangedEvent reads the new contents.
                FilterSelectCountryActivity.this.filterCountries(s);
                EventBus.getDefault().post(new CountryFragment.SearchQueryChangedEvent());
                return false;
            }
        });
        return true;
    }

    @Override
    public final void onOk(final ExploreNavigation.FilterType filterType, final int position, final List<ExploreNavigation.FilterType> list) {
        this.allowedCountryCodes = null;
        if (this.viewPager.getCurrentItem() == 0) {
            this.selectedCountryCodes.add(this.filteredPopularCountries.get(position).getCode());
        }
        else {
            this.selectedCountryCodes.add(this.filteredAllCountries.get(position).getCode());
        }
        // Filter types from the dialog pile up across repeated conflicts.
        this.blockingFilters.addAll(list);
        // Both tabs are refreshed because the disabled state changed for every country.
        this.allCountriesFragment.adapter.notifyDataSetChanged();
        this.popularCountriesFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Since registration lasts only from onStart to onStop, FilterNode events posted while the
        // activity is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread for each FilterNode posted, which the fragment
     * transaction below needs.
     */
    public void onEventMainThread(final FilterNode filterNode) {
        final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // A new dialog is built for each event from the node's item, position and children; adding
        // the transaction to the back stack lets Back dismiss it.
        final FilterConflictDialogFragment fragment = FilterConflictDialogFragment.newInstance(filterNode.item, filterNode.position, filterNode.children);
        if (!fragment.isAdded()) {
            ft.addToBackStack(null);
            fragment.show(ft, FilterConflictDialogFragment.TAG);
        }
    }

    private void returnResult() {
        final Intent intent = new Intent();
        // The key matches the one read in onCreate.
        intent.putStringArrayListExtra("selected_country_codes", this.selectedCountryCodes);
        // blockingFilters travels as a Serializable ArrayList of filter types.
        intent.putExtra("blocking_filters", this.blockingFilters);
        this.setResult(RESULT_OK, intent);
        this.supportFinishAfterTransition();
    }

    @Override
    public final void toggleCountry(final Country country) {
        // Codes are compared with equals, so toggling a selected country removes its code and
        // toggling it again adds it back.
        if (this.selectedCountryCodes.contains(country.getCode())) {
            this.selectedCountryCodes.remove(country.getCode());
        }
        else {
            this.selectedCountryCodes.add(country.getCode());
        }
        EventBus.getDefault().post(new CountryFragment.CountrySelectionChangedEvent(country.getCode()));
    }

    @Override
    public final boolean isCountrySelected(final Country country) {
        return this.selectedCountryCodes.contains(country.getCode());
    }

    @Override
    public final boolean isCountryDisabled(final Country country) {
        // A country is disabled only when a non-empty allowed set exists and lacks its code. For
        // example, a set holding only code X disables every other code, while an empty or null set
        // disables none.
        return this.allowedCountryCodes != null && !this.allowedCountryCodes.isEmpty() && !this.allowedCountryCodes.contains(country.getCode());
    }

    @Override
    public final ArrayList<Country> getCountriesFor(final CountryFragment.CountryTab countryTab) {
        // Returns the live filtered lists, not copies; a tab outside the two handled cases gets
        // null.
        switch (countryTab) {
            default: {
                return null;
            }
            case POPULAR: {
                return this.filteredPopularCountries;
            }
            case ALL: {
                return this.filteredAllCountries;
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test in the English locale, keeping each source
     * list's order. For example, "AN" becomes "an", which keeps France and Germany but drops
     * Spain. A null or empty query keeps every country.
     */
    public final void filterCountries(final String s) {
        this.filteredPopularCountries.clear();
        if (this.popularCountries != null) {
            for (final Country country : this.popularCountries) {
                if (s == null || s.isEmpty() || country.getName().toLowerCase(Locale.ENGLISH).contains(s.toLowerCase(Locale.ENGLISH))) {
                    this.filteredPopularCountries.add(country);
                }
            }
        }
        this.filteredAllCountries.clear();
        if (this.allCountries != null) {
            for (final Country country : this.allCountries) {
                if (s == null || s.isEmpty() || country.getName().toLowerCase(Locale.ENGLISH).contains(s.toLowerCase(Locale.ENGLISH))) {
                    this.filteredAllCountries.add(country);
                }
            }
        }
    }
}
