/*
 * Runs the market screen against the backend of WithBackend and checks each band of its list, plus
 * the all-merchants screen and a merchant's wine page. openMarket builds the activity and
 * waitForBands holds until the loading band is empty. band, rows and row then find a binder by its
 * exact class and scroll each of its rows into view, and text flattens a row's visible texts into
 * one string for the assertions. Three experiments are switched on before each test and off after,
 * and request failures set on the backend are cleared.
 */
package com.soltator.android.marketsection.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.soltator.Analytics;
import com.android.soltator.activities.ExploreResultsActivity;
import com.android.soltator.activities.WineDetailsWinesWithMerchantActivity;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.soltator.android.experiments.Experiment;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.BinderAdapter;
import com.soltator.android.marketsection.band.ComputationalTopListSection;
import com.soltator.android.marketsection.band.DealOfWeekBand;
import com.soltator.android.marketsection.band.EditorialSection;
import com.soltator.android.marketsection.band.IntroBand;
import com.soltator.android.marketsection.band.LastCardBand;
import com.soltator.android.marketsection.band.LoadingBand;
import com.soltator.android.marketsection.band.PopularSearchesBand;
import com.soltator.android.marketsection.band.PriceAgentBand;
import com.soltator.android.marketsection.band.PromosBand;
import com.soltator.android.marketsection.band.RecommendedBand;
import com.soltator.android.marketsection.band.RecommendedMerchantsBand;
import com.soltator.android.marketsection.band.TopListSection;
import com.soltator.android.marketsection.band.VcBanner;
import com.soltator.android.wineexplorer.activities.WineExplorerActivity;
import com.soltator.vclandingpage.VCLandingActivity;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import soltator.web.app.WithBackend;

