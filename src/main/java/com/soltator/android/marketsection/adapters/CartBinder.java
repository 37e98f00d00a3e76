/*
 * Binds one row for each purchased item in an order's detail list: the image, wine and winery
 * names, bottle count, bottle volume and total price, plus a buy-again button when price data
 * allows it. PurchaseAdapter builds this binder and may later set priceAvailability and call
 * notifyBinderDataSetChanged, so bindViewHolder reads that map each time a row is bound. Each bind
 * first resets every view of the recycled holder and then fills in only what the item provides.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.CartAdapter.CartViewHolder;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Volume;
import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.restmanager.vivinomodels.WineBackend;
import com.android.vivino.restmanager.vivinomodels.WineryBackend;
import com.android.vivino.views.TextUtils;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.orders.OrderHistoryHelper;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder;

import java.io.Serializable;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public final class CartBinder extends DataBinder {
    /**
     * Maps vintage id to price data; it stays null until PurchaseAdapter's background fetch
     * assigns it, and it is read on every bind.
     */
    Map<Long, PriceAvailabilityBackend> priceAvailability;
    final Activity activity;
    private final Currency currency;
    private final List<PurchaseItem> items;
    final MerchantBackend merchant;
    final String orderId;

    @Override
    public final int getItemCount() {
        // One row per purchase item; the constructor keeps the caller's list reference, so later
        // edits to it change the rows after a notify.
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return new CartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_binder, parent, false));
    }

    @Override
    public final void bindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CartViewHolder cartViewHolder = (CartViewHolder) holder;
        // Cancelling any pending load first stops an earlier item's image from landing in this
        // recycled holder.
        Picasso.with(this.activity).cancelRequest(cartViewHolder.image);
        cartViewHolder.image.setImageResource(R.drawable.thumbnail_placeholder);
        cartViewHolder.wineryLabel.setVisibility(View.GONE);
        cartViewHolder.wineLabel.setVisibility(View.GONE);
        cartViewHolder.wineryName.setText("");
        cartViewHolder.wineName.setText("");
        cartViewHolder.quantity.setVisibility(View.VISIBLE);
        cartViewHolder.quantityLabel.setVisibility(View.VISIBLE);
        cartViewHolder.quantity.setText("");
        cartViewHolder.volumeName.setText("");
        cartViewHolder.priceLabel.setVisibility(View.GONE);
        cartViewHolder.totalLabel.setVisibility(View.GONE);
        cartViewHolder.retailPriceLabel.setVisibility(View.GONE);
        cartViewHolder.retailPrice.setVisibility(View.GONE);
        cartViewHolder.vcPrice.setVisibility(View.GONE);
        cartViewHolder.vcPriceLabel.setVisibility(View.GONE);
        cartViewHolder.buyAgainButton.setVisibility(View.GONE);
        cartViewHolder.totalPrice.setText("");
        final PurchaseItem item = this.items.get(position);
        // Only items with a vintage can be tapped; otherwise the listener is cleared so a recycled
        // row does not keep a previous item's action.
        if (item.vintage != null) {
            cartViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The merchant id is passed when a merchant is known, else null.
                    VintageNavigator.openVintageDetails(CartBinder.this.activity, Long.valueOf(item.vintage.getId()), cartViewHolder.image, ScreenSource.ORDER_HISTORY, CartBinder.this.merchant != null ? Long.valueOf(CartBinder.this.merchant.getId()) : null, null);
                };
            });
        } else {
            cartViewHolder.container.setOnClickListener(null);
        }
        Uri itemImage = OrderHistoryHelper.getItemImageUrl(item);
        // With no image URL, the placeholder set above stays.
        if (itemImage != null) {
            RequestCreator request = Picasso.with(this.activity).load(itemImage).placeholder(R.drawable.thumbnail_placeholder).error(R.drawable.thumbnail_placeholder);
            request.noFade();
            request.fit();
            request.centerCrop().transform(PriceDisplay.getTransformations()).into(cartViewHolder.image, null);
        }
        // The winery name is filled only when the wine has a winery, and the wine name whenever a
        // wine exists.
        if (!(item.vintage == null || item.vintage.wine == null)) {
            WineBackend wine = item.vintage.wine;
            WineryBackend winery = wine.winery;
            if (winery != null) {
                cartViewHolder.wineryName.setText(winery.getName());
            }
            cartViewHolder.wineName.setText(wine.getName());
        }
        cartViewHolder.quantity.setText(Integer.toString(OrderHistoryHelper.getBottleCount(item)));
        if (!(item.price_listing == null || item.price_listing.getPrice() == null)) {
            // The volume name comes from the local database, keyed by the listing's bottle type
            // id; with no match the field stays blank.
            Volume volume = SoltatorDbHelper.volumeDao.load(item.price_listing.getPrice().getBottle_type_id());
            if (volume != null) {
                cartViewHolder.volumeName.setText(volume.getName());
            }
        }
        // The total shows only when both a currency and an amount exist, and it is formatted in
        // the user's locale.
        if (!(this.currency == null || item.total_amount == null)) {
            cartViewHolder.totalPrice.setText(TextUtils.avgPriceFormatterWithZeroes(item.total_amount.doubleValue(), this.currency, MainApplication.userLocale));
        }
        // Buy-again shows only after price data has arrived and the item's vintage has a preferred
        // retail price above zero; e.g. 0.0 keeps the button GONE from the reset above, and no
        // listener is set in that case.
        if (this.priceAvailability != null && item.vintage != null && this.priceAvailability.get(item.vintage.getId()) != null && this.priceAvailability.get(item.vintage.getId()).retail_vc_prices_preferred > 0.0f) {
            // INVISIBLE rather than GONE keeps the price slot's space in the layout.
            cartViewHolder.vcPrice.setVisibility(View.INVISIBLE);
            cartViewHolder.buyAgainButton.setVisibility(View.VISIBLE);
            cartViewHolder.buyAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Logs the order and vintage ids before opening the buying options.
                    MainApplication.getApplicationInstance().trackEvent(AnalyticsEvents.Event2.ORDER_HISTORY_BUY_AGAIN.code, new Serializable[]{"Order id", CartBinder.this.orderId, "Vintage id", Long.valueOf(item.vintage.getId())});
                    VintageNavigator.openBuyingOptions(CartBinder.this.activity, Long.valueOf(item.vintage.getId()));
                }
            });
        }
    }

    public CartBinder(PurchaseAdapter adapter, Activity activity, List<PurchaseItem> items, MerchantBackend merchant, Currency currency, String orderId) {
        super(adapter);
        this.activity = activity;
        this.items = items;
        this.merchant = merchant;
        this.currency = currency;
        this.orderId = orderId;
    }
}
