package com.soltator.android.checkout.results;

/**
 * Posted when no item of a cart could be priced at its merchant; the flag tells whether a
 * merchant with status 3 was met on the way.
 */
public final class CheckoutResult {

    public final String cartId;
    public final boolean success;

    public CheckoutResult(String cartId, boolean success) {
        this.cartId = cartId;
        this.success = success;
    }
}
