/*
 * Reads the placed order, the billing state and the cart id from the starting intent and fills the
 * confirmation layout, skipping or hiding each part whose data is missing. The done button, the Up
 * arrow and the back key all go through close(), so each way out of the screen takes the same
 * route.
 */
package com.soltator.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.jsonModels.PurchaseOrderFull;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.marketsection.activities.MarketActivity;

/**
 * The end of checkout: the placed order's number, the shop, where it goes, the card it was paid
 * with and the summary of the cart it came from. Leaving it returns to the market screen and
 * closes the checkout screens below it.
 */
public class OrderConfirmationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmation);
        setTitle(R.string.checkout_order_confirmation);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The order is dereferenced right below for its id with no null check, so whoever starts
        // this screen has to pass purchase_order_full.
        PurchaseOrderFull order = (PurchaseOrderFull) getIntent().getSerializableExtra("purchase_order_full");
        BillingActivity.BillingState billingState = (BillingActivity.BillingState) getIntent().getSerializableExtra("ARG_BILLING_STATE");
        // A missing cart id falls back to 0; a null cart from findCart only leaves out the
        // merchant message and the cart summary.
        CartBackend cart = CartManager.findCart(getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0L));

        ((TextView) findViewById(R.id.order_number)).setText(getString(R.string.checkout_order_number, order.id));
        if (cart != null && cart.merchant != null) {
            ((TextView) findViewById(R.id.order_confirmation_message)).setText(getString(R.string.checkout_order_confirmation_message, cart.merchant.getName()));
        }
        // Without shipping details the address view keeps whatever text the layout gives it.
        if (order.shipping != null) {
            ((TextView) findViewById(R.id.nameAndAddress)).setText(TextUtils.getFormattedAddress(order.shipping.name, order.shipping.address));
        }
        TextView card = (TextView) findViewById(R.id.credit_card);
        // The paid-with line takes the billing card's type and number as its two format arguments;
        // with no billing state the line is removed from the layout rather than left empty.
        if (billingState != null) {
            card.setText(getString(R.string.checkout_paid_with, billingState.card.type, billingState.card.number));
        } else {
            card.setVisibility(View.GONE);
        }
        // The summary presenter gets both the cart and the placed order, bound into the
        // cart_summary view.
        if (cart != null) {
            new CartNavigator.CartSummaryPresenter(this, findViewById(R.id.cart_summary)).bindCart(cart, order);
        }

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back does not return to the checkout screens below; it takes the same route as the done
     * button.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        Intent intent = new Intent(this, MarketActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes every activity above an existing market screen in the
        // task and hands it this intent through onNewIntent instead of recreating it; with no
        // market screen in the task a new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing here as well covers the case where the market screen was not below this one.
        finish();
    }
}
