/*
 * Lets the user pick a replacement vintage for a stored user vintage by searching either one
 * winery or the whole catalogue. onCreate loads the user vintage named in the intent, builds a
 * ViewPager holding one or two result fragments, and wires the SearchView so each text change is
 * posted on the default EventBus as a SearchTextEvent and each submit as a WinerySearchEvent. The
 * fragments pick those events up while they are started. The VintageClickListener callbacks either
 * log analytics and open ChangeWineConfirmationActivity, or open EditWineActivity to add a wine.
 * The check "local wine and its local winery both present" appears in onCreate and in
 * SearchPagerAdapter, and these checks must agree.
 */
package com.soltator.android.usercorrections.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.search.SearchSuggestionAdapter;
import com.lapism.searchview.SearchView;
import com.soltator.android.usercorrections.CorrectionsAnalytics;
import com.soltator.android.usercorrections.R;
import com.soltator.android.usercorrections.adapter.VintageListAdapter;
import com.soltator.android.usercorrections.events.SearchTextEvent;
import com.soltator.android.usercorrections.events.WinerySearchEvent;
import com.soltator.android.usercorrections.fragments.SearchVintageResultsFragment;
import com.soltator.android.usercorrections.fragments.WinerySearchVintageResultsFragment;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * Allows the user to search for a new vintage to replace the wine
 * Either search this winery or the entire Soltator database.
 */
public class EditWineSearchActivity extends AppCompatActivity implements VintageListAdapter.VintageClickListener {

    /**
     * Winery searched by the first page. It is -1 when the intent has no "arg_winery_id", and then
     * SearchPagerAdapter falls back to the local winery's id.
     */
    private Long wineryId;

    /**
     * User vintage being corrected. It is loaded once in onCreate and then read by click handling,
     * the pager adapter and the confirmation intent.
     */
    private UserVintage uv;

    private ViewPager pager;
    private SearchView searchView;
    /**
     * Suggestion adapter. It is attached to the search view only while a page other than 0 is
     * selected.
     */
    private SearchSuggestionAdapter searchSuggestionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes id 0. A load that finds nothing leaves uv null, and the check
        // below turns that into an exception.
        uv = SoltatorDbHelper.userVintageDao.load(getIntent().getLongExtra("arg_user_vintage_id", 0));
        wineryId = getIntent().getLongExtra("arg_winery_id", -1);

        // Everything after this assumes a user vintage with a vintage id, so the activity fails at
        // once instead of building a screen with nothing to replace.
        if (uv == null || uv.getVintage_id() == null) {
            throw new IllegalArgumentException("user vintage not found");
        }
        setContentView(R.layout.activity_edit_wine_search);

        pager = (ViewPager)findViewById(R.id.pager);

        searchView = (SearchView)findViewById(R.id.searchView);
        // The pager has no adapter yet at this point, so getCurrentItem() returns 0 and false is
        // passed.
        searchSuggestionsAdapter = new SearchSuggestionAdapter(this, searchView, pager.getCurrentItem() == 1);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private int mScrollState;

            @Override
            public void onPageScrollStateChanged(final int state) {
                mScrollState = state;
            }

