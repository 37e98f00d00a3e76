/*
 * Handles the 'go to cart' button that CartsOverviewAdapter binds for each cart. A click posts an
 * analytics event with the cart id, then opens ShoppingCartActivity for that cart. The adapter is
 * kept only for its context, which starts the activity.
 */
package com.soltator.android.marketsection.adapters;

import android.content.Intent;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.activities.ShoppingCartActivity;

import java.io.Serializable;

final class GoToCartClickListener implements View.OnClickListener {

    final CartsOverviewAdapter adapter;
    final CartBackend cart;

    GoToCartClickListener(CartsOverviewAdapter cartsOverviewAdapter, CartBackend cart) {
        adapter = cartsOverviewAdapter;
        this.cart = cart;
    }

    @Override
    public final void onClick(View view) {
        MainApplication.getApplicationInstance().postEvent(
                AnalyticsEvents.Event2.CARTS_OVERVIEW_SCREEN_GO_TO_CART.code,
                new Serializable[] {"Cart ID", this.cart.id}
        );
        Intent intent = new Intent(this.adapter.context, ShoppingCartActivity.class);
        // The cart id is passed under the extra key ARG_SHOPPING_CART_ID.
        intent.putExtra("ARG_SHOPPING_CART_ID", this.cart.id);
        this.adapter.context.startActivity(intent);
    }
}
