/*
 * Robolectric tests of the wine explorer screens run against the backend that the base class
 * provides: the more-filters list, the pickers it opens, the results screen, the recent searches
 * and the explorer's home list. The tests drive the screens as a user would. Each test starts an
 * activity, waits with the inherited settle, lays the lists out and reads them back as text
 * through rows(), clicks rows by their text, and hands activity results from one screen to another
 * by hand. The results tests also read the search history through the DAO and check what the
 * working search store keeps.
 */
package com.soltator.android.wineexplorer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.soltator.activities.ExploreResultsActivity;
import com.android.soltator.winedetails.VintageDetailsActivity;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.PriceRangeJob;
import com.soltator.android.wineexplorer.R;
import com.soltator.android.wineexplorer.adapter.WineExplorerFilterAdapter;
import com.soltator.android.wineexplorer.fragments.WineExplorerFragment;
import com.soltator.android.wineexplorer.panel.FilterPanel;
import com.soltator.android.wineexplorer.preset.WineExplorerPreset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import soltator.web.app.WithBackend;

/**
 * The setup fills the search store, the history and the price range through the running app and
 * its job manager, and the tests read that state back afterwards. Because of this, a test that
 * stops the job manager has to start it again before it settles.
 */
@RunWith(RobolectricTestRunner.class)
public class WineExplorerTest extends WithBackend {

