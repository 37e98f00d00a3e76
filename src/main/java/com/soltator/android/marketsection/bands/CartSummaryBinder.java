/*
 * Renders one compact cart summary row: the shared CartNavigator summary presenter, the merchant
 * name and an optional count of bottles just added. newViewHolder creates the presenter over the
 * inflated view. bindViewHolder drives that presenter rather than the holder passed in, so a
 * holder must be created before any bind. setCart replaces the cart and rebinds.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.cart.CartNavigator;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class CartSummaryBinder extends BaseBand {

    private static String TAG = CartSummaryBinder.class.getSimpleName();
    private final Activity activity;
    /**
     * Replaced on each newViewHolder call, so it always points at the most recently inflated view.
     */
    private CartNavigator.CartSummaryPresenter summaryHelper;
    private CartBackend cart;

    public final void setCart(CartBackend cart)
    {
        this.cart = cart;
        notifyDataSetChanged();
    }

    public static final class CartSummaryHolder extends CartNavigator.CartItemViewHolder {
        public final TextView bottlesAddedText;
        public final TextView merchantNameText;

        public CartSummaryHolder(final View view) {

            super(view);
            bottlesAddedText = (TextView)view.findViewById(R.id.bottles_added_to_cart);
            merchantNameText = (TextView)view.findViewById(R.id.merchant_name);
        }

    }

    @Override public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_summary_binder, parent, false);

        summaryHelper = new CartNavigator.CartSummaryPresenter(this.activity, view);
        summaryHelper.compact = true;
        return new CartSummaryHolder(view);
    }

    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartSummaryHolder cartSummaryHolder = (CartSummaryHolder) holder;
        summaryHelper.bindCart(cart, null);
        // The footer is hidden after bindCart runs, so this band never shows it, whatever bindCart
        // set.
        summaryHelper.summaryFooter.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the line's space. The count comes from the activity's
        // intent extra and defaults to 0, so the text appears only for positive values; for
        // example, 3 picks the plural form for 3 and fills in 3.
        cartSummaryHolder.bottlesAddedText.setVisibility(View.INVISIBLE);
        int countBottlesAddedToCart = 0;
        if(this.activity.getIntent() != null)
        {
            countBottlesAddedToCart = this.activity.getIntent().getIntExtra("ARG_BOTTLE_ADDED_TO_CART", 0);
        }
        if(countBottlesAddedToCart > 0)
        {
            cartSummaryHolder.bottlesAddedText.setVisibility(View.VISIBLE);
            cartSummaryHolder.bottlesAddedText.setText(this.activity.getResources()
                    .getQuantityString(R.plurals.bottles_added_to_cart, countBottlesAddedToCart, countBottlesAddedToCart));
        }

        // Cleared first, so a missing or empty merchant name leaves the field blank.
        cartSummaryHolder.merchantNameText.setText(null);
        if(cart.merchant != null && !TextUtils.isEmpty(cart.merchant.getName()))
        {
            cartSummaryHolder.merchantNameText.setText(cart.merchant.getName());
        }
    }


    public CartSummaryBinder(DataBindAdapter adapter, Activity activity, CartBackend cart) {
        super(adapter);
        this.activity = activity;
        this.cart = cart;
    }


    @Override public final int getRowCount() {
        return 1;
    }


    @Override
    public final void load(BandCallback callback) {
        callback.onLoaded();
    }
}
