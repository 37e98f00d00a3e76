/*
 * Builds one list of buying options for a vintage from the merchants and carts given to the
 * constructor. The constructor keeps only merchants that have prices, splits them by status into
 * checkout and online lists, and indexes the user's non-empty carts by merchant id. Positions then
 * map onto checkoutMerchants first and onlineMerchants after them, so the row count is their
 * total. With no kept merchant the list has a single message row instead.
 */
package com.android.soltator.buyingoption;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivino.cart.TrackingScreen;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.restmanager.vivinomodels.CartBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soltator.web.app.R;

/**
 * The buying options of one vintage: first the merchants that sell it through the app's checkout
 * (status 3), then the online shops, or one message row when no merchant sells it to the user.
 */
public final class BuyingOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder. MESSAGE is
     * reached there through the default branch.
     */
    private static final int VC = 0;
    private static final int ONLINE = 1;
    private static final int MESSAGE = 2;

    private final FragmentActivity activity;
    private final Vintage vintage;
    private final List<MerchantWithCheckoutPrices> checkoutMerchants = new ArrayList<>();
    private final List<MerchantWithCheckoutPrices> onlineMerchants = new ArrayList<>();
    /**
     * Keeps every kept merchant of both lists in input order. Its size is the row count, and when
     * it is empty the message row is used.
     */
    private final List<MerchantWithCheckoutPrices> allMerchants = new ArrayList<>();
    /** (cart id, wine count) of the user's cart at each merchant, by merchant id. */
    private final Map<Long, Pair<Long, Integer>> cartsByMerchant = new HashMap<>();

    /**
     * Merchants without prices are left out; merchants and carts may be null.
     */
    public BuyingOptionsAdapter(FragmentActivity activity, Vintage vintage, List<MerchantWithCheckoutPrices> merchants, List<CartBackend> carts) {
        this.activity = activity;
        this.vintage = vintage;
        if (merchants != null) {
            for (MerchantWithCheckoutPrices item : merchants) {
                // An item with a null merchant, or with null or empty prices, is dropped from all
                // three lists and never gets a row.
                if (item.merchant != null && item.prices != null && !item.prices.isEmpty()) {
                    allMerchants.add(item);
                    // A null status counts as online; only a status of exactly 3 goes to the
                    // checkout list. The Integer is unboxed only after the null check.
                    Integer status = item.merchant.getStatus();
                    (status != null && status == 3 ? checkoutMerchants : onlineMerchants).add(item);
                }
            }
        }
        if (carts != null) {
            for (CartBackend cart : carts) {
                // Carts without items are not indexed, so their merchant's row gets a null pair. A
                // later cart with the same merchant id replaces an earlier one.
                if (cart.items != null && !cart.items.isEmpty()) {
                    cartsByMerchant.put(cart.merchant_id, Pair.create(cart.id, cart.items.size()));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (allMerchants.isEmpty()) {
            return MESSAGE;
        }
        // Example: 2 checkout and 3 online merchants make positions 0 and 1 VC rows and positions
        // 2 to 4 ONLINE rows.
        return position < checkoutMerchants.size() ? VC : ONLINE;
    }

    @Override
    public int getItemCount() {
        // Returns 1 for the message row when no merchant was kept.
        return allMerchants.isEmpty() ? 1 : allMerchants.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VC:
                return new BuyingOptionVcViewHolder(parent);
            case ONLINE:
                return new BuyingOptionOnlineViewHolder(parent);
            default:
                return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.buying_option_message_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BuyingOptionVcViewHolder) {
            // VC rows come first, so the position indexes checkoutMerchants directly.
            MerchantWithCheckoutPrices item = checkoutMerchants.get(position);
            ((BuyingOptionVcViewHolder) holder).bind(activity, item.merchant, new ArrayList<>(item.prices), vintage.getId(), vintage.getId(),
                    cartsByMerchant.get(item.merchant.getId()), TrackingScreen.UNKNOWN);
        } else if (holder instanceof BuyingOptionOnlineViewHolder) {
            // Online rows start after the checkout rows. With 2 checkout merchants, position 3
            // reads onlineMerchants index 1. The last argument is true only for the final online
            // row.
            int index = position - checkoutMerchants.size();
            ((BuyingOptionOnlineViewHolder) holder).bind(vintage, onlineMerchants.get(index), checkoutMerchants, allMerchants,
                    index == onlineMerchants.size() - 1);
        } else {
            MessageViewHolder row = (MessageViewHolder) holder;
            row.message.setText(R.string.vintage_no_buying_options);
            // Only the message text stays visible; the row's other views are hidden.
            row.userType.setVisibility(View.GONE);
            row.created.setVisibility(View.GONE);
            row.separator.setVisibility(View.GONE);
        }
    }
}
