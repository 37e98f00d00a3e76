/*
 * Shows one row with the cart's shipping message. load reports loaded only when
 * cart.shipping_message is non-empty, so the band is offered only when there is text.
 * bindViewHolder reads the message again from the same cart at bind time.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class ShippingMessageBinder extends BaseBand {

    private static String TAG = ShippingMessageBinder.class.getSimpleName();

    private final Activity activity;

    /**
     * Dereferenced in both load and bindViewHolder, so it must be non-null. It is set only in the
     * constructor.
     */
    private CartBackend cart;

    public ShippingMessageBinder(final DataBindAdapter band, Activity activity, CartBackend cart) {
        super(band);
        this.activity = activity;
        this.cart = cart;
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.shipping_message_binder, parent, false);
        return new ShippingMessageViewHolder(view);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        ShippingMessageViewHolder holder = (ShippingMessageViewHolder) t;

        // Cleared first so a recycled holder never keeps old text if the message became empty
        // between load and bind.
        holder.messageText.setText(null);
        if (!TextUtils.isEmpty(cart.shipping_message)) {
            holder.messageText.setText(cart.shipping_message);
        }
    }

    public final static class ShippingMessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView messageText;

        public ShippingMessageViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.shipping_message);
        }

    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    @Override
    public final void load(BandCallback callback) {
        // Example: a null or "" message gives onNotLoaded, and any other text gives onLoaded. The
        // check runs synchronously on the caller's thread.
        if (!TextUtils.isEmpty(cart.shipping_message)) {
            callback.onLoaded();
        } else {
            callback.onNotLoaded();
        }
    }

}
