package com.soltator.android.marketsection.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartNavigator;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.restmanager.vivinomodels.CartBackend;
import com.android.vivino.restmanager.vivinomodels.CartItemBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.views.TextUtils;
import com.android.vivino.views.WhitneyButton;
import com.android.vivino.views.WhitneyTextView;
import com.soltator.android.marketsection.R;

import java.util.List;

/**
 * Adapter for the shopping carts overview, with one row per CartBackend. Each row holds its own
 * RecyclerView listing that cart's items.
 */
public class CartsOverviewAdapter
        extends RecyclerView.Adapter<CartsOverviewAdapter.CartViewHolder> {

    private static final String TAG = CartsOverviewAdapter.class.getSimpleName();

    final Context context;

    /**
     * The items in the list.
     */
    public List<CartBackend> carts;

    /**
     * The list is kept as given, not copied, so later changes to it show up on the next bind or
     * count.
     */
    public CartsOverviewAdapter(Context context, List<CartBackend> carts) {
        this.context = context;
        this.carts = carts;
    }

    @Override
    public final CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(
                        R.layout.shopping_carts_overview_item,
                        parent,
                        /* attachToRoot = */
                        false);
        return new CartViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(CartViewHolder holder, int position) {
        // Reset the view before drawing it up, in case it was recycled.
        Picasso.with(context).cancelRequest(holder.merchantLogo);
        holder.merchantLogo.setImageResource(R.drawable.thumbnail_placeholder_square);
        // Every view the code below changes only conditionally is reset to its default first.
        // Otherwise a recycled row would keep the previous cart's hidden subtotal, visible 'shop
        // more' button or unavailable message.
        holder.subtotalLabel.setVisibility(View.VISIBLE);
        holder.subtotalAmount.setVisibility(View.VISIBLE);
        holder.shopMoreButton.setVisibility(View.GONE);
        holder.unavailableText.setVisibility(View.GONE);

        // We also need to reset the text beforehand.
        holder.merchantName.setText("");
        holder.bottlesText.setText("");
        holder.subtotalAmount.setText("");
        holder.unavailableText.setText("");

        // Position must lie within carts, as counted by getItemCount.
        final CartBackend cart = carts.get(position);

        if (cart.merchant != null) {
            final MerchantBackend merchant = cart.merchant;

            if (merchant.image != null && merchant.image.variations != null && merchant.image.variations.medium_square != null) {
                // Load the merchant's logo image.
                RequestCreator rc = Picasso.with(context)
                        .load(merchant.image.variations.medium_square)
                        .placeholder(R.drawable.thumbnail_placeholder_square)
                        .error(R.drawable.thumbnail_placeholder_square);
                rc.noFade();
                rc.centerCrop();

                // With no merchant image the logo keeps the placeholder set during the reset
                // above.
                rc.fit().transform(PriceDisplay.getTransformations()).into(holder.merchantLogo, null);
            }
            // With a null merchant the name stays empty and 'shop more' stays hidden.
            holder.merchantName.setText(cart.merchant.getName());

            // Hidden merchants and unavailable carts keep the button GONE from the reset. A
            // listener left over from a recycled row is never reachable while the button is
            // hidden.
            if (!cart.merchant.hidden && !CartNavigator.isUnavailable(cart)) {
                // Show the 'shop more' button when the user may add more wines
                // to that cart.
                holder.shopMoreButton.setVisibility(View.VISIBLE);
                holder.shopMoreButton.setOnClickListener(new ShopMoreClickListener(this, cart));
            }
        }

        // Format the 'bottles' text for this cart.
        holder.bottlesText.setText(context.getResources().getQuantityString(
                R.plurals.shopping_carts_overview_bottles_plural,
                cart.total_bottle_count,
                cart.total_bottle_count
        ));

        // Add a list of the wines in the cart to the RecyclerView.
        CartItemsAdapter ca = new CartItemsAdapter(context, cart.items);
        // Nested scrolling is off so that the outer list handles scrolling.
        holder.itemsRecyclerView.setNestedScrollingEnabled(false);
        // A new CartItemsAdapter is built on every bind, so the inner list always shows this
        // cart's items.
        holder.itemsRecyclerView.setAdapter(ca);

        // Add the pre-formatted subtotal amount.
        holder.subtotalAmount.setText(TextUtils.avgPriceFormatterWithZeroes(
                cart.subtotal_amount, cart.currency, MainApplication.userLocale));

        holder.goToCartButton.setOnClickListener(new GoToCartClickListener(this, cart));

        // If any of the items in the cart is invalid, we'll display an
        // 'unavailable' message.
        boolean anyUnavailable = false, allUnavailable = true;
        // An empty item list leaves anyUnavailable false, so no message is shown and the subtotal
        // stays visible.
        for (CartItemBackend item : cart.items) {
            if (!item.valid) {
                // One invalid item is enough to show the message.
                anyUnavailable = true;
            } else {
                // A valid item means not all of them are unavailable.
                allUnavailable = false;
            }
            // Once both an invalid and a valid item have been seen, no later item can change
            // either flag.
            if (anyUnavailable && allUnavailable == false) {
                // We can now short circuit the loop.
                break;
            }
        }
        // For example, items [valid, invalid] give the 'some unavailable' message with the
        // subtotal shown. Items [invalid, invalid] give the 'all unavailable' message and hide the
        // subtotal.
        if (anyUnavailable) {
            holder.unavailableText.setVisibility(View.VISIBLE);
            if (allUnavailable) {
                // Hide the subtotal, since none of the items are available.
                holder.subtotalLabel.setVisibility(View.GONE);
                holder.subtotalAmount.setVisibility(View.GONE);
                holder.unavailableText.setText(R.string.shopping_carts_overview_all_wine_unavailable);
            } else {
                // Not all items in this cart are unavailable.
                // Display a different message.
                holder.unavailableText.setText(R.string.shopping_carts_overview_some_wine_unavailable);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // One row per cart, so the list must not be null.
        return carts.size();
    }

    /**
     * Describes a holder of views for a shopping cart in a RecyclerView, i.e.
     * views for information about the merchant, buttons for interacting etc.
     */
    public final class CartViewHolder
            extends RecyclerView.ViewHolder {
        /**
         * An ImageView with a thumbnail of the logo image for the merchant.
         */
        private ImageView merchantLogo;

        /**
         * A WhitneyTextView showing the name of the merchant.
         */
        private WhitneyTextView merchantName;

        /**
         * A WhitneyTextView showing the number of bottles in this cart.
         */
        private WhitneyTextView bottlesText;

        /**
         * A RecyclerView listing the items in the cart.
         */
        private RecyclerView itemsRecyclerView;

        /**
         * A WhitneyTextView with the subtotal label.
         */
        private WhitneyTextView subtotalLabel;

        /**
         * A WhitneyTextView with the formatted subtotal amount.
         */
        private WhitneyTextView subtotalAmount;

        /**
         * A button that opens the merchant's storefront, to add more
         * wines to the cart.
         */
        private WhitneyButton shopMoreButton;

        /**
         * A button that opens the cart in the shopping cart screen.
         */
        private WhitneyButton goToCartButton;

        /**
         * A WhitneyTextView that is displayed if the CartBackend contains some item
         * that is marked unavailable. If all items are marked as unavailable, the
         * subtotalLabel and subtotalAmount views are hidden.
         */
        private WhitneyTextView unavailableText;

        /**
         * Retrieves all relevant views for a cart in the shopping carts overview.
         *
         * @param itemView the top view for which the relevant views are extracted.
         */
        public CartViewHolder(final View itemView) {
            // Views are looked up once per holder and then reused on every bind.
            super(itemView);

            // Bind all relevant views for this cart.

            this.merchantLogo = (ImageView) itemView.findViewById(R.id.merchant_logo);

            this.merchantName =
                    (WhitneyTextView) itemView.findViewById(R.id.merchant_name_text_view);

            this.bottlesText = (WhitneyTextView) itemView.findViewById(R.id.bottles_text_view);

            this.itemsRecyclerView =
                    (RecyclerView) itemView.findViewById(R.id.carts_item_recycler_view);

            this.subtotalLabel =
                    (WhitneyTextView) itemView.findViewById(R.id.subtotal_text_view);

            this.subtotalAmount =
                    (WhitneyTextView) itemView.findViewById(R.id.subtotal_amount_text_view);

            this.shopMoreButton =
                    (WhitneyButton) itemView.findViewById(R.id.shop_more_button);

            this.goToCartButton =
                    (WhitneyButton) itemView.findViewById(R.id.go_to_cart_button);

            this.unavailableText =
                    (WhitneyTextView) itemView.findViewById(R.id.unavailable_text_view);
        }
    }
}
