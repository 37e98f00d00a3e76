/*
 * Loads the current user's purchase orders and shows them in a fragment, or an empty-state
 * fragment when there are none. The layout comes from getLayoutId and the progress container is
 * shown while the request runs. An unsuccessful response or a failed call closes the screen.
 * showPurchaseOrder hands an order to the overview fragment, and openCart shows a reorder-failed
 * dialog with the given message.
 */
package com.soltator.android.marketsection.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.AnimationUtils;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.OrderHistoryEmptyFragment;
import com.soltator.android.marketsection.OrderHistoryOverviewFragment;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.dialogfragments.OrderHistoryReorderFailedDialogFragment;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderHistoryActivity extends OrderHistoryParent
{
    private static final String TAG = OrderHistoryActivity.class.getSimpleName();
    /**
     * Whichever fragment refresh last placed; showPurchaseOrder casts it to
     * OrderHistoryOverviewFragment, so that call needs a non-empty order list to have been loaded.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getDelegate().getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.order_history));
        }
        ViewUtils.setActionBarTypeface(this);
        refresh();
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.activity_order_history;
    }

    @Override
    protected final void refresh()
    {
        // Without a network connection nothing is requested and no progress view is shown.
        if (MainApplication.isNetworkAvailable())
        {
            AnimationUtils.showView(progressContainer);
            // Asks for offset 0 and count 20, so only the first 20 orders are loaded.
            ApiClient.getInstance().soltatorGoApi.getPurchaseOrders(MainApplication.getUserId(), 0, 20).enqueue(new Callback<ArrayList<PurchaseOrder>>()
            {
                @Override
                public void onResponse(Call<ArrayList<PurchaseOrder>> call, Response<ArrayList<PurchaseOrder>> response)
                {
                    // Responses that arrive while the activity is finishing are dropped, so no
                    // fragment is placed on a screen that is closing.
                    if (!isFinishing())
                    {
                        AnimationUtils.hideView(progressContainer);
                        if (response.raw().isSuccessful())
                        {
                            ArrayList<PurchaseOrder> purchaseOrders = response.body();

                            // The order count is reported as 0 when the body is null.
                            MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.ORDER_HISTORY_ORDERS_SHOW.code,
                                    new Serializable[]{
                                            "Screen", "Orders Overview",
                                            "Number of orders", purchaseOrders != null ? purchaseOrders.size() : 0});
                            if (purchaseOrders != null && !purchaseOrders.isEmpty())
                            {
                                // Vintages from all orders are stored before the overview fragment
                                // is created with the same list.
                                OrderHistoryHelper.saveVintagesFromOrders(purchaseOrders);
                                currentFragment = OrderHistoryOverviewFragment.newInstance(purchaseOrders);
                            } else
                            {
                                currentFragment = new OrderHistoryEmptyFragment();
                            }

                            // commitAllowingStateLoss lets the swap go through even if the
                            // response arrives after the activity state has been saved.
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
                        } else
                        {
                            supportFinishAfterTransition();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<PurchaseOrder>> call, Throwable t)
                {
                    // Any network failure closes the screen; unlike onResponse there is no
                    // isFinishing check here.
                    supportFinishAfterTransition();
                }
            });
        }
    }

    @Override
    protected final void showPurchaseOrder(PurchaseOrder purchaseOrder)
    {
        ((OrderHistoryOverviewFragment) currentFragment).showPurchaseOrder(purchaseOrder);
    }

    @Override
    protected final void openCart(final String message)
    {
        // Hides the progress container first so the dialog is not shown over a spinner.
        AnimationUtils.hideView(progressContainer);
        final OrderHistoryReorderFailedDialogFragment reorderFailedDialogFragment = OrderHistoryReorderFailedDialogFragment.newInstance(message);

        reorderFailedDialogFragment.show(getSupportFragmentManager(), OrderHistoryActivity.class.getSimpleName());
    }
}
