/*
 * Drives the market's shop screens end to end in Robolectric: a storefront for one shop, its
 * quantity picker, the upselling screen, the shopping cart and the carts overview. Each test
 * checks both the shown texts and the carts the checkout API reports. Activities are built through
 * open, which runs the full lifecycle and then settles. Rows are found through band and row, which
 * map a binder of the activity's adapter to its adapter position and view holder. Carts are seeded
 * with add and read back with serverCart, and after each test every cart of the shop is deleted so
 * the next test starts without one.
 */
package com.soltator.android.marketsection.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.soltator.activities.StorefrontActivity;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.retrofit.SoltatorGoRestInterface;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.soltator.android.marketsection.bands.BestRedsSection;
import com.soltator.android.marketsection.bands.BestWhitesSection;
import com.soltator.android.marketsection.bands.CartItemsBinder;
import com.soltator.android.marketsection.bands.MerchantBinder;
import com.soltator.android.marketsection.bands.OnSaleBinder;
import com.soltator.android.wineexplorer.activities.StorefrontMoreFiltersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import soltator.web.app.WithBackend;

/** Storefront, quantity picker, upselling, shopping cart and carts overview, against the stand-in. */
/** A tall screen, so every row of a cart is laid out. */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner.class)
public class CartTest extends WithBackend {

    /** Golden Gate Wine Co. (ships to CA, WA, IL, NY; free shipping from 6 bottles) and two of its prices. */
    private static final long SHOP = 501, CABERNET_2016 = 6001, CABERNET_2017 = 6006;

    /**
     * Every server call here goes through the checkout API of the shared ApiClient instance, so
     * seeding, reading and deleting carts reach the same backend the screens use.
     */
    private static SoltatorGoRestInterface api() {
        return ApiClient.getInstance().checkoutApi;
    }

    @After
    public void emptyTheShopsCart() throws Exception {
        // Runs after each test, including failed ones, because carts live on the server and not in
        // the activity: a leftover cart would change bottle counts and rows in the next test. Only
        // carts whose merchant_id is SHOP are deleted; carts of other merchants stay.
        for (CartBackend cart : api().getCarts().execute().body()) {
            if (cart.merchant_id == SHOP) api().deleteCart(cart.id).execute();
        }
    }

    private static CartBackend add(long priceId, long vintageId, int bottles, String state) throws Exception {
        // The second PostCartBody argument is passed as null and the country is always "us", while
        // state picks the shipping state that decides whether the shop can ship the cart. Two
        // calls for the same shop are expected to return the same cart, now holding both items, as
        // the cart test relies on.
        return api().addItemToCart(new PostCartBody(priceId, null, vintageId, bottles), "us", state).execute().body();
    }

    private static CartBackend serverCart(long id) throws Exception {
        // Reads the cart straight from the server, so assertions check what a screen's action
        // really saved rather than only what the screen shows.
        return api().getCart(id).execute().body();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup runs create, start and resume; the 1500 ms settle then gives the activity's first
        // server calls time to answer before the test looks at its views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(1500);
        return activity;
    }