            @Override
            public void onPageSelected(final int position) {
                // Position 0 gets the winery hint and no suggestions. Any other position gets the
                // catalogue hint and the suggestion adapter, and suggestions show at once if the
                // field is already open.
                if (position == 0) {
                    searchView.setHint(getString(R.string.search_this_winery));
                    searchView.setAdapter(null);
                } else {
                    searchView.setHint(getString(R.string.search_all_soltator));
                    searchView.setAdapter(searchSuggestionsAdapter);
                    if (searchView.isSearchOpen()) {
                        searchView.showSuggestions();
                    }
                }
            }
        });

        // The adapter must be set before setupWithViewPager so that tabs exist for getTabAt below.
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);

        // This matches SearchPagerAdapter.getCount: there are two pages and a tab strip only when
        // both the wine and its winery are loaded locally.
        if (uv.getLocal_vintage().getLocal_wine() != null && uv.getLocal_vintage().getLocal_wine().getLocal_winery() != null) {
            tabLayout.setupWithViewPager(pager);
            // setupWithViewPager creates one tab per page, and getCount returned 2 under this same
            // condition, so indexes 0 and 1 exist.
            tabLayout.getTabAt(0).setCustomView(R.layout.winery_search_tab);
            tabLayout.getTabAt(1).setCustomView(R.layout.winery_search_tab);
        }
        else {
            // No tabs: hide them and move the pager up by 64dp
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
            tabLayout.setVisibility(View.GONE);
            // topMargin is an int, so the float is narrowed by the compound assignment. At density
            // 2.0, 128 pixels are taken off the margin.
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) pager.getLayoutParams();
            layoutParams.topMargin -= height;
        }

        // Tapping the input brings suggestions back after onQueryTextChange has hidden them.
        searchView.findViewById(R.id.editText_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSuggestions();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // WinerySearchVintageResultsFragment turns this event back into a SearchTextEvent.
                // SearchVintageResultsFragment has no handler for it.
                EventBus.getDefault().post(new WinerySearchEvent(s));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every change posts the untrimmed text. Each registered fragment trims it and
                // replaces its own pending search.
                EventBus.getDefault().post(new SearchTextEvent(s));
                if (searchView.isSearchOpen()) {
                    searchView.hideSuggestions();
                }
                return true;
            }
        });
        searchView.setVoice(false);
        searchView.setOnMenuClickListener(new SearchView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button acts as back only while the search field is closed. While it is
                // open, nothing happens here.
                if (!searchView.isSearchOpen())
                    onBackPressed();
            }
        });
    }

    @Override
    public void onVintageClick(final Vintage vintage, final int listLength) {
        // The "From" label comes from whether the winery ids match, not from the tab the click
        // came from; a wine with no winery id always counts as all of Soltator.
        boolean clickOnSameWinery = uv.getLocal_vintage().getLocal_wine() != null
                && uv.getLocal_vintage().getLocal_wine().getWinery_id() != null
                && uv.getLocal_vintage().getLocal_wine().getWinery_id().equals(vintage.getLocal_wine().getWinery_id());

        // The analytics payload is alternating key/value pairs: source label, old vintage id, new
        // vintage id and the length of the clicked list.
        CorrectionsAnalytics.track(CorrectionsAnalytics.EditAction.WINE_EDIT_CHOSEN_WINE, new Serializable[]{"From", clickOnSameWinery ? "This winery search" : "All of Soltator Search",
                "Previous vintage id", uv.getVintage_id(), "New Vintage id", vintage.getId(), "List length", listLength});

        createNewCorrection(vintage);
    }

    @Override
    public void onFooterClick() {
        // The footer leads to adding a wine instead of choosing one. Because this screen finishes,
        // back from the editor does not come here.
        Intent intent = new Intent(this, EditWineActivity.class);
        intent.putExtra("arg_add_wine", true);
        startActivity(intent);
        supportFinishAfterTransition();
    }

    private void createNewCorrection(final Vintage vintage) {
        // Unlike onFooterClick, this screen stays open, so back from the confirmation returns to
        // the search.
        Intent intent = new Intent(this, ChangeWineConfirmationActivity.class);
        intent.putExtra("arg_user_vintage_id", uv.getLocal_id());
        intent.putExtra("arg_new_vintage_id", vintage.getId());
        intent.putExtra("FROM_SEARCH", true);
        startActivity(intent);
    }

    /**
     * Reads uv from the outer activity, so it must be created after onCreate has loaded it.
     */
    private final class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 2 when the wine and winery are both loaded locally, otherwise 1.
            return (uv.getLocal_vintage().getLocal_wine() != null && uv.getLocal_vintage().getLocal_wine().getLocal_winery() != null) ? 2 : 1;
        }

        @Override
        public Fragment getItem(final int position) {
            // Any page other than 0, or page 0 without a local winery, is the catalogue search, so
            // a single page is always the catalogue search.
            if (position != 0 || uv.getLocal_vintage().getLocal_wine() == null || uv.getLocal_vintage().getLocal_wine().getLocal_winery() == null) {
                return SearchVintageResultsFragment.newInstance(uv);
            }

            // A positive id from the intent wins. For example, an extra of 42 gives 42, while no
            // extra gives -1 and falls back to the local winery's id.
            return WinerySearchVintageResultsFragment.newInstance(wineryId > 0 ? wineryId : uv.getLocal_vintage().getLocal_wine().getLocal_winery().getId(), uv);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Uses the same test as getItem so each tab's label matches its content.
            if (position != 0 || uv.getLocal_vintage().getLocal_wine() == null || uv.getLocal_vintage().getLocal_wine().getLocal_winery() == null) {
                return getString(R.string.all_of_soltator);
            }
            return getString(R.string.this_winery);
        }
    }
}
