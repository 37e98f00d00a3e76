package com.android.vivino.cart;

import com.android.vivino.restmanager.vivinomodels.CartBackend;

import java.util.HashMap;
import java.util.Map;

/**
 * The carts the app has loaded, by id: screens save each cart the server answers with and read it
 * back by the id they were started with.
 */
public final class CartManager {

    private static final Map<Long, CartBackend> carts = new HashMap<>();

    private CartManager() {
    }

    /**
     * @return the last saved cart with this id, or null when none was saved
     */
    public static synchronized CartBackend findCart(long id) {
        return carts.get(id);
    }

    /**
     * Replaces the saved cart with the same id; a null cart is ignored.
     */
    public static synchronized void saveCart(CartBackend cart) {
        if (cart != null) {
            carts.put(cart.id, cart);
        }
    }
}