    private static String texts(View view) {
        // Joins the text of each visible TextView under the view, each wrapped in brackets, depth
        // first; a hidden view drops its whole subtree. A row with a name label followed by a
        // region label gives "[name][region]", which is why assertions can check neighbouring
        // labels with one contains.
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static BaseBand band(BandsActivity activity, Class<?> type) {
        // Returns the first binder of the adapter that is an instance of the given type,
        // subclasses included, and fails the test with the type's simple name if there is none.
        for (Object binder : activity.adapter.getBinderList()) {
            if (type.isInstance(binder)) return (BaseBand) binder;
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The view of the band's row, as the list shows it. */
    private static View row(BandsActivity activity, Class<?> type, int row) {
        // Maps the band and its row index to an adapter position, then takes the view holder
        // there. findViewHolderForAdapterPosition gives null for a row that is not laid out, which
        // is why the class asks for a tall screen.
        int position = activity.adapter.getPosition(band(activity, type), row);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View picker(Activity activity) {
        // Takes the first fragment of the support fragment manager as the quantity picker and
        // returns its dialog's decor view so its buttons can be found by id; this holds only while
        // the picker is the first fragment the activity has.
        return ((QuantityPickerBottomSheetDialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
    }

    /** Opens the shop's storefront and its quantity picker for the first wine on sale. */
    private static StorefrontActivity pickFirstWineOnSale() throws Exception {
        StorefrontActivity storefront = open(StorefrontActivity.class, new Intent().putExtra("merchant_id", SHOP));
        // The on-sale band's first row holds a horizontal list of wines; clicking the first wine's
        // buy button opens the picker, and the 1000 ms settle lets it appear before callers reach
        // it through picker.
        RecyclerView wines = (RecyclerView) row(storefront, OnSaleBinder.class, 0).findViewById(R.id.similarwinesList);
        wines.getChildAt(0).findViewById(com.soltator.android.views.R.id.buy_button_container).performClick();
        settle(1000);
        return storefront;
    }

    @Test
    public void storefrontShowsTheBandsOfAMerchantFetchedFromTheServer() throws Exception {
        // Deleting the stored merchant first makes the storefront fetch it from the server, so the
        // title and the merchant row come from the response and not from the device database.
        SoltatorDbHelper.merchantDao.deleteByKey(SHOP);
        StorefrontActivity storefront = open(StorefrontActivity.class, new Intent().putExtra("merchant_id", SHOP));
        assertEquals("Golden Gate Wine Co.", storefront.getTitle());
        assertTrue(texts(row(storefront, MerchantBinder.class, 0)).contains("[Golden Gate Wine Co.][California]"));
        for (Class<?> type : new Class<?>[]{OnSaleBinder.class, BestRedsSection.class, BestWhitesSection.class}) {
            assertTrue(type.getSimpleName(), band(storefront, type).visible);
        }
        assertTrue(texts(row(storefront, OnSaleBinder.class, 0)).contains("On sale right now"));

        // An unknown merchant id makes the storefront finish at once, so isFinishing is already
        // true after setup.
        assertTrue(open(StorefrontActivity.class, new Intent().putExtra("merchant_id", 999L)).isFinishing());
    }

    @Test
    public void storefrontMenuOpensTheFiltersForTheMerchantsWines() throws Exception {
        StorefrontActivity storefront = open(StorefrontActivity.class, new Intent().putExtra("merchant_id", SHOP));
        // The filters menu item starts the more-filters screen, and its find-wines button must
        // carry the same merchant_id on to the next screen, read back as a long.
        shadowOf(storefront).clickMenuItem(R.id.menu_explorer_filters);
        Intent filters = shadowOf(storefront).getNextStartedActivity();
        assertEquals(StorefrontMoreFiltersActivity.class.getName(), filters.getComponent().getClassName());
        StorefrontMoreFiltersActivity moreFilters = open(StorefrontMoreFiltersActivity.class, filters);
        moreFilters.findViewById(R.id.find_wines).performClick();
        assertEquals(SHOP, shadowOf(moreFilters).getNextStartedActivity().getLongExtra("merchant_id", 0));
    }

    @Test
    public void pickerAddsBottlesToTheCartAndTheUpsellingScreenShowsIt() throws Exception {
        StorefrontActivity storefront = pickFirstWineOnSale();
        View picker = picker(storefront);
        // Two presses of plus reach 3 bottles, so the picker opens at one; the settle after each
        // press lets the count and the hint update.
        picker.findViewById(com.soltator.android.views.R.id.plus).performClick();
        settle(500);
        picker.findViewById(com.soltator.android.views.R.id.plus).performClick();
        settle(500);
        assertTrue(texts(picker).contains("[3 bottles]"));
        // The shop ships free from 6 bottles, so 3 in the picker leaves 6 - 3 = 3 to go, the
        // number the hint shows.
        assertTrue(texts(picker).contains("[Add 3 more bottles for free shipping]"));
        picker.findViewById(com.soltator.android.views.R.id.add_to_cart).performClick();
        settle(1000);

        // Adding starts the upselling screen with the number of bottles just added and the id of
        // the cart they went into; that cart is read from the server to check the 3 bottles were
        // saved.
        Intent upselling = shadowOf(storefront).getNextStartedActivity();
        assertEquals(UpsellingActivity.class.getName(), upselling.getComponent().getClassName());
        assertEquals(3, upselling.getIntExtra("ARG_BOTTLE_ADDED_TO_CART", 0));
        CartBackend cart = serverCart(upselling.getLongExtra("ARG_SHOPPING_CART_ID", 0));
        assertEquals(3, cart.items.get(0).bottle_count);

        UpsellingActivity screen = open(UpsellingActivity.class, upselling);
        String shown = texts(screen.recyclerView);
        assertTrue(shown, shown.contains("[3 bottles added to your cart][Golden Gate Wine Co.]"));
        assertTrue(shown, shown.contains("[Add 3 more bottles for free shipping]"));
        // The cart's wines start hidden on the upselling screen; the show/hide button reveals the
        // band and relabels itself "Hide wines".
        assertFalse(band(screen, CartItemsBinder.class).visible);
        screen.findViewById(R.id.show_hide_wines).performClick();
        settle(300);
        assertTrue(band(screen, CartItemsBinder.class).visible);
        assertEquals("Hide wines", ((TextView) screen.findViewById(R.id.show_hide_wines)).getText().toString());
        // Checkout starts an activity named here only by its class name string, and it must
        // receive the same cart id.
        screen.findViewById(R.id.checkout).performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.soltator.checkout.CheckPrefilDataActivity", checkout.getComponent().getClassName());
        assertEquals(cart.id, checkout.getLongExtra("ARG_SHOPPING_CART_ID", 0));
    }

    @Test
    public void pickerAddsAWineThatIsNotStoredOnTheDevice() throws Exception {
        StorefrontActivity storefront = pickFirstWineOnSale();
        // Deleting every stored vintage after the picker is open checks that adding still reaches
        // the upselling screen when the wine is not on the device.
        SoltatorDbHelper.vintageDao.deleteAll();
        picker(storefront).findViewById(com.soltator.android.views.R.id.add_to_cart).performClick();
        settle(1000);
        assertEquals(UpsellingActivity.class.getName(), shadowOf(storefront).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartChangesAQuantityRemovesAnItemAndMovesOneToTheWishlist() throws Exception {
        // Two items of the shop shipped to California: 2 bottles of vintage 4001 and 1 of vintage
        // 4002; the second add returns the cart holding both.
        add(CABERNET_2016, 4001, 2, "ca");
        CartBackend cart = add(CABERNET_2017, 4002, 1, "ca");
        ShoppingCartActivity screen = open(ShoppingCartActivity.class, new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id));
        assertTrue(band(screen, CartItemsBinder.class).visible);

        // Tapping the first row's bottle count opens the picker for that item; one plus from 2 and
        // change gives 3, checked on the server and in the row.
        row(screen, CartItemsBinder.class, 0).findViewById(com.soltator.android.views.R.id.bottle_count).performClick();
        settle(1000);
        View picker = picker(screen);
        picker.findViewById(com.soltator.android.views.R.id.plus).performClick();
        settle(500);
        picker.findViewById(com.soltator.android.views.R.id.change).performClick();
        settle(1000);
        assertEquals(3, serverCart(cart.id).items.get(0).bottle_count);
        assertTrue(texts(row(screen, CartItemsBinder.class, 0)).contains("[3 bottles]"));

        // Removing the second row and confirming with the positive button deletes the item on the
        // server and drops it from the band, leaving one row.
        row(screen, CartItemsBinder.class, 1).findViewById(com.soltator.android.views.R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1000);
        assertEquals(1, serverCart(cart.id).items.size());
        assertEquals(1, band(screen, CartItemsBinder.class).getRowCount());

        // The negative button of the same dialog also removes the item, and it marks vintage 4001
        // as wishlisted in the stored user vintages; with its last item gone the cart screen
        // finishes.
        row(screen, CartItemsBinder.class, 0).findViewById(com.soltator.android.views.R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(1000);
        assertTrue(serverCart(cart.id).items.isEmpty());
        assertTrue(SoltatorDbHelper.userVintageDao.queryBuilder().where(UserVintageDao.Properties.Vintage_id.eq(4001L)).list().get(0).getWishlisted());
        assertTrue("an emptied cart closes its screen", screen.isFinishing());
    }

    @Test
    public void overviewListsTheCartsAndOpensOne() throws Exception {
        CartBackend cart = add(CABERNET_2016, 4001, 1, "ca");
        // MarketActivity is built without open because only its menu is used; the overview it
        // starts is then opened with that intent.
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        shadowOf(market).clickMenuItem(R.id.menu_shopping_carts);
        CartsOverviewActivity overview = open(CartsOverviewActivity.class, shadowOf(market).getNextStartedActivity());
        View row = shopRow(overview);
        assertTrue(texts(row).contains("[1 bottle]"));
        // One bottle gives a subtotal of $64.00, the seeded price of CABERNET_2016 for a single
        // bottle.
        assertTrue(texts(row).contains("[Subtotal][$64.00]"));

        // The row's two buttons start different screens: the cart itself by its id, or the shop's
        // storefront by merchant_id.
        row.findViewById(R.id.go_to_cart_button).performClick();
        Intent goToCart = shadowOf(overview).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), goToCart.getComponent().getClassName());
        assertEquals(cart.id, goToCart.getLongExtra("ARG_SHOPPING_CART_ID", 0));
        row.findViewById(R.id.shop_more_button).performClick();
        Intent shopMore = shadowOf(overview).getNextStartedActivity();
        assertEquals(StorefrontActivity.class.getName(), shopMore.getComponent().getClassName());
        assertEquals(SHOP, shopMore.getLongExtra("merchant_id", 0));
    }

    @Test
    public void aCartTheMerchantCannotShipIsShownUnavailable() throws Exception {
        // The shop does not ship to Texas, so a cart placed with state "tx" has no available wine.
        // The overview drops the subtotal and the shop-more button, and the cart screen hides
        // checkout and names the state.
        CartBackend cart = add(CABERNET_2016, 4001, 1, "tx");
        View row = shopRow(open(CartsOverviewActivity.class, new Intent()));
        assertTrue(texts(row).contains("[None of the wines in this cart are available]"));
        assertFalse(texts(row).contains("Subtotal"));
        assertEquals(View.GONE, row.findViewById(R.id.shop_more_button).getVisibility());

        ShoppingCartActivity screen = open(ShoppingCartActivity.class, new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id));
        assertEquals(View.GONE, screen.findViewById(R.id.checkout).getVisibility());
        assertTrue(texts(screen.recyclerView).contains("[Golden Gate Wine Co. does not ship to Texas]"));
    }

    private static View shopRow(CartsOverviewActivity overview) {
        // Searches only the rows the overview's list has laid out and returns the first whose
        // visible texts include the shop's bracketed name; carts of other merchants can share the
        // list, so a fixed position would not do.
        RecyclerView list = (RecyclerView) overview.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("[Golden Gate Wine Co.]")) return list.getChildAt(i);
        }
        throw new AssertionError("no cart of the shop listed");
    }
}
