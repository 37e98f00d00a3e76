/*
 * Handles the 'shop more' button on a cart in the overview. A click posts an analytics event with
 * the cart id, then opens the storefront activity for the cart's merchant, naming it by a class
 * string in this app's package. CartsOverviewAdapter attaches it only when the cart's merchant is
 * set and not hidden, and the cart is not unavailable.
 */
package com.soltator.android.marketsection.adapters;

import android.content.Intent;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.analytics.AnalyticsEvents;

import java.io.Serializable;

final class ShopMoreClickListener implements View.OnClickListener {

    final CartsOverviewAdapter adapter;
    final CartBackend cart;

    ShopMoreClickListener(CartsOverviewAdapter cartsOverviewAdapter, CartBackend cart) {
        adapter = cartsOverviewAdapter;
        this.cart = cart;
    }

    @Override
    public final void onClick(View view) {
        MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.CARTS_OVERVIEW_BUTTON_SHOP_MORE.code, new Serializable[] {"Cart ID", this.cart.id});
        Intent shop_more_intent = new Intent();
        shop_more_intent.setClassName(MainApplication.getAppContext().getPackageName(), "com.android.soltator.activities.StorefrontActivity");
        shop_more_intent.putExtra("merchant_id", this.cart.merchant.getId());
        this.adapter.context.startActivity(shop_more_intent);
    }
}
