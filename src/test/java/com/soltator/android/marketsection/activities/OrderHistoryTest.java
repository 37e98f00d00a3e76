/*
 * Robolectric tests for the order history screens, on the base class WithBackend. placeOrder sends
 * a real order through the cart, a Stripe card source and checkout, and returns the new order's
 * id. The second test places such an order and opens the history list. It finds that order's row
 * with rowOf and reads the row's texts with texts, then clicks the row's details container to open
 * the details screen, whose texts and title must agree with the list. The first test only checks
 * that the market's menu item starts the history screen.
 */
package com.soltator.android.marketsection.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Payment;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.stripe.android.SourceCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import soltator.web.app.R;
import soltator.web.app.WithBackend;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest extends WithBackend {

    /**
     * Two bottles of Pinot Noir from Golden Gate Wine Co., ordered as the checkout does, to a Californian address,
     * paid with a MasterCard ending in 4444 (expiring in August two years on) that the payment stand-in lets pass.
     */
    public static String placeOrder(String street, String city, String zip) throws Exception {
        // The returned cart supplies cart.id for the checkout below. execute() runs each request
        // synchronously, so the order exists by the time this method returns.
        CartBackend cart = ApiClient.getInstance().soltatorGoApi.addItemToCart(new PostCartBody(6013, null, 4006, 2), "us", "ca").execute().body();
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new Shipping();
        order.shipping.name = "Ana Cork";
        order.shipping.phone = "+1 415 555 0100";
        order.shipping.email = "ana@example.org";
        order.shipping.address = new Address();
        order.shipping.address.street = street;
        order.shipping.address.city = city;
        order.shipping.address.state = "ca";
        order.shipping.address.zip = zip;
        order.shipping.address.country = "us";
        order.payment = new Payment();
        // A one-element array lets the anonymous callback hand the created source back, since a
        // captured local must be effectively final.
        final Source[] made = new Source[1];
        // Source creation is set to succeed only around this order and is switched back off just
        // before returning.
        Stripe.setSourcesSucceed(true);
        // The current year plus two keeps the card's expiry ahead of whenever the test runs.
        new Stripe(RuntimeEnvironment.getApplication()).createSource(SourceParams.createCardParams(
                new Card("5555555555554444", 8, Calendar.getInstance().get(Calendar.YEAR) + 2, "123")), new SourceCallback() {
            public void onError(Exception error) {}
            public void onSuccess(Source source) { made[0] = source; }
        });
        // Idling the main looper lets any callback posted to it run before made[0] is read. If
        // onError ran instead, made[0] stays null and getId() throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        order.payment.stripe_token = made[0].getId();
        String id = ApiClient.getInstance().soltatorGoApi.checkoutCart(cart.id, order).execute().body().id;
        Stripe.setSourcesSucceed(false);
        return id;
    }

    /**
     * Collects, depth first and in child order, the text of each TextView whose own visibility is
     * VISIBLE. Only the TextView's own flag is checked, so children of a hidden ViewGroup are
     * still visited and can be collected. A null view adds nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the smallest view that shows the text somewhere below it and also holds a
     * show_order_details_container, which is the order's row. Children are tried first and in
     * order, so the innermost match wins; null means no view qualifies.
     */
    private static View rowOf(View view, String text) {
        List<String> found = new ArrayList<>();
        texts(view, found);
        // The container itself is refused because findViewById on it would find itself, and the
        // container would be returned instead of the row around it. A subtree without the text is
        // pruned at once.
        if (view.getId() == R.id.show_order_details_container || !found.contains(text)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        // Reached only when no child qualifies. findViewById also checks the view itself, but the
        // container case was already excluded above.
        return view.findViewById(R.id.show_order_details_container) != null ? view : null;
    }

    @Test
    public void launcherMenuOpensOrderHistory() {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // The click's started intent is read back from the shadow rather than launched.
        shadowOf(market).clickMenuItem(R.id.menu_order_history);
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyListsThePlacedOrderAndItsDetailsShowItsItems() throws Exception {
        String id = placeOrder("12 Vine Street", "San Francisco", "94110");
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // Settling after setup lets the list load before rowOf searches it.
        settle(1500);
        // If no row shows "Order <id>", row is null, texts adds nothing, and the assertions below
        // fail, each printing the empty collected list.
        View row = rowOf(history.findViewById(R.id.fragment_container), "Order " + id);
        List<String> shown = new ArrayList<>();
        texts(row, shown);
        assertTrue(shown.toString(), shown.contains("Golden Gate Wine Co."));
        assertTrue(shown.toString(), shown.contains("Confirmed"));
        assertTrue(shown.toString(), shown.contains("$67.77")); // $52.00, shipping $12.00, tax $3.77

        // Clicking the row's container must start the details screen for the same purchase id.
        // That intent is then used to build the details activity, as the system would.
        row.findViewById(R.id.show_order_details_container).performClick();
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(id, details.getStringExtra(OrderHistoryDetailsActivity.EXTRA_PURCHASE_ID));
        OrderHistoryDetailsActivity page = Robolectric.buildActivity(OrderHistoryDetailsActivity.class, details).setup().get();
        settle(1500);
        shown.clear();
        // android.R.id.content covers the whole content view, so the quantity "2" and the wine
        // count are read along with the names.
        texts(page.findViewById(android.R.id.content), shown);
        assertTrue(shown.toString(), shown.contains("Pinot Noir"));
        assertTrue(shown.toString(), shown.contains("Cascade Hills Vineyard"));
        assertTrue(shown.toString(), shown.contains("2"));
        assertTrue(shown.toString(), shown.contains("1 wine"));
        assertTrue(shown.toString(), shown.contains("$67.77"));
        // The title repeats the row's "Order <id>" text, which ties the details page to the listed
        // order.
        assertEquals("Order " + id, page.getSupportActionBar().getTitle().toString());
    }
}
