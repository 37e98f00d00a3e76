/*
 * Lists past orders as cards, with an optional loading row at the end. getItemCount and
 * getItemViewType together make the last position the loading row whenever hasLoadingRow is set,
 * and onCreateViewHolder inflates a different layout for it. Each order card resets its views,
 * loads the merchant logo, nests a non-scrolling item list with its own adapter, and passes the
 * card to OrderHistoryHelper.bindOrderView. Callers that change hasLoadingRow or orders must
 * notify the adapter themselves, since neither field triggers a refresh.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.views.TextUtils;
import com.android.vivino.views.WhitneyButton;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.OrderHistoryOverviewFragment;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;

import java.io.Serializable;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter {
    private static final String tag = OrderHistoryAdapter.class.getSimpleName();
    private final Activity activity;
    final OrderHistoryOverviewFragment fragment;
    private final FragmentManager fragmentManager;
    /**
     * Public and set by callers; when true, one extra row is counted after the orders.
     */
    public boolean hasLoadingRow;
    /**
     * Held by reference, so outside edits to this list change what the adapter shows once it is
     * notified.
     */
    public final List<PurchaseOrder> orders;

    /**
     * The same holder class is created for the loading layout too, but its fields are only read
     * for order rows.
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder {
        private WhitneyButton actionButton;
        private WhitneyTextView dateText;
        private RecyclerView itemsRecycler;
        private LinearLayout itemsContainer;
        private LinearLayout detailsContainer;
        private WhitneyButton vcButton;
        private ImageView merchantLogo;
        private WhitneyTextView merchantNameText;
        private ImageView statusImage;
        private WhitneyTextView statusText;
        private WhitneyTextView totalAmountText;
        private WhitneyTextView orderNumberText;

        public OrderViewHolder(View view) {
            super(view);
            this.merchantLogo = (ImageView) view.findViewById(R.id.merchant_logo);
            this.statusImage = (ImageView) view.findViewById(R.id.order_status_image);
            this.dateText = (WhitneyTextView) view.findViewById(R.id.order_history_date_text_view);
            this.merchantNameText = (WhitneyTextView) view.findViewById(R.id.merchant_name_text_view);
            this.orderNumberText = (WhitneyTextView) view.findViewById(R.id.order_number_text_view);
            this.itemsRecycler = (RecyclerView) view.findViewById(R.id.order_history_item_recycler_view);
            this.totalAmountText = (WhitneyTextView) view.findViewById(R.id.total_amount_text_view);
            this.statusText = (WhitneyTextView) view.findViewById(R.id.order_status_text_view);
            this.actionButton = (WhitneyButton) view.findViewById(R.id.action_button);
            this.vcButton = (WhitneyButton) view.findViewById(R.id.vc_button);
            this.itemsContainer = (LinearLayout) view.findViewById(R.id.items_in_cart);
            this.detailsContainer = (LinearLayout) view.findViewById(R.id.show_order_details_container);
        }
    }

    public OrderHistoryAdapter(OrderHistoryOverviewFragment fragment, Activity activity, FragmentManager fragmentManager, List<PurchaseOrder> orders) {
        this.fragment = fragment;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.orders = orders;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the order card layout, and any other type gets the loading layout.
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.order_history_overview_item : R.layout.order_history_results_loading, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        // The loading row (view type 1) has nothing to bind
        if (getItemViewType(position) != 1) {
            // Holders are recycled, so the pending logo load is cancelled and every text and
            // button is cleared or hidden first; an order with missing fields then never shows a
            // previous order's values.
            Picasso.with(this.activity).cancelRequest(orderViewHolder.merchantLogo);
            orderViewHolder.merchantLogo.setImageResource(R.drawable.thumbnail_placeholder_square);
            orderViewHolder.actionButton.setVisibility(View.GONE);
            orderViewHolder.vcButton.setVisibility(View.GONE);
            orderViewHolder.dateText.setText("");
            orderViewHolder.merchantNameText.setText("");
            orderViewHolder.orderNumberText.setText("");
            orderViewHolder.statusText.setText("");
            orderViewHolder.totalAmountText.setText("");
            // Position is below orders.size() here, because the only extra position is the loading
            // row, which is skipped above.
            final PurchaseOrder order = this.orders.get(position);
            if (order.merchant != null) {
                MerchantBackend merchant = order.merchant;
                if (merchant.image != null && merchant.image.variations != null && merchant.image.variations.medium_square != null) {
                    RequestCreator request = Picasso.with(this.activity).load(merchant.image.variations.medium_square).placeholder(R.drawable.thumbnail_placeholder_square).error(R.drawable.thumbnail_placeholder_square);
                    request.noFade();
                    request.fit();
                    request.centerCrop().transform(PriceDisplay.getTransformations()).into(orderViewHolder.merchantLogo, null);
                }
                orderViewHolder.merchantNameText.setText(order.merchant.getName());
            }
            orderViewHolder.orderNumberText.setText(this.activity.getString(R.string.order_id, order.id));
            // A new items adapter is built on every bind; nested scrolling is off so the inner
            // list moves with the outer list instead of scrolling on its own.
            OrderItemsAdapter itemsAdapter = new OrderItemsAdapter(this.activity, order.items);
            orderViewHolder.itemsRecycler.setNestedScrollingEnabled(false);
            orderViewHolder.itemsRecycler.setAdapter(itemsAdapter);
            // items_total_sum is unboxed here, so it must be non-null; it is formatted in the
            // order's currency and the user's locale.
            orderViewHolder.totalAmountText.setText(TextUtils.avgPriceFormatterWithZeroes(order.items_total_sum.doubleValue(), order.currency_code, MainApplication.userLocale));
            orderViewHolder.detailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Logs which order was opened from the overview, then opens its details
                    // through the fragment.
                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.ORDER_HISTORY_ORDER_DETAILS.code, new Serializable[]{"Screen", "Orders Overview", "Order id", order.id});
                    OrderHistoryHelper.openOrderDetails(OrderHistoryAdapter.this.fragment, order.id);
                }
            });
            // Status, date and the buttons reset above are not set in this method; the whole card
            // view goes to OrderHistoryHelper.bindOrderView for the rest.
            OrderHistoryHelper.bindOrderView(this.activity, order, false, orderViewHolder.itemView, this.fragmentManager);
        }
    }

    @Override
    public final int getItemCount() {
        // Example: 10 orders with hasLoadingRow true give 11 rows, with the loading row at
        // position 10.
        return this.orders.size() + (this.hasLoadingRow ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the final position, and only while the flag is set, is the loading row; with the
        // flag off, every position is an order.
        if (position == getItemCount() - 1 && this.hasLoadingRow) {
            return 1;
        }
        return 0;
    }
}
