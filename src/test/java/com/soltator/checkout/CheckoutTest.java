/*
 * Robolectric tests of the checkout flow against the backend from the base class. A cart is
 * created for each test, and the flow is driven screen by screen: your order, shipping, billing,
 * the review that places the order, and the confirmation. Each screen is built from the intent
 * that the previous one started. A static switch on the Stripe class decides whether payment
 * sources succeed, and it is reset after each test. The tests check form validation, card
 * scanning, prefill from a past order, declined payments, the age gate and a late coupon answer.
 */
package com.soltator.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.vivino.cart.CartManager;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.jsonModels.Billing;
import com.android.vivino.jsonModels.Payment;
import com.android.vivino.jsonModels.PurchaseOrderBody;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.jsonModels.PurchaseOrderPreFill;
import com.android.vivino.jsonModels.Shipping;
import com.android.vivino.requestbodies.PostCartBody;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.marketsection.activities.OrderHistoryDetailsActivity;
import com.soltator.android.marketsection.activities.OrderHistoryTest;
import com.stripe.android.Stripe;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import soltator.web.app.WithBackend;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends WithBackend {

    /**
     * The cart that the current test works on. It is created anew before each test, and its id is
     * what every screen intent carries.
     */
    private CartBackend cart;

    /** A cart at Empire Cellars (three bottles of its Barolo) for California, as the cart screen keeps it. */
    @Before
    public void openCart() throws Exception {
        // The cart is created on the server for the "us" country and the "ca" state, and the tests
        // expect that state on the order.
        cart = ApiClient.getInstance().soltatorGoApi.addItemToCart(new PostCartBody(6035, null, 4017, 3), "us", "ca").execute().body();
        // The cart is also saved locally, as the cart screen would do.
        CartManager.saveCart(cart);
        // Marking the age as verified lets Your order's Next go straight to shipping. The age-gate
        // tests turn this off again.
        ApiClient.getInstance().getPreferences().edit().putBoolean("pref_key_is_age_verified", true).apply();
    }

    @After
    public void declineSources() {
        // Declining is set back after every test. A test that lets sources succeed cannot leak
        // that into the next one, and the decline tests rely on this.
        Stripe.setSourcesSucceed(false);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent yourOrder() {
        // The cart id extra is all that Your order and the prefill check need in order to start.
        return new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        // The dialog is found through the DialogFragment that holds it, using the tag the screen
        // used when showing it.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Your order's Next (age known) and the shipping form filled in for California. */
    private ShippingActivity shipping() throws Exception {
        // The age is already verified, so Next goes straight to shipping without a dialog.
        YourOrderActivity yourOrder = start(YourOrderActivity.class, yourOrder());
        yourOrder.findViewById(R.id.next).performClick();
        ShippingActivity shipping = start(ShippingActivity.class, shadowOf(yourOrder).getNextStartedActivity());
        type(shipping, R.id.full_name, "Ana Cork");
        type(shipping, R.id.address, "12 Vine Street");
        type(shipping, R.id.city, "San Francisco");
        type(shipping, R.id.state, "California");
        type(shipping, R.id.zip, "94110");
        type(shipping, R.id.phone, "+1 415 555 0100");
        // The first checkout's email is the one that the start signed in with.
        assertEquals("ana@example.org", text(shipping, R.id.email));
        // The form is filled but not submitted, so tests can change a field before pressing Next.
        return shipping;
    }

    /** Shipping's Next, then a typed Visa card on billing and its Next. */
    private BillingActivity billWithCard() throws Exception {
        ShippingActivity shipping = shipping();
        shipping.findViewById(R.id.next).performClick();
        settle(300);
        // The billing screen is built from the intent that shipping's Next started. The settle
        // before it lets shipping's work finish.
        BillingActivity billing = start(BillingActivity.class, shadowOf(shipping).getNextStartedActivity());
        type(billing, R.id.credit_card, "4242424242424242");
        type(billing, R.id.month, "12");
        // The year is two digits, three years ahead of the current year, so the card never counts
        // as expired.
        type(billing, R.id.year, String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 3) % 100));
        type(billing, R.id.cvc, "123");
        billing.findViewById(R.id.next).performClick();
        settle(300);
        return billing;
    }

    @Test
    public void cardPathPlacesTheOrderAndTheConfirmationShowsIt() throws Exception {
        // Without this, the card's payment source would be declined, as the decline test shows.
        Stripe.setSourcesSucceed(true);
        BillingActivity billing = billWithCard();
        Intent review = shadowOf(billing).getNextStartedActivity();
        // The review gets the whole order as a serializable extra, with the state stored as "ca".
        PurchaseOrderBody order = (PurchaseOrderBody) review.getSerializableExtra("PURCHASE_ORDER");
        assertEquals("ca", order.shipping.address.state);
        // The token comes from a created payment source, which starts with "src_".
        assertTrue(order.payment.stripe_token.startsWith("src_"));

        PlaceOrderActivity placeOrder = start(PlaceOrderActivity.class, review);
        settle(300);
        // The review shows only the card's last four digits.
        assertEquals("4242", text(placeOrder, R.id.credit_card));
        // The review builds a multi-line address and writes the state as its code in capitals next
        // to the zip.
        assertEquals("Ana Cork\n12 Vine Street\nSan Francisco\nCA 94110", text(placeOrder, R.id.nameAndAddress));
        placeOrder.findViewById(R.id.next).performClick();
        settle(1500);

        Intent confirmation = shadowOf(placeOrder).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // Placing the order finishes the review screen and starts the confirmation screen.
        assertTrue(placeOrder.isFinishing());
        PurchaseOrderFull placed = (PurchaseOrderFull) confirmation.getSerializableExtra("purchase_order_full");
        OrderConfirmationActivity shown = start(OrderConfirmationActivity.class, confirmation);
        assertEquals("Order number " + placed.id, text(shown, R.id.order_number));
        assertEquals("Empire Cellars has received your order and will send it to:", text(shown, R.id.order_confirmation_message));
        assertEquals("Paid with Visa ending in 4242", text(shown, R.id.credit_card));
        // The server made the cart an order of the user's.
        assertEquals(404, ApiClient.getInstance().soltatorGoApi.getCart(cart.id).execute().code());
        // The cart now returns 404, while the placed order can be fetched by its id.
        assertNotNull(ApiClient.getInstance().soltatorGoApi.getPurchaseOrder(placed.id).execute().body());
    }

    @Test
    public void scannedCardFillsTheBillingForm() throws Exception {
        ShippingActivity shipping = shipping();
        shipping.findViewById(R.id.next).performClick();
        settle(300);
        BillingActivity billing = start(BillingActivity.class, shadowOf(shipping).getNextStartedActivity());
        billing.findViewById(R.id.scan_card_big_button).performClick();
        Intent scan = shadowOf(billing).getNextStartedActivity();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
        // The scan result is delivered as if the card scanner had returned it. The expiry month is
        // 12 and the year is three years ahead.
        shadowOf(billing).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4242424242424242", 12, year, "123", null, null)));
        // The number may be shown in groups, so spaces are removed before comparing.
        assertEquals("4242424242424242", text(billing, R.id.credit_card).replace(" ", ""));
        assertEquals("12", text(billing, R.id.month));
        // The scanned year is shown with all four digits, unlike the two digits typed in
        // billWithCard.
        assertEquals(String.valueOf(year), text(billing, R.id.year));
        assertEquals("123", text(billing, R.id.cvc));
    }

    @Test
    public void checkoutOffersTheLastPaidOrdersAddressAndCardAndArgCloseClosesIt() throws Exception {
        // An earlier paid order gives checkout an address and a card it can offer.
        OrderHistoryTest.placeOrder("8 Harbor Road", "Oakland", "94607");
        // The check screen loads the prefill and then starts Your order. That is why its started
        // intent is read after settling.
        ActivityController<CheckPrefilDataActivity> check = Robolectric.buildActivity(CheckPrefilDataActivity.class, yourOrder()).setup();
        settle(500);
        YourOrderActivity yourOrder = start(YourOrderActivity.class, shadowOf(check.get()).getNextStartedActivity());
        yourOrder.findViewById(R.id.next).performClick();
        ShippingActivity shipping = start(ShippingActivity.class, shadowOf(yourOrder).getNextStartedActivity());
        assertEquals("Ana Cork", text(shipping, R.id.full_name));
        assertEquals("8 Harbor Road", text(shipping, R.id.address));
        assertEquals("Oakland", text(shipping, R.id.city));
        assertEquals("California", text(shipping, R.id.state));
        assertEquals("94607", text(shipping, R.id.zip));
        assertEquals("+1 415 555 0100", text(shipping, R.id.phone));
        assertEquals("ana@example.org", text(shipping, R.id.email));

        // Billing offers the card that the last order was paid with, which the review shows.
        shipping.findViewById(R.id.next).performClick();
        settle(300);
        BillingActivity billing = start(BillingActivity.class, shadowOf(shipping).getNextStartedActivity());
        // The saved card is offered with its last four digits and its expiry, month 8 and two
        // years ahead, with its brand given as the content description.
        assertEquals("4444", text(billing, R.id.existing_credit_card));
        assertEquals("8/" + (Calendar.getInstance().get(Calendar.YEAR) + 2), text(billing, R.id.existing_month) + "/" + text(billing, R.id.existing_year));
        assertEquals("MasterCard", billing.findViewById(R.id.existing_credit_card_type).getContentDescription());
        billing.findViewById(R.id.next).performClick();
        PlaceOrderActivity placeOrder = start(PlaceOrderActivity.class, shadowOf(billing).getNextStartedActivity());
        assertEquals("4444", text(placeOrder, R.id.credit_card));
        settle(300);
        String total = text(placeOrder, R.id.order_total);

        // The payment stand-in declines the saved card's charge until the test lets it pass.
        placeOrder.findViewById(R.id.next).performClick();
        settle(1000);
        // Sources still decline at this point, so the first place-order tap starts nothing and
        // shows the decline message in a dialog.
        assertNull(shadowOf(placeOrder).getNextStartedActivity());
        assertEquals("Your card was declined.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is dismissed and sources are allowed to succeed, so the second tap places the
        // order.
        Stripe.setSourcesSucceed(true);
        placeOrder.findViewById(R.id.next).performClick();
        settle(1000);
        PurchaseOrderFull placed = (PurchaseOrderFull) shadowOf(placeOrder).getNextStartedActivity().getSerializableExtra("purchase_order_full");
        OrderHistoryDetailsActivity details = start(OrderHistoryDetailsActivity.class, new Intent().putExtra(OrderHistoryDetailsActivity.EXTRA_PURCHASE_ID, placed.id));
        settle(1000);
        assertTrue(total, total.startsWith("$"));
        // The total on the review, which starts with "$", must match the total shown on the placed
        // order's details.
        assertEquals(total, text(details, R.id.total_amount_text_view));

        // A new intent with arg_close set finishes the check screen that is still open.
        check.newIntent(new Intent().putExtra("arg_close", true));
        assertTrue(check.get().isFinishing());
    }

    @Test
    public void declinedCardStaysOnBillingWithTheError() throws Exception {
        BillingActivity billing = billWithCard();
        // Sources decline by default, so billing starts no review and stays open.
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertFalse(billing.isFinishing());
        settle(300);
        // The error comes up in the dialog tagged "commonnotificationDialog", and the progress
        // overlay is hidden again.
        AlertDialog error = dialog(billing, "commonnotificationDialog");
        assertTrue(error.isShowing());
        assertEquals("Your card was declined.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(android.view.View.GONE, billing.findViewById(R.id.progressBarContainer).getVisibility());
    }

    @Test
    public void emptyRequiredShippingFieldIsRefused() throws Exception {
        ShippingActivity shipping = shipping();
        // Clearing one required field is enough to stop the form from moving on.
        type(shipping, R.id.city, "");
        shipping.findViewById(R.id.next).performClick();
        settle(200);
        assertNull(shadowOf(shipping).getNextStartedActivity());
        // The error is set on the field's own TextView, not on a wrapping layout.
        assertEquals("Required", ((TextView) shipping.findViewById(R.id.city)).getError().toString());
    }

    @Test
    public void invalidCardNumberIsRefusedBeforePaying() throws Exception {
        // Sources may succeed here, so a refusal below comes from form validation and not from the
        // payment call.
        Stripe.setSourcesSucceed(true);
        ShippingActivity shipping = shipping();
        shipping.findViewById(R.id.next).performClick();
        settle(300);
        BillingActivity billing = start(BillingActivity.class, shadowOf(shipping).getNextStartedActivity());
        // This number differs from the accepted test number only in its last digit. Month 13 is
        // outside 1 to 12.
        type(billing, R.id.credit_card, "4242424242424241");
        type(billing, R.id.month, "13");
        billing.findViewById(R.id.next).performClick();
        settle(300);
        assertNull(shadowOf(billing).getNextStartedActivity());
        // The card and month errors are set on their TextInputLayouts, and both are "Invalid".
        assertEquals("Invalid", ((TextInputLayout) billing.findViewById(R.id.credit_card_til)).getError().toString());
        assertEquals("Invalid", ((TextInputLayout) billing.findViewById(R.id.month_til)).getError().toString());
    }

    @Test
    public void ageGateAsksOnceAndRemembersTheAnswer() throws Exception {
        // Unverified age makes Next ask the question before starting shipping.
        ApiClient.getInstance().getPreferences().edit().putBoolean("pref_key_is_age_verified", false).apply();
        YourOrderActivity yourOrder = start(YourOrderActivity.class, yourOrder());
        yourOrder.findViewById(R.id.next).performClick();
        settle(200);
        assertNull(shadowOf(yourOrder).getNextStartedActivity());
        // The question dialog is tagged "notificationDialog".
        AlertDialog question = dialog(yourOrder, "notificationDialog");
        assertEquals("I confirm that I am 21 years of age or older.", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
        // Accepting stores the answer locally and also sends it to the server as a PUT for the
        // signed-in user.
        assertTrue(ApiClient.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false));
        assertEquals(ShippingActivity.class.getName(), shadowOf(yourOrder).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.requests().contains("PUT /users/" + backend.userId() + " -> 200"));
    }

    @Test
    public void decliningTheAgeQuestionClosesYourOrder() throws Exception {
        ApiClient.getInstance().getPreferences().edit().putBoolean("pref_key_is_age_verified", false).apply();
        YourOrderActivity yourOrder = start(YourOrderActivity.class, yourOrder());
        yourOrder.findViewById(R.id.next).performClick();
        settle(200);
        // Declining closes Your order, starts nothing and leaves the preference false.
        dialog(yourOrder, "notificationDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertTrue(yourOrder.isFinishing());
        assertNull(shadowOf(yourOrder).getNextStartedActivity());
        assertFalse(ApiClient.getInstance().getPreferences().getBoolean("pref_key_is_age_verified", false));
    }

    @Test
    public void aRefusedCouponThatAnswersAfterYourOrderClosedIsDropped() throws Exception {
        ActivityController<YourOrderActivity> yourOrder = Robolectric.buildActivity(YourOrderActivity.class, yourOrder()).setup();
        // Requests whose path contains "/carts/" are held here, so the coupon's answer cannot
        // arrive while the screen is alive.
        backend.holdRequests("/carts/");
        type(yourOrder.get(), R.id.coupon_code, "NOPE");
        yourOrder.get().findViewById(R.id.apply_coupon).performClick();
        // The screen is destroyed before the held request is let through.
        yourOrder.pause().stop().destroy();
        backend.clearFailures();
        settle(500);
        // The coupon was refused with 422. The test passes only if that late answer, arriving
        // after Your order was destroyed, does not break anything.
        assertTrue(backend.requests().contains("PUT /carts/" + cart.id + " -> 422"));
    }

    @Test
    public void savedCardIsShownAsTheCardOnReview() throws Exception {
        // The order and prefill are built with only the fields the review reads for its address
        // and card.
        PurchaseOrderBody order = new PurchaseOrderBody();
        order.shipping = new Shipping();
        order.shipping.name = "Ana Cork";
        order.shipping.address = new Address();
        order.shipping.address.state = "ca";
        order.payment = new Payment();
        PurchaseOrderPreFill prefill = new PurchaseOrderPreFill();
        prefill.billing = new Billing();
        prefill.billing.last4 = "1881";
        prefill.billing.brand = "Visa";
        // The saved card's last four digits and brand come from the prefill extra, since the
        // order's payment carries no card.
        PlaceOrderActivity placeOrder = start(PlaceOrderActivity.class, new Intent().putExtra("ARG_SHOPPING_CART_ID", cart.id)
                .putExtra("PURCHASE_ORDER", order).putExtra("PURCHASE_ORDER_PREFILL", prefill));
        assertEquals("1881", text(placeOrder, R.id.credit_card));
        assertEquals("Visa", placeOrder.findViewById(R.id.credit_card_type).getContentDescription());
    }
}