/** The market screen with the bands that show the server's lists, and all merchants. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp")
public class MarketTest extends WithBackend {

    private MarketActivity market;
    /**
     * Set only by openMarket; rows scrolls this list, so rows, row, rowText and rowTexts need
     * openMarket to have run.
     */
    private RecyclerView list;
    private BinderAdapter adapter;

    @Before
    public void switchOnTheGatedBands() {
        // The recommended merchants, recommended-for-you and shipping banner bands are gated by
        // these experiment values; 1 lets them appear. restore sets them back to 0 because the
        // values are shared across tests.
        Experiment.RECOMMENDED_MERCHANTS.value = 1;
        Experiment.MARKET_RECOMMENDED_FOR_YOU.value = 1;
        Experiment.SHOW_MARKET_VC_BANNER.value = 1;
    }

    @After
    public void restore() {
        Experiment.RECOMMENDED_MERCHANTS.value = 0;
        Experiment.MARKET_RECOMMENDED_FOR_YOU.value = 0;
        Experiment.SHOW_MARKET_VC_BANNER.value = 0;
        // Also clears failing and held requests, so an endpoint broken by one test cannot hide
        // bands in the next.
        backend.clearFailures();
    }

    @Test
    public void introShowsItsSlidesAndCollapsesToTheServersMessage() throws Exception {
        openMarket();
        assertTrue(rowText(IntroBand.class).contains("Hundreds of US wine shops"));
        // Closing the intro keeps the band but swaps its slides for the server's greeting, and it
        // stores a preference flag so the collapsed form is kept.
        row(IntroBand.class).findViewById(R.id.close).performClick();
        settle(300);
        assertTrue(rowText(IntroBand.class).contains("Good to see you, Californian!"));
        assertTrue(MainApplication.getWineListPrefs().getBoolean("market_intro_show_collapsed_mode", false));
    }

    @Test
    public void dealOfTheWeekShowsTheFirstRunningPromoOfTheState() throws Exception {
        openMarket();
        String deal = rowText(DealOfWeekBand.class);
        // Name, price, old price and discount appear in that order; 99 against 125 is 26 off,
        // about 20.8%, shown as 21%.
        assertTrue(deal, deal.contains("Château Belvent Grand Vin 2016 | $99 | $125 | 21%"));
        assertTrue(deal, deal.contains("days and"));
        row(DealOfWeekBand.class).findViewById(R.id.show_offer).performClick();
        // Pressing show offer logs analytics event 313 whose last value is the band's adapter
        // position, computed here the same way.
        assertTrue(Analytics.received.contains("313 [Band type, Deal of the week, Action, Show offer, Position of the band, " + adapter.getPosition(band(DealOfWeekBand.class), 0) + "]"));
    }

    @Test
    public void dealOfTheWeekCountsItsDaysLeftByDays() {
        // formatTimeDiff splits milliseconds into whole days and left-over hours: 3 days plus one
        // minute gives "3 days and 0 hours", the minute dropped, and 29 hours gives "1 day and 5
        // hours" with the singular.
        assertEquals("3 days and 0 hours left", DealOfWeekBand.formatTimeDiff(TimeUnit.DAYS.toMillis(3) + TimeUnit.MINUTES.toMillis(1)));
        assertEquals("1 day and 5 hours left", DealOfWeekBand.formatTimeDiff(TimeUnit.HOURS.toMillis(29)));
    }

    @Test
    public void promosShowTheRunningPromosCheapestFirstAndTheCuratorsNote() throws Exception {
        openMarket();
        String promos = rowText(PromosBand.class);
        int cheap = promos.indexOf("Cascade Hills Pinot Noir 2019 | $22");
        int middle = promos.indexOf("Barolo 2015 from Cantina Nebbia Bassa | $59");
        int dear = promos.indexOf("Château Belvent Grand Vin 2016 | $99");
        // indexOf gives -1 for a missing promo, so cheap >= 0 together with the chained < checks
        // that all three show, in rising price order $22, $59, $99.
        assertTrue(promos, cheap >= 0 && cheap < middle && middle < dear);
        // The subtitle opens the read-more dialog with the curator's note, found by dialogText.
        row(PromosBand.class).findViewById(R.id.promos_subtitle).performClick();
        assertTrue(dialogText().contains("My name is Alan Fenwick"));
    }

    @Test
    public void recommendedShowsTheUsersRecommendationsAndOpensOne() throws Exception {
        openMarket();
        assertTrue(rowText(RecommendedBand.class).contains("Recommended for you, Ana | Based on your taste"));
        RecyclerView wines = (RecyclerView) row(RecommendedBand.class).findViewById(R.id.wines);
        assertTrue(wines.getAdapter().getItemCount() > 0);
        // Clicking the first wine starts the vintage details screen with that row's adapter item
        // id as the vintage id, read back as a Serializable extra.
        wines.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = Shadows.shadowOf(market).getNextStartedActivity();
        assertEquals("com.android.soltator.winedetails.VintageDetailsActivity", opened.getComponent().getClassName());
        assertEquals(wines.getAdapter().getItemId(0), opened.getSerializableExtra("VINTAGE_ID"));
    }

    @Test
    public void computationalTopListShowsTheStoredLevelAndSwitchesLevels() throws Exception {
        openMarket();
        String band = rowText(ComputationalTopListSection.class);
        // Before any pick the band shows the $20 to $40 range, with the four price buttons in the
        // same row text.
        assertTrue(band, band.contains("Top charts in California | Updated every week | Best wines, $20 to $40 in California | $ | $$ | $$$ | $$$$ | 1 |"));
        // Picking level1 loads the under-$20 list and stores 0 under market_toplist_level, so the
        // stored level counts from 0.
        row(ComputationalTopListSection.class).findViewById(R.id.level1).performClick();
        settle(1500);
        assertTrue(rowText(ComputationalTopListSection.class).contains("Best wines, under $20 in California"));
        assertEquals(0, MainApplication.getWineListPrefs().getInt("market_toplist_level", 1));
    }

    @Test
    public void computationalTopListKeepsThePickedLevelWhenItsRowIsBoundAgain() throws Exception {
        openMarket();
        row(ComputationalTopListSection.class).findViewById(R.id.level1).performClick();
        settle(1500);
        // Scrolled away and back twice: the row is bound again before its level is restored.
        int position = adapter.getPosition(band(ComputationalTopListSection.class), 0);
        // Binding the same holder twice in a row must not bring back an older level; after
        // settling, the preference, the checked button and the title must all still say the first
        // level.
        adapter.bindViewHolder(list.findViewHolderForAdapterPosition(position), position);
        adapter.bindViewHolder(list.findViewHolderForAdapterPosition(position), position);
        settle(1500);
        assertEquals(0, MainApplication.getWineListPrefs().getInt("market_toplist_level", 1));
        assertTrue(((RadioButton) row(ComputationalTopListSection.class).findViewById(R.id.level1)).isChecked());
        assertTrue(rowText(ComputationalTopListSection.class).contains("Best wines, under $20 in California"));
    }

    @Test
    public void computationalTopListsFailedLevelLeavesTheLevelsEnabled() throws Exception {
        openMarket();
        // Every request whose path contains top_lists/ now fails, so this pick errors; the level
        // buttons must still be enabled afterwards.
        backend.failRequests("top_lists/");
        row(ComputationalTopListSection.class).findViewById(R.id.level1).performClick();
        settle(1500);
        assertTrue(row(ComputationalTopListSection.class).findViewById(R.id.level2).isEnabled());
    }

    @Test
    public void priceAgentShowsTheDiscountedWines() throws Exception {
        openMarket();
        String band = rowText(PriceAgentBand.class);
        assertTrue(band, band.contains("Found by the Soltator price agent | On sale in"));
        assertTrue(band, band.contains("On sale, $20 to $40 in California"));
        // The price falls from $42 to $36, a cut of 6 of 42, about 14.3%, shown as 14%.
        assertTrue(band, band.contains("14% | Tenuta Colle Alto Chianti Classico Riserva 2016 | 4.2 | $36 | $42"));
    }

    @Test
    public void priceAgentsEmptyLevelEmptiesTheListAndLeavesTheLevelsEnabled() throws Exception {
        openMarket();
        // Level1 has no discounted wines, so the list empties while the buttons stay enabled;
        // level2 then brings the discounted wine back, so an empty level does not stick.
        row(PriceAgentBand.class).findViewById(R.id.level1).performClick();
        settle(1500);
        RecyclerView wines = (RecyclerView) row(PriceAgentBand.class).findViewById(R.id.wines);
        assertEquals(0, wines.getChildCount());
        assertTrue(row(PriceAgentBand.class).findViewById(R.id.level3).isEnabled());
        row(PriceAgentBand.class).findViewById(R.id.level2).performClick();
        settle(1500);
        assertTrue(rowText(PriceAgentBand.class).contains("14% | Tenuta Colle Alto Chianti Classico Riserva 2016 | 4.2 | $36 | $42"));
    }

    @Test
    public void shopTopListsShowOneRowEachWithTheirWines() throws Exception {
        openMarket();
        List<String> rows = rowTexts(TopListSection.class);
        // Each shop top list is its own row of the band, so rowTexts gives two strings, each
        // starting with the list title and its first wine.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Crowd pleasers under $30 | Cantine Laguna Prosecco Extra Dry 2021"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Splurge-worthy reds | Château Belvent Grand Vin 2016"));
    }

    @Test
    public void editorialListsShowAndReadMoreGivesTheWholeDescription() throws Exception {
        openMarket();
        List<String> rows = rowTexts(EditorialSection.class);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Whites for a long summer | Five whites and one rosé"));
        // Read more on the second editorial row opens the dialog with that list's title, its full
        // description and a by-line.
        rows(EditorialSection.class).get(1).findViewById(R.id.read_more).performClick();
        String dialog = dialogText();
        assertTrue(dialog, dialog.contains("Reds to lay down") && dialog.contains("Wines that will reward ten years"));
        assertTrue(dialog, dialog.contains("By "));
    }

    @Test
    public void recommendedMerchantsShowTheShopsThatShipHereAndOpenThem() throws Exception {
        openMarket();
        // Comparing the whole text checks the order and that only these two merchants show, each
        // followed by its state.
        assertEquals("Recommended merchants | Golden Gate Wine Co. | California | Empire Cellars | New York | ", rowText(RecommendedMerchantsBand.class));
        RecyclerView merchants = (RecyclerView) row(RecommendedMerchantsBand.class).findViewById(R.id.recycler_view);
        // Position 1 is the second merchant, whose id 502 is passed to the storefront as
        // merchant_id.
        merchants.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent storefront = Shadows.shadowOf(market).getNextStartedActivity();
        assertEquals("com.android.soltator.activities.StorefrontActivity", storefront.getComponent().getClassName());
        assertEquals(502L, storefront.getLongExtra("merchant_id", 0));

        // With more than five merchants stored, "show all" opens the list of all merchants.
        for (long id = 900; id < 904; id++) {
            SoltatorDbHelper.merchantDao.insert(new Merchant(id, "Shop " + id, null, "us", "CA", 3, null, null));
        }
        // notifyItemChanged rebinds the band's row so it reads the newly stored merchants and
        // shows the show-all button.
        adapter.notifyItemChanged(adapter.getPosition(band(RecommendedMerchantsBand.class), 0));
        settle(200);
        row(RecommendedMerchantsBand.class).findViewById(R.id.show_all_merchants).performClick();
        assertEquals(AllMerchantsActivity.class.getName(), Shadows.shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shippingBannerOpensItsLandingPageAndStaysAwayOnceDismissed() throws Exception {
        openMarket();
        // The banner's button starts the landing page; close removes the band's only row, leaving
        // an item count of 0, and stores the dismissed flag.
        row(VcBanner.class).findViewById(R.id.button).performClick();
        assertEquals(VCLandingActivity.class.getName(), Shadows.shadowOf(market).getNextStartedActivity().getComponent().getClassName());
        row(VcBanner.class).findViewById(R.id.close).performClick();
        settle(200);
        assertEquals(0, band(VcBanner.class).getItemCount());
        assertTrue(MainApplication.getWineListPrefs().getBoolean("market_vc_banner_dismissed", false));
    }

    @Test
    public void popularSearchesShowFivePresetsAndOpenTheirResults() throws Exception {
        openMarket();
        assertTrue(rowText(PopularSearchesBand.class).startsWith("Popular searches | "));
        RecyclerView presets = (RecyclerView) row(PopularSearchesBand.class).findViewById(R.id.recycler_view);
        // The preset list holds exactly 5 items, and the first one opens explore results.
        assertEquals(5, presets.getAdapter().getItemCount());
        presets.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ExploreResultsActivity.class.getName(), Shadows.shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastCardOpensTheWineExplorer() throws Exception {
        openMarket();
        row(LastCardBand.class).findViewById(R.id.show_me).performClick();
        assertEquals(WineExplorerActivity.class.getName(), Shadows.shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLoadingRowStaysUntilEveryBandHasReported() throws Exception {
        // Holding the recommendations request keeps one band from reporting, so after 1500 ms the
        // loading row is still there while promos already show. clearFailures releases the hold,
        // after which the loading row goes and recommendations appear.
        backend.holdRequests("users/" + backend.userId() + "/vintages/_recommendations");
        // Built by hand instead of through openMarket, which would spend up to 20 s waiting for a
        // loading row that cannot go while the request is held.
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        adapter = (BinderAdapter) ((RecyclerView) market.findViewById(R.id.recycler_view)).getAdapter();
        settle(1500);
        assertEquals(1, band(LoadingBand.class).getItemCount());
        assertEquals(1, band(PromosBand.class).getItemCount());
        backend.clearFailures();
        waitForBands();
        assertEquals(0, band(LoadingBand.class).getItemCount());
        assertEquals(1, band(RecommendedBand.class).getItemCount());
    }

    @Test
    public void aBandWhoseCallFailsIsHiddenWhileTheOthersShow() throws Exception {
        // Failing the promos request empties both the promos band and deal of the week, so both
        // are fed by that one response; bands fed by other requests still fill, the top lists with
        // two rows.
        backend.failRequests("countries/us/promos");
        openMarket();
        assertEquals(0, band(PromosBand.class).getItemCount());
        assertEquals(0, band(DealOfWeekBand.class).getItemCount());
        assertEquals(1, band(RecommendedBand.class).getItemCount());
        assertEquals(2, band(TopListSection.class).getItemCount());
    }

    @Test
    public void allMerchantsPagesFromTheFirstMerchant() throws Exception {
        // Counts only the requests logged from here on, so requests made before this activity is
        // built are ignored.
        int before = backend.requests().size();
        AllMerchantsActivity all = Robolectric.buildActivity(AllMerchantsActivity.class).setup().get();
        settle(1500);
        List<String> pages = new ArrayList<>();
        for (String request : backend.requests().subList(before, backend.requests().size())) {
            if (request.startsWith("GET /merchants/_find")) {
                // replaceAll keeps just the digits of start_from: the screen asks from 0, then
                // from 50, so the second page starts 50 after the first.
                pages.add(request.replaceAll(".*start_from=(\\d+).*", "$1"));
            }
        }
        assertEquals("[0, 50]", pages.toString());
        RecyclerView merchants = (RecyclerView) all.findViewById(R.id.recycler_view);
        // Two merchants in total, the first shown as its name followed by its state.
        assertEquals(2, merchants.getAdapter().getItemCount());
        assertEquals("Golden Gate Wine Co. | California | ", text(merchants.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void aMerchantOfAllMerchantsShowsItsWinesWithPricesAndOpensOne() throws Exception {
        AllMerchantsActivity all = Robolectric.buildActivity(AllMerchantsActivity.class).setup().get();
        settle(1500);
        assertEquals("All merchants", all.getTitle().toString());
        ((RecyclerView) all.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The merchant's page is built from the intent the click started; it lists 17 wines, the
        // first priced with cents.
        WineDetailsWinesWithMerchantActivity page = Robolectric.buildActivity(WineDetailsWinesWithMerchantActivity.class,
                Shadows.shadowOf(all).getNextStartedActivity()).setup().get();
        settle(1500);
        RecyclerView wines = (RecyclerView) page.findViewById(R.id.recycler_view);
        assertEquals(17, wines.getAdapter().getItemCount());
        assertEquals("Château Belvent Grand Vin 2016 | $109.00 | ", text(wines.findViewHolderForAdapterPosition(0).itemView));
        wines.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent vintage = Shadows.shadowOf(page).getNextStartedActivity();
        // Opening a wine passes both vintage 4009 and merchant 501, so the vintage page stays tied
        // to this shop.
        assertEquals(4009, vintage.getLongExtra("VINTAGE_ID", 0));
        assertEquals(501, vintage.getLongExtra("merchant_id", 0));
    }

    private void openMarket() throws Exception {
        // Keeps market, list and adapter in fields for the helpers below, then waits until the
        // bands have loaded.
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        list = (RecyclerView) market.findViewById(R.id.recycler_view);
        adapter = (BinderAdapter) list.getAdapter();
        waitForBands();
    }

    /** Until the loading row is gone, then a little longer for the rows' own requests. */
    private void waitForBands() throws Exception {
        // Polls every 50 ms for at most 20 seconds; if the loading row never goes, the loop ends
        // anyway and the band assertions after it fail instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (band(LoadingBand.class).getItemCount() > 0 && System.currentTimeMillis() < end) {
            settle(50);
        }
        settle(1500);
    }

    private DataBinder band(Class<?> type) {
        for (DataBinder binder : adapter.getBinderList()) {
            // Matches the exact class and not subclasses, so a binder of a subclass is never taken
            // for its parent; the first match wins.
            if (binder.getClass() == type) {
                return binder;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<View> rows(Class<?> type) {
        DataBinder band = band(type);
        List<View> rows = new ArrayList<>();
        // Scrolls each row into view and idles the main looper so the list lays it out; only then
        // does findViewHolderForAdapterPosition return a holder, and a row still not laid out
        // fails with the band name and row index.
        for (int i = 0; i < band.getItemCount(); i++) {
            list.scrollToPosition(adapter.getPosition(band, i));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapter.getPosition(band, i));
            assertNotNull(type.getSimpleName() + " row " + i + " is not shown", holder);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private View row(Class<?> type) {
        List<View> rows = rows(type);
        // Fails with the band's name when it has no rows, for example after its call failed,
        // rather than with an index error.
        assertFalse(type.getSimpleName() + " has no rows", rows.isEmpty());
        return rows.get(0);
    }

    private String rowText(Class<?> type) {
        return text(row(type));
    }

    private List<String> rowTexts(Class<?> type) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(type)) {
            texts.add(text(row));
        }
        return texts;
    }

    private String dialogText() throws Exception {
        // DialogFragment.show commits a fragment transaction, so the 200 ms settle lets it attach;
        // the lookup by the tag ReadMoreDialogFragment on the market's manager finds only dialogs
        // opened from the market.
        settle(200);
        DialogFragment dialog = (DialogFragment) market.getSupportFragmentManager().findFragmentByTag("ReadMoreDialogFragment");
        assertNotNull(dialog);
        View content = dialog.getDialog().getWindow().getDecorView();
        return text(content);
    }

    /** The shown texts of a view and its children, in order, each followed by " | ". */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view returns before its children, so nothing under a GONE or INVISIBLE parent
        // is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, so the string never holds an empty entry between two
        // separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
