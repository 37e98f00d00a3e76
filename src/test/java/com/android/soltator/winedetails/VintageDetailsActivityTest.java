/*
 * Robolectric tests of the vintage details screen and of the comparison and price helpers it uses.
 * Each test reaches the page through open(), which starts it from a market activity so the page
 * receives the same intent a real navigation builds. The tests then read its lists with row() and
 * text() and tap views, checking each started intent with shadowOf. The cart test leaves a cart
 * behind and opens the page a second time to see it. The last test also calls VintageComparison
 * and PriceDisplay directly, with hand-made price entries.
 */
package com.android.soltator.winedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.soltator.Analytics;
import com.android.soltator.activities.SimilarWinesAdapter;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageComparison;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.marketsection.activities.MarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import soltator.web.app.R;
import soltator.web.app.WithBackend;

/**
 * settle(...) and the served data come from the WithBackend base, so each test sees the prices,
 * shops and vintages that base provides.
 */
@RunWith(RobolectricTestRunner.class)
public class VintageDetailsActivityTest extends WithBackend {

    /** The page of Oak Hollow's Reserve Cabernet 2016, opened as a market band opens it. */
    private static VintageDetailsActivity open(long vintageId) throws Exception {
        // get() without setup() runs no lifecycle; the market activity serves only as the context
        // that VintageNavigator starts from.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).get();
        // Nothing is launched here under Robolectric; the intent is only recorded on the market
        // activity's shadow, and the next line takes it.
        VintageNavigator.openVintageDetails(market, vintageId, null, ScreenSource.MARKET);
        // getNextStartedActivity removes the recorded intent, and setup() takes the page through
        // create, start and resume with that intent.
        VintageDetailsActivity page = Robolectric.buildActivity(VintageDetailsActivity.class,
                shadowOf(market).getNextStartedActivity()).setup().get();
        // Gives the page's background loads time to finish, so callers read filled lists rather
        // than empty ones.
        settle(2500);
        return page;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking for
     * a row past the visible ones fails with a NullPointerException.
     */
    private static View row(VintageDetailsActivity page, int list, int position) {
        return ((RecyclerView) page.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsBuyingOptionsComparisonAndSimilarWines() throws Exception {
        VintageDetailsActivity page = open(4001);
        assertEquals("Oak Hollow Cellars Reserve Cabernet Sauvignon 2016", text(page.getWindow().getDecorView(), R.id.vintage_name));
        // Napa Valley is no style's region: it comes with the wine.
        assertEquals("Napa Valley, US", text(page.getWindow().getDecorView(), R.id.vintage_region));
        // The whole-number price 64 is shown without decimals; compare "48.50" for a fractional
        // amount in the last test.
        assertEquals("64", text(page.getWindow().getDecorView(), R.id.vintage_price));

        // Shops with checkout first (by price), then the online shop.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.buying_options)).getAdapter().getItemCount());
        // Row 0 uses the vc_ ids and shows the same 64 as the page header.
        View goldenGate = row(page, R.id.buying_options, 0);
        assertEquals("Golden Gate Wine Co.", text(goldenGate, R.id.vc_sold_by));
        assertEquals("64", text(goldenGate, R.id.vc_price));
        assertEquals("Now 19% lower", text(goldenGate, R.id.now_percentage_lower));
        // isShown is true only if the view and all of its ancestors are visible, so this checks
        // that the container really appears in the first row and not in the second.
        assertTrue(goldenGate.findViewById(R.id.price_agent_container).isShown());
        assertEquals("Empire Cellars", text(row(page, R.id.buying_options, 1), R.id.vc_sold_by));
        assertFalse(row(page, R.id.buying_options, 1).findViewById(R.id.price_agent_container).isShown());
        // The third row uses other ids (sold_by, price), because the online shop is drawn from a
        // different item layout than the checkout rows.
        View online = row(page, R.id.buying_options, 2);
        assertEquals("Corner Bottle Shop", text(online, R.id.sold_by));
        assertEquals("72", text(online, R.id.price));

        // The wine's vintages, newest first; the page's own one does not open again.
        View v2018 = row(page, R.id.vintage_comparison, 0);
        // Position 2 holds 2016, the page's own vintage, and 2018 sits at 0.
        View v2016 = row(page, R.id.vintage_comparison, 2);
        assertEquals("2018", text(v2018, R.id.vintage));
        assertTrue(v2018.hasOnClickListeners());
        // The row for the page's own vintage gets no click listener, so tapping it cannot open the
        // same page again.
        assertFalse(v2016.hasOnClickListeners());

        // A similar wine (same style, other wine) opens its own page.
        RecyclerView similar = (RecyclerView) page.findViewById(R.id.similar_wines);
        // The adapter's item id is the vintage id; 4004 is the first similar wine for 4001.
        assertEquals(4004, similar.getAdapter().getItemId(0));
        assertTrue(similar.getAdapter() instanceof SimilarWinesAdapter);
        row(page, R.id.similar_wines, 0).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(VintageDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The new page learns which vintage to show from the VINTAGE_ID extra.
        assertEquals(4004, next.getLongExtra("VINTAGE_ID", 0));
    }

    @Test
    public void vcOptionAddsToTheCartThenShowsItAndOpensCartAndStorefront() throws Exception {
        VintageDetailsActivity page = open(4002);
        // The buy tap opens a picker dialog as a fragment, and settle lets it attach before the
        // fragment list is read.
        row(page, R.id.buying_options, 0).findViewById(R.id.vc_buy_button_container).performClick();
        settle(1000);
        List<Fragment> fragments = page.getSupportFragmentManager().getFragments();
        // The picker is taken to be the most recently added fragment.
        DialogFragment picker = (DialogFragment) fragments.get(fragments.size() - 1);
        assertEquals(4002, picker.getArguments().getLong("vintage_id"));
        // Both ids are 4002 because the buy tap came from that vintage's own page.
        assertEquals(4002, picker.getArguments().getLong("requested_vintage_id"));
        picker.getDialog().findViewById(R.id.add_to_cart).performClick();
        settle(1000);

        // Adding to the cart moves straight to the upselling screen, which receives the cart id as
        // ARG_SHOPPING_CART_ID.
        Intent upselling = shadowOf(page).getNextStartedActivity();
        assertEquals("com.soltator.android.marketsection.activities.UpsellingActivity", upselling.getComponent().getClassName());
        CartBackend cart = CartManager.findCart(upselling.getLongExtra("ARG_SHOPPING_CART_ID", 0));
        assertEquals(501, cart.merchant_id);
        // The added bottle is the last item of merchant 501's cart.
        assertEquals(4002, cart.items.get(cart.items.size() - 1).vintage.getId());

        // Opens the page again, so the buying options are built while the cart already holds this
        // merchant's bottle.
        page = open(4002);
        View goldenGate = row(page, R.id.buying_options, 0);
        assertTrue(goldenGate.findViewById(R.id.wines_from_merchant_exist_in_shopping_cart_container).isShown());
        goldenGate.findViewById(R.id.wines_from_merchant_exist_in_shopping_cart_container).performClick();
        // The in-cart container opens the cart that the first page filled.
        assertEquals(cart.id, shadowOf(page).getNextStartedActivity().getLongExtra("ARG_SHOPPING_CART_ID", 0));
        // A tap anywhere else on the row opens that merchant's storefront, with merchant_id 501.
        goldenGate.performClick();
        Intent storefront = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.soltator.activities.StorefrontActivity", storefront.getComponent().getClassName());
        assertEquals(501, storefront.getLongExtra("merchant_id", 0));
    }

    @Test
    public void onlineShopTapReportsTheClickAndOpensItsPage() throws Exception {
        VintageDetailsActivity page = open(4002);
        // Clears earlier events, so the loop below only sees events caused by this tap.
        Analytics.received.clear();
        // On vintage 4002 the online shop is row 1, while on 4001 it is row 2.
        row(page, R.id.buying_options, 1).performClick();
        settle(300);
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The view intent carries the shop's own link for vintage 4002.
        assertEquals("https://corner-bottle-shop.example/wines/4002", shop.getDataString());
        String event = null;
        // Keeps the last received event whose text starts with "319 [", passing over all others.
        for (String received : Analytics.received) {
            event = received.startsWith("319 [") ? received : event;
        }
        assertTrue(event, event.contains("retailer_name, Corner Bottle Shop"));
    }

    @Test
    public void withoutShopsWhereTheUserLivesTheOptionsSayNobodySellsIt() throws Exception {
        // apply() writes to the in-memory preferences at once, so the page opened next already
        // sees the country "de".
        ApiClient.getInstance().getPreferences().edit().putString("pref_key_country", "de").apply();
        VintageDetailsActivity page = open(4001);
        // With no shop for that country, the list holds a single message row in place of the
        // options.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.buying_options)).getAdapter().getItemCount());
        assertEquals(page.getString(R.string.vintage_no_buying_options), text(row(page, R.id.buying_options, 0), R.id.message));
    }

    @Test
    public void comparisonAndPriceDisplayOnTwoVintagesWithDifferentPricesAndCurrencies() throws Exception {
        // The page is opened only for its context and its wine id; the comparison calls below use
        // the price map built here.
        VintageDetailsActivity page = open(4001);
        Map<Long, PriceAvailabilityBackend> prices = new HashMap<>();
        // price(id, currency, median, vc minimum, count): 4001 has a USD median of 64 and a vc
        // minimum of 60, while 4002 has a EUR median of 48.5 and no vc minimum.
        prices.put(4001L, price(4001, "USD", 64f, 60f, 3));
        prices.put(4002L, price(4002, "EUR", 48.5f, 0f, 2));

        List<com.android.vivino.databasemanager.vivinomodels.Vintage> byPrice =
                VintageComparison.queryVintages(page.vintage.getWine_id(), 4001L, VintageComparison.SortOrder.BEST_PRICE, prices, null);
        // With these two entries, BEST_PRICE puts 4002 ahead of 4001.
        assertEquals(4002, byPrice.get(0).getId());
        assertEquals(4001, byPrice.get(1).getId());

        VintageComparison.VintageViewHolder usd = holder(page);
        // The first argument is the page's own vintage id; here the vintage being bound is that
        // same one.
        VintageComparison.bindVintage(4001L, SoltatorDbHelper.vintageDao.load(4001L), usd, prices);
        assertEquals("$", usd.symbolLeft.getText().toString());
        assertEquals("64", usd.priceText.getText().toString());
        // In these two cases shopView is VISIBLE where retail_vc_prices_minimum is 60 and
        // INVISIBLE where it is 0.
        assertEquals(View.VISIBLE, usd.shopView.getVisibility());

        VintageComparison.VintageViewHolder eur = holder(page);
        VintageComparison.bindVintage(4001L, SoltatorDbHelper.vintageDao.load(4002L), eur, prices);
        assertEquals("€", eur.symbolLeft.getText().toString());
        assertEquals("48.50", eur.priceText.getText().toString());
        assertEquals(View.INVISIBLE, eur.shopView.getVisibility());
        // Binding a vintage other than the page's own makes its row clickable, and the tap opens
        // 4002's page.
        eur.itemView.performClick();
        assertEquals(4002, shadowOf(page).getNextStartedActivity().getLongExtra("VINTAGE_ID", 0));

        // A locale that writes the symbol after the amount puts it on the right.
        TextView left = new TextView(page), mid = new TextView(page), right = new TextView(page);
        CheckoutPrice checkoutPrice = new CheckoutPrice();
        checkoutPrice.amount = 48.5f;
        checkoutPrice.currency = Currency.getInstance("EUR");
        // The user locale is a shared static, so the finally block puts back English and later
        // tests are not affected.
        MainApplication.userLocale = Locale.FRANCE;
        try {
            PriceDisplay.bindCheckoutPrice(left, mid, right, checkoutPrice);
        } finally {
            MainApplication.userLocale = Locale.ENGLISH;
        }
        assertEquals("", left.getText().toString());
        // The French format gives a decimal comma; startsWith leaves room for any characters the
        // format adds after the digits.
        assertTrue(mid.getText().toString().startsWith("48,50"));
        // The French locale writes the currency symbol after the amount, so it goes in the right
        // view and the left view stays empty.
        assertEquals("€", right.getText().toString());
    }

    private static VintageComparison.VintageViewHolder holder(VintageDetailsActivity page) {
        // The holder's views are inflated with no parent, which is enough for binding and clicking
        // outside a list.
        return new VintageComparison.VintageViewHolder(LayoutInflater.from(page).inflate(R.layout.vintage_comparison_item_view, null));
    }

    /**
     * Fills only the fields these tests read: vintage id, currency, median, vc minimum and count.
     */
    private static PriceAvailabilityBackend price(long vintageId, String currency, float median, float vcMinimum, int count) {
        PriceAvailabilityBackend price = new PriceAvailabilityBackend();
        price.vintage = new PriceAvailabilityBackend.MyVintage();
        price.vintage.id = vintageId;
        price.currency = Currency.getInstance(currency);
        price.retail_prices_median = median;
        price.retail_vc_prices_minimum = vcMinimum;
        price.retail_prices_count = count;
        return price;
    }
}
