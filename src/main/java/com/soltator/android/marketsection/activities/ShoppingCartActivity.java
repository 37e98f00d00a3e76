package com.soltator.android.marketsection.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartManager;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.retrofit.ApiClient;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.Band;
import com.soltator.android.marketsection.bands.BrowseMerchantBinder;
import com.soltator.android.marketsection.bands.CartItemsBinder;
import com.soltator.android.marketsection.bands.CartSummaryBinder;
import com.soltator.android.marketsection.bands.ShippingMessageBinder;
import com.soltator.android.marketsection.bands.UpsellingActionBinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One merchant's cart (extra ARG_SHOPPING_CART_ID): its summary, its items (change the bottle
 * count, remove, move to the wishlist), the show/hide wines and checkout buttons, the shipping
 * message and a way back to the merchant's storefront. Every change answers with the whole cart,
 * which is saved and shown anew; the screen closes once the cart is empty.
 */
public class ShoppingCartActivity extends BandsActivity implements CartNavigator.CartView,
        QuantityPickerBottomSheetDialogFragment.OnChangeListener, UpsellingActionBinder.UpsellingActionListener {

    /**
     * As the action band reads it: while true the band offers "Show wines" and the items are not
     * listed; while false it offers "Hide wines" and they are.
     */
    protected boolean winesExpanded;
    protected long cartId;
    protected CartBackend cart;
    private CartItemsBinder cartItemsBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getScreenTitle());
        cartId = getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0);
        EventPoster.postEvent(AnalyticsEvents.Event2.CART_SCREEN_SHOW, "Cart ID", cartId);

        CartBackend known = CartManager.findCart(cartId);
        if (known != null) {
            showCart(known);
        } else {
            loadCart();
        }
    }

    protected int getScreenTitle() {
        return R.string.shopping_cart;
    }

    /** Fetches the cart by its id; the screen closes when there is no such cart. */
    private void loadCart() {
        showProgress();
        ApiClient.getInstance().checkoutApi.getCart(cartId).enqueue(new Callback<CartBackend>() {
            @Override
            public void onResponse(Call<CartBackend> call, Response<CartBackend> response) {
                hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    onCartUpdated(response.body());
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CartBackend> call, Throwable t) {
                hideProgress();
                CartNavigator.showGenericError(ShoppingCartActivity.this);
            }
        });
    }

    private void showCart(CartBackend cart) {
        this.cart = cart;
        CartNavigator.finishIfCartEmpty(this, cart);
        if (isFinishing()) {
            return;
        }
        newBands();
        add(new CartSummaryBinder(adapter, this, cart));
        cartItemsBinder = add(new CartItemsBinder(adapter, this, cart, getSupportFragmentManager(), this, this));
        add(new UpsellingActionBinder(adapter, this, cart, this));
        add(new ShippingMessageBinder(adapter, this, cart));
        add(new BrowseMerchantBinder(adapter, this, cart));
        loadBands();
    }

    @Override
    protected boolean isShown(Band band, boolean loaded) {
        return band == cartItemsBinder ? loaded && !winesExpanded : loaded;
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onCartUpdated(CartBackend cartBackend) {
        CartManager.saveCart(cartBackend);
        showCart(cartBackend);
    }

    @Override
    public void onChangeRequested(CartItemBackend cartItem, CheckoutPrice checkoutPrice, int bottleCount) {
        CartNavigator.updateCartItemQuantity(this, this, cart.id, cartItem, checkoutPrice, bottleCount);
    }

    @Override
    public void setWinesExpanded(boolean value) {
        winesExpanded = value;
        setVisible(cartItemsBinder, isShown(cartItemsBinder, cartItemsBinder.getRowCount() > 0));
    }

    @Override
    public void setWinesChecked(boolean value) {
        // Nothing on this screen depends on whether the wines were looked at.
    }

    @Override
    public boolean isWinesExpanded() {
        return winesExpanded;
    }

    @Override
    public void goToCheckout() {
        MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.CART_BUTTON_CHECKOUT.code);
        Intent intent = new Intent();
        intent.setClassName(this, "com.soltator.checkout.CheckPrefilDataActivity");
        intent.putExtra("ARG_SHOPPING_CART_ID", cart.id);
        startActivity(intent);
    }
}
