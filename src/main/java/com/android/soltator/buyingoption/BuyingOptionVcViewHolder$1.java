package com.android.soltator.buyingoption;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import com.soltator.android.marketsection.activities.ShoppingCartActivity;

import java.io.Serializable;

/**
 * Click handler that opens ShoppingCartActivity for the cart id in pair.first.
 */
public final class BuyingOptionVcViewHolder$1 implements View.OnClickListener {

    public BuyingOptionVcViewHolder$1(BuyingOptionVcViewHolder holder, FragmentActivity activity, Pair pair) {
        this.holder = holder;
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public final void onClick(View v) {
        Intent i = new Intent(activity, ShoppingCartActivity.class);
        // The cast selects the Serializable extra overload. pair.first must be Serializable or
        // this throws ClassCastException.
        i.putExtra("ARG_SHOPPING_CART_ID", (Serializable)pair.first);
        activity.startActivity(i);
    }

    final BuyingOptionVcViewHolder holder;
    final FragmentActivity activity;
    final Pair pair;
}
