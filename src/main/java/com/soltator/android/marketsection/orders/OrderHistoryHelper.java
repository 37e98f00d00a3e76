package com.soltator.android.marketsection.orders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.jsonModels.PurchaseOrder;
import com.android.vivino.jsonModels.Status;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.activities.OrderHistoryDetailsActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the order history screens share: storing the ordered vintages, the order's date and
 * state, its item pictures and bottle counts, and opening an order's details.
 */
public final class OrderHistoryHelper {

    /**
     * An order not shipped this long after it was placed counts as stuck in shipping.
     */
    private static final long STUCK_AFTER_MS = TimeUnit.DAYS.toMillis(7);

    private OrderHistoryHelper() {
    }

    /**
     * Stores the vintages of all the orders' items, so the vintage pages can open them.
     */
    public static void saveVintagesFromOrders(List<PurchaseOrder> orders) {
        List<VintageBackend> vintages = new ArrayList<>();
        for (PurchaseOrder order : orders) {
            addVintages(order, vintages);
        }
        if (!vintages.isEmpty()) {
            VintageHelper.saveVintages(vintages);
        }
    }

    public static void saveVintagesFromOrder(PurchaseOrder order) {
        List<VintageBackend> vintages = new ArrayList<>();
        addVintages(order, vintages);
        if (!vintages.isEmpty()) {
            VintageHelper.saveVintages(vintages);
        }
    }

    private static void addVintages(PurchaseOrder order, List<VintageBackend> vintages) {
        if (order != null && order.items != null) {
            for (PurchaseItem item : order.items) {
                if (item.vintage != null) {
                    vintages.add(item.vintage);
                }
            }
        }
    }

    /**
     * Shows when the order was placed and its state in the order's row or header; the header of
     * the details screen also shows the total.
     */
    public static void bindOrderView(Activity activity, PurchaseOrder order, boolean details, View view, FragmentManager fragmentManager) {
        TextView date = (TextView) view.findViewById(R.id.order_history_date_text_view);
        if (date != null && order.created_at != null) {
            date.setText(activity.getString(R.string.checkout_ordered_on, DateFormat.getDateInstance(DateFormat.MEDIUM, MainApplication.userLocale).format(order.created_at)));
        }
        TextView statusText = (TextView) view.findViewById(R.id.order_status_text_view);
        ImageView statusImage = (ImageView) view.findViewById(R.id.order_status_image);
        if (statusText != null && order.status != null) {
            statusText.setText(statusName(order.status));
        }
        if (statusImage != null) {
            statusImage.setImageResource(order.status == Status.canceled ? R.drawable.red_border : R.drawable.green_border);
        }
        TextView total = (TextView) view.findViewById(R.id.total_amount_text_view);
        if (details && total != null && order.items_total_sum != null && order.currency_code != null) {
            total.setText(TextUtils.avgPriceFormatterWithZeroes(order.items_total_sum.doubleValue(), order.currency_code, MainApplication.userLocale));
        }
    }

    private static int statusName(Status status) {
        switch (status) {
            case pending:
                return R.string.checkout_order_status_pending;
            case shipped:
                return R.string.checkout_order_status_shipped;
            case delivered:
                return R.string.checkout_order_status_delivered;
            case canceled:
                return R.string.checkout_order_status_canceled;
            default:
                return R.string.checkout_order_status_confirmed;
        }
    }

    /**
     * Opens the details of the order with this id.
     */
    public static void openOrderDetails(Fragment fragment, String orderId) {
        Intent intent = new Intent(fragment.getContext(), OrderHistoryDetailsActivity.class);
        intent.putExtra(OrderHistoryDetailsActivity.EXTRA_PURCHASE_ID, orderId);
        fragment.startActivity(intent);
    }

    /** The image of the item's vintage as the server sent it, or null when it sent none. */
    public static Uri getItemImageUrl(PurchaseItem item) {
        if (item.vintage == null || item.vintage.image == null || item.vintage.image.variations == null) {
            return null;
        }
        return item.vintage.image.variations.medium;
    }

    /**
     * Bottles of the item: its units times the bottles in one unit, e.g. 2 cases of 6 give 12.
     */
    public static int getBottleCount(PurchaseItem item) {
        int units = item.unit_count != null ? item.unit_count : 0;
        int perUnit = item.price_listing != null && item.price_listing.getPrice() != null && item.price_listing.getPrice().getBottle_quantity() > 0 ? item.price_listing.getPrice().getBottle_quantity() : 1;
        return units * perUnit;
    }

    /**
     * A pending or confirmed order placed more than a week before and not yet shipped.
     */
    public static boolean isStuckInShipping(Status status, Date orderedDate, Date shippedDate) {
        return (status == Status.pending || status == Status.confirmed) && shippedDate == null && orderedDate != null
                && System.currentTimeMillis() - orderedDate.getTime() > STUCK_AFTER_MS;
    }
}
