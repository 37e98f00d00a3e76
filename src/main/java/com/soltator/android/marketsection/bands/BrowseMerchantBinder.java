/*
 * Shows a single row that opens the storefront of the cart's merchant when tapped. load always
 * reports success and getRowCount is fixed at one, so the row appears whenever the band is added.
 * A click sends an analytics event, then starts the storefront activity with the cart's
 * merchant_id.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.MainApplication;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public class BrowseMerchantBinder extends BaseBand
{

    private static String TAG = BrowseMerchantBinder.class.getSimpleName();

    /**
     * cart is not final and is read only when the row is clicked, so the merchant id comes from
     * whatever cart is held at that moment.
     */
    final Activity activity;
    CartBackend cart;



    public static final class BrowseMerchantHolder extends RecyclerView.ViewHolder
    {
        public final View browseMerchantView;

        public BrowseMerchantHolder(View view)
        {
            super(view);
            browseMerchantView = view.findViewById(R.id.browse_more_from_this_merchant);
        }
    }


    @Override public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browse_more_from_this_merchant_binder, parent, false);
        return new BrowseMerchantHolder(view);
    }


    @Override public final void bindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        BrowseMerchantHolder browseMerchantHolder = (BrowseMerchantHolder)holder;
        // The listener is set on every bind because view holders are reused; each bind replaces
        // any earlier listener on the same view.
        browseMerchantHolder.browseMerchantView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View v)
            {

                MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.CART_BUTTON_BROWSER_MERCHANT.code);
                Intent intent = new Intent();
                // The activity is named by a class-name string within the app's own package, so
                // this module needs no compile-time reference to it; a renamed class would fail
                // only when startActivity runs.
                intent.setClassName(MainApplication.getAppContext().getPackageName(), "com.android.soltator.activities.StorefrontActivity");
                intent.putExtra("merchant_id", cart.merchant_id);
                activity.startActivity(intent);
            }
        });
    }


    public BrowseMerchantBinder(DataBindAdapter adapter, Activity activity, CartBackend cart)
    {
        super(adapter);
        this.activity = activity;
        this.cart = cart;
    }


    @Override public final void load(BandCallback callback)
    {
        callback.onLoaded();
    }


    @Override public final int getRowCount()
    {
        return 1;
    }

}