    /** The reference data (countries, styles, foods, grapes) that the start's sync job brings. */
    @Before
    public void referenceData() throws InterruptedException {
        // Each test waits for all four reference tables to hold rows before it starts. The loop
        // stops once every count is non-zero, or after 100 passes of settle(100), so the wait has
        // an upper bound.
        for (int i = 0; i < 100 && (SoltatorDbHelper.countryDao.count() == 0 || SoltatorDbHelper.wineStyleDao.count() == 0
                || SoltatorDbHelper.foodDao.count() == 0 || SoltatorDbHelper.grapeDao.count() == 0); i++) {
            settle(100);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void layOut(View view) {
        // Idling the main looper first runs any posted adapter updates, so the measure below sees
        // the current data.
        shadowOf(Looper.getMainLooper()).idle();
        // The exact 1080 by 12000 px bounds let a RecyclerView bind as many rows as fit into that
        // height. rows() and click() then read those rows as the list's children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 12000);
    }

    /**
     * Every list lookup also lays the list out, so callers can read its children straight away.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        layOut(list);
        return list;
    }

    /** The texts of a list's rows, each row's texts joined by "|". */
    private static List<String> rows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        // The loop reads only the bound children, in their on-screen order. click() relies on that
        // order matching the index into this result.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            texts(list.getChildAt(i), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children. Text that is not
        // visible therefore never appears in a row.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The separator goes in only once something has been written. A row with a title
            // "Italy" and a price "$13" gives "Italy|$13", and a lone title gives just "Italy".
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the first row of the list whose texts start with the given text. */
    private static void click(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // The match is a prefix match, so "Tuscan Chianti" matches the row "Tuscan Chianti
            // (3.5)". Only the first matching row is clicked.
            if (rows.get(i).startsWith(text)) {
                // Index i from rows() matches child i, because both walk the same children of the
                // list after the same layout.
                list.getChildAt(i).performClick();
                // Click handlers may post work, such as adapter changes or dialogs, so the looper
                // is idled before the caller inspects the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    private static FilterPanel panel(MoreFiltersActivity activity) {
        // The filter panel lives inside the adapter's basic filter row. Going through list() lays
        // the list out first, so that row is bound.
        return ((WineExplorerFilterAdapter) list(activity).getAdapter()).basicFilter.searchFilterView;
    }

    private MoreFiltersActivity moreFilters() throws InterruptedException {
        // setup() creates, starts and resumes the screen. The settle afterwards lets its loads
        // from the database and the backend finish.
        MoreFiltersActivity activity = Robolectric.buildActivity(MoreFiltersActivity.class).setup().get();
        settle(1500);
        return activity;
    }

    /** Clicks "show all" of a section of the filter list (0 styles, 1 foods, 2 grapes, 3 countries, 4 vintages) and returns the picker's intent. */
    private static Intent showAll(MoreFiltersActivity activity, int section) {
        RecyclerView list = list(activity);
        // seen counts the show-all rows passed so far, in child order. Only rows that fit the
        // layout are counted.
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The post-increment compares before it counts. Section 0 matches the first show-all
            // row, and section 3 matches the fourth one.
            if (list.getChildViewHolder(row).getItemViewType() == WineExplorerFilterAdapter.Section.SHOW_ALL.ordinal() && seen++ == section) {
                row.performClick();
                // The picker is expected to be started for a result. Its intent is returned so the
                // test can start the picker with it and hand the answer back under the same
                // request.
                return shadowOf(activity).getNextStartedActivityForResult().intent;
            }
        }
        throw new AssertionError("no show all row " + section);
    }

    /** Taps "done" on the picker and hands its result back to the more-filters screen. */
    private static void done(Activity picker, MoreFiltersActivity moreFilters, Intent request) {
        // Tapping done is what makes the picker set its result.
        shadowOf(picker).clickMenuItem(R.id.action_done);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picker's result intent goes back with the original request intent, so more filters
        // can tell which picker is answering.
        shadowOf(moreFilters).receiveResult(request, Activity.RESULT_OK, shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T picker(Class<T> type, Intent request) {
        // The picker is built from the request intent, so it receives whatever extras more filters
        // put into it.
        return Robolectric.buildActivity(type, request).setup().get();
    }

    // ------------------------------------------------------------------ pickers

    @Test
    public void thePickedCountryComesBackToMoreFilters() throws Exception {
        MoreFiltersActivity moreFilters = moreFilters();
        Intent request = showAll(moreFilters, 3);
        FilterSelectCountryActivity picker = picker(FilterSelectCountryActivity.class, request);
        // The popular-countries fragment's root view is itself the RecyclerView.
        RecyclerView popular = (RecyclerView) picker.popularCountriesFragment.getView();
        assertEquals(Arrays.asList("Argentina", "France", "Italy", "Spain", "United States"), rows(popular));
        click(popular, "Italy");
        done(picker, moreFilters, request);
        // The picked country comes back to the search parameters as its code, so tapping "Italy"
        // stores "it".
        assertEquals(Arrays.asList("it"), moreFilters.searchParams.getCountry_codes());
        assertTrue(rows(list(moreFilters)).contains("Italy"));
    }

    @Test
    public void thePickedVintageComesBackToMoreFilters() throws Exception {
        MoreFiltersActivity moreFilters = moreFilters();
        Intent request = showAll(moreFilters, 4);
        FilterSelectVintageActivity picker = picker(FilterSelectVintageActivity.class, request);
        click(list(picker), "2016");
        done(picker, moreFilters, request);
        assertEquals(Arrays.asList(2016), moreFilters.searchParams.getWine_years());
        assertTrue(rows(list(moreFilters)).contains("2016"));
    }

    @Test
    public void thePickedRegionalStyleComesBackWithItsWineType() throws Exception {
        MoreFiltersActivity moreFilters = moreFilters();
        Intent request = showAll(moreFilters, 0);
        FilterSelectRegionalStyleActivity picker = picker(FilterSelectRegionalStyleActivity.class, request);
        // The rows are grouped by country. Each group is a country header, its styles and then
        // "Show all"; France's group has no "Show all" and Argentina's and Spain's have a single
        // style. A style name carries its average in parentheses only where the user rated it.
        RecyclerView styles = list(picker);
        // The styles the signed-in user rated show their average.
        assertEquals(Arrays.asList("Argentina", "Argentinian Malbec", "Spain", "Spanish Rioja",
                "France", "Bordeaux Pauillac (4.0)", "Champagne", "Provence Rosé", "Show all",
                "Italy", "Veneto Amarone", "Italian Soave", "Tuscan Chianti (3.5)", "Show all",
                "United States", "Oregon Pinot Noir (4.5)", "Californian Chardonnay", "Californian Cabernet Sauvignon (4.1)", "Show all"), rows(styles));
        // The prefix match clicks the first "Show all", the one that ends the Italy group.
        // Expanding it adds styles such as "Burgundy White", which was not listed before.
        click(styles, "Show all");
        assertTrue(rows(styles).contains("Burgundy White"));
        // This matches the row "Tuscan Chianti (3.5)" through the prefix rule.
        click(styles, "Tuscan Chianti");
        done(picker, moreFilters, request);
        // Style ids come back as longs, hence 68L.
        assertEquals(Arrays.asList(68L), moreFilters.searchParams.getWine_style_ids());
        assertTrue(rows(list(moreFilters)).contains("Tuscan Chianti"));
        // Only the styles' wine type (red) can now be toggled without a conflict.
        assertEquals(Arrays.asList(1), panel(moreFilters).wineTypeAdapter.selectedTypeNumbers);
    }

    @Test
    public void thePickedFoodComesBackToMoreFilters() throws Exception {
        MoreFiltersActivity moreFilters = moreFilters();
        Intent request = showAll(moreFilters, 1);
        FilterSelectFoodPairingActivity picker = picker(FilterSelectFoodPairingActivity.class, request);
        click(list(picker), "Pasta");
        done(picker, moreFilters, request);
        assertEquals(Arrays.asList(5L), moreFilters.searchParams.getFood_pairing_ids());
        assertTrue(rows(list(moreFilters)).contains("Pasta"));
    }

    @Test
    public void thePickedGrapeComesBackToMoreFilters() throws Exception {
        MoreFiltersActivity moreFilters = moreFilters();
        Intent request = showAll(moreFilters, 2);
        FilterSelectGrapeActivity picker = picker(FilterSelectGrapeActivity.class, request);
        assertEquals(Arrays.asList("Chardonnay", "Cabernet Sauvignon", "Merlot", "Pinot Noir", "Sangiovese"), rows(list(picker)).subList(0, 5));
        click(list(picker), "Sangiovese");
        done(picker, moreFilters, request);
        assertEquals(Arrays.asList(6L), moreFilters.searchParams.getGrape_ids());
        assertTrue(rows(list(moreFilters)).contains("Sangiovese"));
    }

    /**
     * With a style chosen, the countries without it are disabled; picking one while a search
     * narrows the list asks first, and the country picked is the one tapped.
     */
    @Test
    public void aDisabledCountryIsPickedAfterTheConflictIsAccepted() throws Exception {
        // The search is saved before more filters opens, so the screen starts with style 68
        // already chosen.
        WineExplorerSearch search = WineExplorerSearchStore.createEmptySearch();
        search.getWine_style_ids().add(68L);
        WineExplorerSearchStore.saveSearch(search);
        MoreFiltersActivity moreFilters = moreFilters();
        Intent request = showAll(moreFilters, 3);
        FilterSelectCountryActivity picker = picker(FilterSelectCountryActivity.class, request);
        // The idle lets the picker finish building its toolbar menu before the search action view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.tabanim_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("uni", false);
        // Typing "uni" without submitting it narrows the popular list to the single country shown
        // here.
        RecyclerView popular = (RecyclerView) picker.popularCountriesFragment.getView();
        assertEquals(Arrays.asList("United States"), rows(popular));
        click(popular, "United States");
        // The tap does not pick the country straight away. It opens a confirmation dialog, and
        // only its positive button goes on with the pick.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        done(picker, moreFilters, request);
        // The code stored is the one tapped, "us", even though the list was narrowed by the
        // search.
        assertEquals(Arrays.asList("us"), moreFilters.searchParams.getCountry_codes());
        // The blocking wine types were cleared on the panel.
        assertTrue(panel(moreFilters).getSelectedWineTypes().isEmpty());
    }

    // ------------------------------------------------------------------ results, history, price range

    /** Taps "find wines" and opens the results screen that the tap asked for. */
    private static ExploreResultsActivity findWines(MoreFiltersActivity moreFilters) throws InterruptedException {
        // Tapping find wines only starts the results screen through an intent. The helper builds
        // that screen itself from the intent, after checking the intent is for the results
        // activity.
        moreFilters.findViewById(R.id.find_wines).performClick();
        Intent intent = shadowOf(moreFilters).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), intent.getComponent().getClassName());
        ExploreResultsActivity results = Robolectric.buildActivity(ExploreResultsActivity.class, intent).setup().get();
        settle(1000);
        return results;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsBroughtBackWithFiltersWhoseSearchFailsKeepNoEarlierWines() throws Exception {
        MoreFiltersActivity moreFilters = moreFilters();
        moreFilters.findViewById(R.id.find_wines).performClick();
        // The controller is kept so the second search can be delivered to this same results
        // instance through newIntent.
        ActivityController<ExploreResultsActivity> results = Robolectric.buildActivity(ExploreResultsActivity.class, shadowOf(moreFilters).getNextStartedActivity()).setup();
        settle(1000);
        assertTrue(list(results.get()).getAdapter().getItemCount() > 0);
        // From here on, requests to the explore endpoint fail, so the second search cannot load
        // any wines.
        backend.failRequests("vintages/_explore");
        moreFilters.findViewById(R.id.find_wines).performClick();
        results.newIntent(shadowOf(moreFilters).getNextStartedActivity());
        settle(1000);
        // After the failed search, both the count text and the list are empty, so no wines from
        // the first search are left over.
        assertEquals("", text(results.get(), R.id.explore_results_count));
        assertEquals(0, list(results.get()).getAdapter().getItemCount());
    }

    /** Italian wines of the panel's red and white; then sparkling wines rated 4.0 or more. */
    @Test
    public void findWinesListsTheStandInsMatchingVintagesAndKeepsTheSearch() throws Exception {
        // Only a country is saved, so the wine types come from the panel's defaults, which is red
        // and white according to the history check below.
        WineExplorerSearch search = WineExplorerSearchStore.createEmptySearch();
        search.getCountry_codes().add("it");
        WineExplorerSearchStore.saveSearch(search);
        ExploreResultsActivity results = findWines(moreFilters());
        // The count text uses the plural form "wines match" here, while the single result further
        // down reads "1 wine matches".
        assertEquals("11 wines match", text(results, R.id.explore_results_count));
        assertEquals(Arrays.asList("Cantina Nebbia Bassa Barolo 2016|Cantina Nebbia Bassa", "Cantina Nebbia Bassa Barolo 2015|Cantina Nebbia Bassa",
                "Corte dei Sassi Amarone della Valpolicella 2016|Corte dei Sassi", "Cantina Nebbia Bassa Barolo 2012|Cantina Nebbia Bassa", "Tenuta Colle Alto Chianti Classico Riserva 2016|Tenuta Colle Alto",
                "Cantina Nebbia Bassa Barolo 2013|Cantina Nebbia Bassa", "Cantina Nebbia Bassa Barolo 2017|Cantina Nebbia Bassa",
                "Tenuta Colle Alto Chianti Classico 2019|Tenuta Colle Alto", "Cantina Nebbia Bassa Barolo 2014|Cantina Nebbia Bassa",
                "Tenuta Colle Alto Chianti Classico 2018|Tenuta Colle Alto", "Cantine Laguna Soave Classico 2021|Cantine Laguna"), rows(list(results)));

        // A fresh empty search replaces the Italian one, so the second run filters only by type
        // and rating.
        search = WineExplorerSearchStore.createEmptySearch();
        search.setWine_types(new ArrayList<>(Arrays.asList(WineType.SPARKLING)));
        search.setAverage_rating(4.0f);
        WineExplorerSearchStore.saveSearch(search);
        results = findWines(moreFilters());
        assertEquals("1 wine matches", text(results, R.id.explore_results_count));
        assertEquals(Arrays.asList("Maison Perlé Brut Millésime 2014|Maison Perlé"), rows(list(results)));

        // Each search run is kept in the history, with the panel's prices.
        List<WineExplorerSearch> history = SoltatorDbHelper.wineExplorerSearchDao.loadAll();
        // Each find-wines tap adds one history entry, and the two entries are in the order the
        // searches ran.
        assertEquals(2, history.size());
        assertEquals(Arrays.asList(WineType.RED, WineType.WHITE), history.get(0).getWine_types());
        // The second entry holds the panel's price bounds of 13 and 120.
        assertEquals(13f, history.get(1).getPrice_range_minimum(), 0f);
        assertEquals(120f, history.get(1).getPrice_range_maximum(), 0f);
    }


    @Test
    public void aResultOpensItsVintagePage() throws Exception {
        WineExplorerSearch search = WineExplorerSearchStore.createEmptySearch();
        search.setWine_types(new ArrayList<>(Arrays.asList(WineType.SPARKLING)));
        search.setAverage_rating(4.0f);
        WineExplorerSearchStore.saveSearch(search);
        ExploreResultsActivity results = findWines(moreFilters());
        // Tapping the first result starts the vintage details screen, and the vintage id is passed
        // as a long extra.
        list(results).getChildAt(0).performClick();
        Intent intent = shadowOf(results).getNextStartedActivity();
        assertEquals(VintageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4012L, intent.getLongExtra("VINTAGE_ID", 0));
    }

    /** Each popular search finds wines of the stand-in within the default prices. */
    @Test
    public void everyPresetFindsWines() throws Exception {
        // The price range job runs before the loop, so the presets can take the stored range.
        MainApplication.getJobManager().addJobInBackground(new PriceRangeJob());
        settle(1000);
        WineExplorerActivity host = Robolectric.buildActivity(WineExplorerActivity.class).setup().get();
        // The presets get the range first, so each one searches within the default prices.
        WineExplorerPreset.applyPriceRange(Arrays.asList(WineExplorerPreset.values()));
        for (WineExplorerPreset preset : WineExplorerPreset.values()) {
            // openResults only starts the results screen, and its extras are read back from the
            // started intent.
            WineExplorerFragment.openResults(host, preset.search);
            Bundle extras = shadowOf(host).getNextStartedActivity().getExtras();
            // The explore call is built from those extras for the first page with one item, and
            // run synchronously. The preset's name is the failure message, so a failing preset is
            // identified by name.
            assertTrue(preset.name(), ExploreResultsActivity.exploreCall(extras, 0, 1).execute().body().records_matched > 0);
        }
    }

    /**
     * The search is put into the history table directly, without going through the store. Its
     * creation time is noon on the given day of a fixed month, and the display order is newest
     * first.
     */
    private static WineExplorerSearch history(int day, WineType type, Float rating, String country, Long food, Integer year) {
        WineExplorerSearch search = WineExplorerSearchStore.createEmptySearch();
        search.setWine_types(new ArrayList<>(Arrays.asList(type)));
        search.setAverage_rating(rating);
        if (country != null) search.getCountry_codes().add(country);
        if (food != null) search.getFood_pairing_ids().add(food);
        if (year != null) search.getWine_years().add(year);
        // The currency is set so the history row can format its prices.
        search.setCurrency(java.util.Currency.getInstance("USD"));
        search.setCreated_at(new GregorianCalendar(2025, Calendar.MARCH, day, 12, 0).getTime());
        SoltatorDbHelper.wineExplorerSearchDao.insert(search);
        return search;
    }

    @Test
    public void recentSearchesListsTheSearchesNewestFirstAndReopensOne() throws Exception {
        // The day-2 search is inserted first, but the later day-4 search must still be listed
        // above it.
        history(2, WineType.RED, 3.5f, "it", null, null);
        history(4, WineType.WHITE, null, null, 5L, 2016);
        RecentSearchesActivity activity = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
        settle(500);
        RecyclerView list = list(activity);
        // Each row starts with the date, then the type, then optional parts: "Rated above" with
        // the rating, and a label followed by its values for countries, foods and vintages.
        assertEquals(Arrays.asList("Mar 4, 2025|White wine|Food pairings|Pasta|Vintages|2016",
                "Mar 2, 2025|Red wine|Rated above 3.5|Countries|Italy"), rows(list));
        // The clicked row is the newer white-wine search.
        click(list, "Mar 4, 2025");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), intent.getComponent().getClassName());
        // The reopened search's filters reach the results screen as serializable list extras.
        assertEquals(Arrays.asList(5L), intent.getSerializableExtra("foods"));
        assertEquals(Arrays.asList(2016), intent.getSerializableExtra("wine_years"));
        // The reopened search is the working one again.
        assertEquals(Arrays.asList(WineType.WHITE), WineExplorerSearchStore.getSearch().getWine_types());
    }

    /** The first run finds no stored range; the panel takes the one the job brings. */
    @Test
    public void thePriceRangeJobFillsThePriceSlider() throws Exception {
        // The run starts with no range stored. The job below is what supplies it.
        assertNull(WineExplorerSearchStore.getPriceRange());
        // The panel is built before the job answers, as on a device.
        MainApplication.getJobManager().stop();
        // The screen is built and laid out while the job manager is stopped, so the panel first
        // shows without a range.
        MoreFiltersActivity moreFilters = Robolectric.buildActivity(MoreFiltersActivity.class).setup().get();
        list(moreFilters);
        // Starting the job manager again lets the queued range job answer while the panel is
        // already on screen.
        MainApplication.getJobManager().start();
        settle(1500);
        // The stored range goes up to 230, but the slider's bounds shown below are $13 and $120,
        // and its maximum is 120.
        assertEquals(230f, WineExplorerSearchStore.getPriceRange().price_range.maximum, 0f);
        View panel = list(moreFilters).getChildAt(0);
        assertEquals("$13", ((TextView) panel.findViewById(R.id.price_range_min_value)).getText().toString());
        assertEquals("$120", ((TextView) panel.findViewById(R.id.price_range_max_value)).getText().toString());
        assertEquals(120f, panel(moreFilters).getMaxPrice(), 0f);
        // The search run takes the range's currency, so its prices show in it among the recent searches.
        findWines(moreFilters);
        RecentSearchesActivity recent = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
        settle(500);
        // The row is also the assertion's failure message. It has to show the range's prices in
        // the range's currency, with an en dash between them.
        assertTrue(rows(list(recent)).get(0), rows(list(recent)).get(0).contains("$13 – $120"));
    }

    /** The range arrives while more filters, opened from the explorer, is in front: the explorer's search runs in its currency. */
    @Test
    public void aRangeThatArrivesWhileTheExplorerIsStoppedGivesItsSearchTheCurrency() throws Exception {
        MainApplication.getJobManager().stop();
        org.robolectric.android.controller.ActivityController<WineExplorerActivity> explorer = Robolectric.buildActivity(WineExplorerActivity.class).setup();
        // The explorer's fragment in the content frame has a RecyclerView as its root. Child 2 is
        // the row with the more-filters and find-wines buttons.
        RecyclerView list = (RecyclerView) explorer.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        rows(list);
        list.getChildAt(2).findViewById(R.id.more_filters).performClick();
        // The explorer is paused and stopped while more filters is in front. The range arrives
        // while it is in that state.
        explorer.pause().stop();
        MainApplication.getJobManager().start();
        settle(1500);
        // After resuming, the list is laid out again so child 2 is bound before its find-wines
        // button is tapped.
        explorer.start().resume();
        rows(list);
        list.getChildAt(2).findViewById(R.id.find_wines).performClick();
        RecentSearchesActivity recent = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
        settle(500);
        // The history row from the explorer's search shows the range's currency and prices.
        assertTrue(rows(list(recent)).get(0), rows(list(recent)).get(0).contains("$13 – $120"));
    }

    /**
     * The explorer, opened as the market's last card does on a first start: it fetches the price range; the
     * matching wine count, the recent searches and the popular presets, each opening its results.
     */
    @Test
    public void theExplorerShowsTheWineCountRecentSearchesAndPresets() throws Exception {
        history(2, WineType.RED, 3.5f, "it", null, null);
        WineExplorerActivity host = Robolectric.buildActivity(WineExplorerActivity.class).setup().get();
        settle(1500);
        // The rows are read once here and reused by the assertions that follow. click() lays the
        // list out again each time it is called.
        RecyclerView list = (RecyclerView) host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        List<String> rows = rows(list);
        // The price row's bounds are separate text views, so they come back joined by "|" around
        // the " – " view.
        assertTrue(rows.get(1), rows.get(1).contains("$13| – |$120"));
        // The button row shows the number of wines that match the explorer's search.
        assertEquals("More filters|Show 29 wines", rows.get(2));
        list.getChildAt(2).findViewById(R.id.find_wines).performClick();
        assertEquals(ExploreResultsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The search run is kept in the range's currency.
        RecentSearchesActivity recent = Robolectric.buildActivity(RecentSearchesActivity.class).setup().get();
        settle(500);
        assertTrue(rows(list(recent)).get(0), rows(list(recent)).get(0).contains("$13 – $120"));
        // This block holds the header, the one inserted search and "Show all".
        assertEquals(Arrays.asList("Recent searches", "Red wine|Rated above 3.5", "Show all"), rows.subList(3, 6));
        assertTrue(rows.get(6).startsWith("Popular searches|"));
        // Splitting on "Rated above" and subtracting one counts its occurrences. Here that count
        // is 5, one for each preset card in the popular-searches row.
        assertEquals(5, rows.get(6).split("Rated above").length - 1);

        // The click starts the results screen with the history search's country and rating as
        // extras.
        click(list, "Red wine|Rated above 3.5");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("it"), intent.getSerializableExtra("countries"));
        assertEquals(3.5f, intent.getFloatExtra("min_rating", 0), 0f);

        click(list, "Show all");
        assertEquals(RecentSearchesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // A preset opens its results within the default prices.
        ((RecyclerView) list.getChildAt(6).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ExploreResultsActivity.class.getName(), intent.getComponent().getClassName());
        // The preset's prices are the default bounds, 13 to 115, not the range's 13 to 120.
        assertEquals(13f, intent.getFloatExtra("price_min", 0), 0f);
        assertEquals(115f, intent.getFloatExtra("price_max", 0), 0f);
    }
}
