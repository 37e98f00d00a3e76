package com.soltator.android.marketsection.activities;

import android.os.Bundle;

import com.soltator.android.marketsection.R;

/**
 * Opened after bottles were added to a cart (extras ARG_SHOPPING_CART_ID and
 * ARG_BOTTLE_ADDED_TO_CART): the cart as on the cart screen, headed by how many bottles were
 * added, with its items folded away until "Show wines".
 */
public class UpsellingActivity extends ShoppingCartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        winesExpanded = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getScreenTitle() {
        return R.string.added_to_cart;
    }
}
