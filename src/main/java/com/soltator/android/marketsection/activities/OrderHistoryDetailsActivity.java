/*
 * Shows one purchase order whose id arrives in the intent extra. The order is fetched from the
 * server, its vintages are stored, the summary is bound through OrderHistoryHelper.bindOrderView
 * and its items are listed through PurchaseAdapter. The details container stays hidden while the
 * progress view is up and is shown only after binding. showPurchaseOrder rebinds an updated order
 * and returns it to the caller as the activity result. An unsuccessful response or a failed call
 * closes the screen.
 */
package com.soltator.android.marketsection.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.vivino.dialogfragments.NotificationDialogFragment;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.AnimationUtils;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.adapters.PurchaseAdapter;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;

public class OrderHistoryDetailsActivity extends OrderHistoryParent
{
    private static final String TAG = OrderHistoryDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key for the purchase order id that onCreate reads.
     */
    public static String EXTRA_PURCHASE_ID = "purchase_id";
    private ActionBar actionBar;
    private String purchaseId;
    private View detailsContainer;
    private RecyclerView itemsRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        purchaseId = getIntent().getStringExtra(EXTRA_PURCHASE_ID);
        new StringBuilder("purchaseId: ").append(purchaseId);
        // supportFinishAfterTransition only starts closing the activity; the rest of onCreate,
        // including refresh, still runs with a null id.
        if (purchaseId == null)
        {
            supportFinishAfterTransition();
        }

        detailsContainer = findViewById(R.id.order_history_details_container);
        itemsRecyclerView = (RecyclerView) findViewById(R.id.order_history_items_recycler_view);
        // Nested scrolling lets the item list scroll together with the surrounding layout.
        itemsRecyclerView.setNestedScrollingEnabled(true);

        actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.order_history_details));
        }

        ViewUtils.setActionBarTypeface(this);
        refresh();
    }

    @Override
    protected final int getLayoutId()
    {
        return R.layout.activity_order_history_details;
    }

    @Override
    protected final void refresh()
    {
        if (MainApplication.isNetworkAvailable())
        {
            // INVISIBLE rather than GONE keeps the container's space in the layout while the
            // progress view is shown.
            detailsContainer.setVisibility(View.INVISIBLE);
            AnimationUtils.showView(progressContainer);
            ApiClient.getInstance().soltatorGoApi.getPurchaseOrder(purchaseId).enqueue(new Callback<PurchaseOrder>()
            {
                @Override
                public void onResponse(Call<PurchaseOrder> call, Response<PurchaseOrder> response)
                {
                    if (response.raw().isSuccessful())
                    {
                        PurchaseOrder purchaseOrder = response.body();
                        // The item count is sent under "Number of orders", and 0 is sent when the
                        // order or its items are null.
                        MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.ORDER_HISTORY_ORDERS_SHOW.code,
                                new Serializable[]{"Screen", "Order Page", "Order id", purchaseOrder.id,
                                        "Number of orders",
                                        purchaseOrder != null && purchaseOrder.items != null ? purchaseOrder.items.size() : 0});
                        // Vintages in the order are stored before the order is bound to the views.
                        OrderHistoryHelper.saveVintagesFromOrder(purchaseOrder);
                        if (actionBar != null)
                        {
                            // The title is swapped for one built from the order_id string and
                            // purchaseId, and the action bar typeface is applied again after the
                            // change.
                            actionBar.setTitle(getString(R.string.order_id, purchaseId));
                            ViewUtils.setActionBarTypeface(OrderHistoryDetailsActivity.this);
                        }
                        showOrderDetails(purchaseOrder);

                        // A new adapter is built on each successful load from the order's items,
                        // status, shipping and delivery times, addresses, merchant, currency and
                        // the purchase id.
                        PurchaseAdapter adapter = new PurchaseAdapter(OrderHistoryDetailsActivity.this, purchaseOrder.items, purchaseOrder.status, purchaseOrder.shipped_at, purchaseOrder.delivered_at, purchaseOrder.shipping, purchaseOrder.billing, purchaseOrder.merchant, purchaseOrder.currency_code, purchaseId);
                        itemsRecyclerView.setAdapter(adapter);

                        // The content is revealed only after the summary and the adapter are in
                        // place, so a half-bound order is never shown.
                        AnimationUtils.hideView(progressContainer);
                        detailsContainer.setVisibility(View.VISIBLE);
                    } else
                    {
                        supportFinishAfterTransition();
                    }
                }

                @Override
                public void onFailure(Call<PurchaseOrder> call, Throwable error)
                {
                    supportFinishAfterTransition();
                }
            });
        }
    }

    private void showOrderDetails(PurchaseOrder purchaseOrder)
    {
        // Binds the summary into the view found at R.id.app_bar and passes the fragment manager
        // along for use in that binding.
        OrderHistoryHelper.bindOrderView(this, purchaseOrder, true, findViewById(R.id.app_bar), getSupportFragmentManager());
    }

    @Override
    protected final void showPurchaseOrder(PurchaseOrder purchaseOrder)
    {
        showOrderDetails(purchaseOrder);
        Intent i = new Intent();
        // The updated order goes back as a Parcelable extra under "updated_purchase_order" with
        // RESULT_OK, which the starting activity receives through onActivityResult when this one
        // finishes.
        i.putExtra("updated_purchase_order", (Parcelable) purchaseOrder);
        setResult(Activity.RESULT_OK, i);
    }

    @Override
    protected final void openCart(String reason)
    {
        // The reason argument is not shown; the dialog uses fixed title and message strings and
        // the "ReorderFail" tag.
        AnimationUtils.hideView(progressContainer);
        NotificationDialogFragment
                .newInstance(getString(R.string.order_history_reorder_failed_title), getString(R.string.order_history_reorder_failed_message_details), 0)
                .show(getSupportFragmentManager(), "ReorderFail");
    }
}
