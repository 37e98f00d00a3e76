/*
 * Shows one row with a show/hide-wines button and a checkout button for a cart. The expanded state
 * lives in the UpsellingActionListener. bindViewHolder sets the button label from isWinesExpanded,
 * then bindUpselling shows each button according to the cart and hides the whole container when
 * neither button is visible. setCart swaps the cart read by later binds. bindUpselling and
 * setShowWinesLabel are static and take all their state as parameters.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class UpsellingActionBinder extends BaseBand {

    private static String TAG = UpsellingActionBinder.class.getSimpleName();

    /**
     * listener and cart are dereferenced on every bind, so neither may be null.
     */
    public UpsellingActionBinder(final DataBindAdapter band, Activity activity, CartBackend cart, UpsellingActionListener upsellingActionListener) {
        super(band);
        this.activity = activity;
        this.cart = cart;
        this.listener = upsellingActionListener;
    }

    private final Activity activity;

    private CartBackend cart;

    private UpsellingActionListener listener;

    public final void setCart(CartBackend cart) {
        this.cart = cart;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.upselling_action_binder, parent, false);
        return new UpsellingActionViewHolder(view);
    }

    @Override
    public final int getRowCount() {
        return 1;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder t, int position) {
        UpsellingActionViewHolder holder = (UpsellingActionViewHolder) t;
        setShowWinesLabel(holder, listener.isWinesExpanded());
        bindUpselling(holder, listener, cart);
    }

    @Override
    public final void load(BandCallback callback) {
        // Nothing is fetched, and success is reported synchronously.
        callback.onLoaded();
    }

    public static final class UpsellingActionViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final Button showHideButton;
        public final Button checkoutButton;

        public UpsellingActionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_upselling_action);
            showHideButton = (Button) itemView.findViewById(R.id.show_hide_wines);
            checkoutButton = (Button) itemView.findViewById(R.id.checkout);
        }
    }

    /**
     * Callbacks for the show/hide wines and checkout actions.
     */
    public interface UpsellingActionListener {
        public void setWinesExpanded(boolean value);

        public void setWinesChecked(boolean value);

        public boolean isWinesExpanded();

        public void goToCheckout();
    }

    public static void bindUpselling(final UpsellingActionViewHolder holder, final UpsellingActionListener listener, final CartBackend cart) {
        // Show/hide wines button, only when the cart has items
        holder.showHideButton.setVisibility(View.GONE);
        if (cart.items != null && !cart.items.isEmpty()) {
            holder.showHideButton.setVisibility(View.VISIBLE);
            holder.showHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is tracked only when the list was expanded before this click.
                    if (listener.isWinesExpanded()) {
                        MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.CART_BUTTON_SHOW_WINES.code);
                    }
                    // Order matters here: setWinesChecked receives the old expanded value, then
                    // the flag is flipped and the label refreshed. Example: expanded is true, so
                    // the event is tracked, then setWinesChecked(true) and setWinesExpanded(false)
                    // run, and the label becomes hide_wines.
                    listener.setWinesChecked(listener.isWinesExpanded());
                    listener.setWinesExpanded(!listener.isWinesExpanded());
                    setShowWinesLabel(holder, listener.isWinesExpanded());
                }
            });
        }
        // Checkout Button (Only when the cart is valid)
        holder.checkoutButton.setVisibility(View.GONE);
        // cart.valid alone decides whether the checkout button shows; the item count is not
        // checked here.
        if (cart.valid) {
            holder.checkoutButton.setVisibility(View.VISIBLE);
            holder.checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.goToCheckout();
                }
            });
        }

        // Example: a cart with no items and valid set to false hides both buttons, so the
        // container is GONE too.
        if (View.GONE == holder.showHideButton.getVisibility() && View.GONE == holder.checkoutButton.getVisibility()) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A true flag sets the show_wines text and false sets hide_wines. Callers pass
     * isWinesExpanded, so an expanded list shows the show_wines label.
     */
    public static void setShowWinesLabel(UpsellingActionViewHolder holder, boolean show) {
        if (show) {
            holder.showHideButton.setText(R.string.show_wines);
        } else {
            holder.showHideButton.setText(R.string.hide_wines);
        }
    }

}
