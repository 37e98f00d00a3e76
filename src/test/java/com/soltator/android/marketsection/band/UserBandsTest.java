/*
 * Robolectric tests for the market screen's bands that are built from the signed-in user's data.
 * Each test calls openMarket first, which builds MarketActivity, stores its RecyclerView and
 * BinderAdapter in the fields and waits until the LoadingBand is empty. band then finds a band's
 * DataBinder by class, and row scrolls to that band's first row. rowText flattens the row's
 * visible texts into one " | "-separated string that the assertions match. Some tests change the
 * database before opening the market, and some click a row to check which screen it starts.
 */
package com.soltator.android.marketsection.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.activities.MarketActivity;
import com.soltator.android.marketsection.adapters.BinderAdapter;
import com.soltator.android.marketsection.bands.CellarBandSection;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import soltator.web.app.WithBackend;

/** The market bands built from the signed-in user's own data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h6000dp")
public class UserBandsTest extends WithBackend {

    /**
     * Set by openMarket. band, row and rowText read these fields, so each test must call
     * openMarket before using them.
     */
    private MarketActivity market;
    private RecyclerView list;
    private BinderAdapter adapter;

    @Test
    public void superCardsShowTheUsersCardsAndOpenTheirWine() throws Exception {
        openMarket();
        String cards = rowText(band(SuperCardSection.class));
        // Each start picks its cards from the card types at random.
        assertTrue(cards, cards.matches("(The #1 wine in California right now|Top recommendation for you|The best Soltator deal right now|Best from your wishlist|One of your favourites, worth tasting again|Top rated .*) \\| .*"));
        // The super cards sit in a nested RecyclerView. Position 0 is the first card, and its
        // card_info view is the part that opens the wine.
        RecyclerView pager = (RecyclerView) row(band(SuperCardSection.class)).findViewById(R.id.recycler_view);
        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_info).performClick();
        assertEquals("com.android.soltator.winedetails.VintageDetailsActivity",
                Shadows.shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGuideAsksForAColourTwoTastesAndAPriceThenFindsWines() throws Exception {
        openMarket();
        // The trailing " | " comes from collect, which appends the separator after every text,
        // including the last.
        assertEquals("What colour do you feel like? | Red | White | ", rowText(band(MarketGuideAdapter.class)));
        pick(R.id.recycler_view_color_picker, 0);
        String guide = rowText(band(MarketGuideAdapter.class));
        assertTrue(guide, guide.startsWith("Great! Now pick two taste characteristics you like"));
        pick(R.id.recycler_view_taste_characteristics_picker, 0);
        pick(R.id.recycler_view_taste_characteristics_picker, 1);
        // Position 2 of the price picker is the fourth and last choice. The longer settle(1500)
        // before reading leaves time for the found wines to load.
        pick(R.id.recycler_view_price_range_picker, 2);
        settle(1500);
        guide = rowText(band(MarketGuideAdapter.class));
        assertTrue(guide, guide.contains("Corte dei Sassi Amarone della Valpolicella 2016"));
    }

    /** Taps an option of one of the guide's pickers. */
    private void pick(int picker, int position) throws InterruptedException {
        // The guide's row is looked up again on every call rather than kept, because each pick
        // changes what the guide shows. settle(200) lets the change land before the next pick
        // looks up its picker.
        RecyclerView options = (RecyclerView) row(band(MarketGuideAdapter.class)).findViewById(picker);
        options.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title).performClick();
        settle(200);
    }

    @Test
    public void friendsFavouritesShowTheFriendsBestRatedWines() throws Exception {
        openMarket();
        String friends = rowText(band(FriendsFavouritesSection.class));
        assertTrue(friends, friends.startsWith("Your friends' favourites | Oak Hollow Cellars Reserve Cabernet Sauvignon 2016"));
        assertTrue(friends, friends.contains("Chloé Barrique | Big Napa fruit, polished tannins."));
    }

    @Test
    public void styleBandsShowWinesOfTheUsersStylesAndOpenThem() throws Exception {
        openMarket();
        // Rated four times (4.1 on average); one bottle left of the six cellared.
        assertTrue(rowText(band(BestOfStyleBand.class)).startsWith("Because you like Californian Cabernet Sauvignon | Oak Hollow Cellars Reserve Cabernet Sauvignon 2016 | 4.4 | $64 | "));
        assertTrue(rowText(band(CellarBandSection.class)).startsWith("You are almost out of Californian Cabernet Sauvignon | Oak Hollow Cellars Reserve Cabernet Sauvignon 2016 | "));
        // Recommended for the user: related to a liked style, six bottles in the user's price range.
        assertTrue(rowText(band(CurrentStyleSection.class)).startsWith("Piedmont Barolo | Because you like Californian Cabernet Sauvignon | Cantina Nebbia Bassa Barolo 2016 | 4.5 | $72 | "));
        // The liked style is read without dropping the cached styles' ranking links.
        long linked = 0;
        // Counts the non-null ranking ids over the entities as the DAO loads them. In SQL,
        // COUNT(column) counts only non-null values, so both sides match unless reading or saving
        // the styles dropped a link. For example, two styles linked to a country ranking and one
        // linked to a friends ranking give 3 on both sides.
        for (UserWineStyle style : SoltatorDbHelper.userWineStyleDao.loadAll()) {
            linked += (style.getRanking_country_id() != null ? 1 : 0) + (style.getRanking_friends_id() != null ? 1 : 0);
        }
        assertEquals(DatabaseUtils.longForQuery(SoltatorDbHelper.database, "SELECT COUNT(RANKING_COUNTRY_ID) + COUNT(RANKING_FRIENDS_ID) FROM USER_WINE_STYLE", null), linked);
        // This is the style band's own wines list. Clicking its first item must open the vintage
        // details.
        RecyclerView wines = (RecyclerView) row(band(BestOfStyleBand.class)).findViewById(R.id.wines);
        wines.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.android.soltator.winedetails.VintageDetailsActivity",
                Shadows.shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBandWithNothingToShowStaysHidden() throws Exception {
        // No style rated more than three times, no cellar history.
        SoltatorDbHelper.userWineStyleDao.deleteAll();
        // Both tables are emptied before openMarket, so the bands are built with no data. An empty
        // band keeps its binder in the adapter and reports zero items, which is why band() still
        // finds it here.
        SoltatorDbHelper.cellarHistoryDao.deleteAll();
        openMarket();
        assertEquals(0, band(BestOfStyleBand.class).getItemCount());
        assertEquals(0, band(CellarBandSection.class).getItemCount());
    }

    @Test
    public void theUsersOwnWinesFillTheirBands() throws Exception {
        openMarket();
        // Rated 4.5 in the last 90 days.
        assertTrue(rowText(band(LastRatedWinesBand.class)).startsWith("Because you liked Cascade Hills Vineyard Pinot Noir | "));
        String wishlist = rowText(band(WishlistSection.class));
        assertTrue(wishlist, wishlist.startsWith("From your wishlist | ") && wishlist.contains("Maison Perlé Brut Millésime 2014")
                && wishlist.contains("Domaine des Quatre Vents Meursault 2018") && wishlist.contains("Cantina Nebbia Bassa Barolo 2015"));
        String worthTasting = rowText(band(WorthTastingSection.class));
        assertTrue(worthTasting, worthTasting.startsWith("Worth tasting again | 4.0 | You rated it | ") && worthTasting.contains("4.5 | You rated it | $115"));
        // The label scanned three days ago (a Napa Cabernet) brings other wines of its style.
        assertEquals("Similar to the last one you scanned | Redwood Ridge Winery Ridge Cabernet Sauvignon 2018 | 4.1 | $32 | Eva Lund | Great value Cabernet. | ",
                rowText(band(SimilarWinesBand.class)));
    }

    @Test
    public void aStartAfterASchemaUpgradeFetchesTheUsersDataAgain() throws Exception {
        // The stored schema version is set to 21 before restart(), so the next start sees an older
        // database. The same bands must then show again, built from the user's data fetched anew.
        SoltatorDbHelper.database.setVersion(21);
        restart();
        openMarket();
        assertTrue(rowText(band(BestOfStyleBand.class)).startsWith("Because you like Californian Cabernet Sauvignon | Oak Hollow Cellars Reserve Cabernet Sauvignon 2016 | 4.4 | $64 | "));
        assertTrue(rowText(band(LastRatedWinesBand.class)).startsWith("Because you liked Cascade Hills Vineyard Pinot Noir | "));
    }

    private void openMarket() throws Exception {
        // setup() drives the activity through creation, start and resume before the list is read.
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        list = (RecyclerView) market.findViewById(R.id.recycler_view);
        adapter = (BinderAdapter) list.getAdapter();
        // Polls every 50 ms until the LoadingBand has no items, for at most 20 s of wall-clock
        // time. On timeout the loop just ends, and the band assertions fail instead. The final
        // settle(1500) runs in either case.
        long end = System.currentTimeMillis() + 20000;
        while (band(LoadingBand.class).getItemCount() > 0 && System.currentTimeMillis() < end) {
            settle(50);
        }
        settle(1500);
    }

    private DataBinder band(Class<?> type) {
        for (DataBinder binder : adapter.getBinderList()) {
            // The class must match exactly, so a subclass of the requested band does not count. A
            // missing band fails the test with the band's simple name.
            if (binder.getClass() == type) {
                return binder;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View row(DataBinder band) {
        // getPosition(band, 0) is the adapter position of the band's first item. Scrolling there
        // and idling the main looper lays the row out, so findViewHolderForAdapterPosition finds a
        // holder instead of null.
        int position = adapter.getPosition(band, 0);
        list.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each text is followed by " | ". For example, a title and two options give "What colour do
     * you feel like? | Red | White | ".
     */
    private String rowText(DataBinder band) {
        StringBuilder out = new StringBuilder();
        collect(row(band), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view ends the walk, so nothing beneath it is read. Empty TextViews
        // are skipped, which leaves no blank fields between separators.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
