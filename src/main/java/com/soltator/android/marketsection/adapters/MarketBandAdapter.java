/*
 * Adds market pricing to the wine cards bound by BandVintageAdapter. After the base bind, bindWine
 * resets the name and price views and then picks one price source: a checkout price cached for the
 * vintage id, else the vintage's PriceAvailability, else none. bindPrices then shows one of three
 * layouts: a discount ribbon with the struck-through former price and the current price, a single
 * price, or only the "discount expired" label. The showLabel flag gates that label.
 */
package com.soltator.android.marketsection.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.vivino.MainApplication;
import com.android.soltator.activities.SimilarWineViewHolder;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.views.TextUtils;
import com.soltator.android.analytics.AnalyticsEvents;

import java.util.Currency;

public class MarketBandAdapter extends BandVintageAdapter
{
    private static final String   TAG21 = MarketBandAdapter.class.getSimpleName();
    /**
     * When false, bindNoPrice does nothing, so the expired label stays hidden as reset in
     * bindWine.
     */
    public boolean                showLabel = true;

    /**
     * Market default: a null band type, the market action band tracking code and the MARKET screen
     * source.
     */
    public MarketBandAdapter(Activity activity, FragmentManager fragmentManager)
    {
        super(activity, null, AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, ScreenSource.MARKET, fragmentManager);
    }

    public MarketBandAdapter(Activity activity, FragmentManager fragmentManager, String bandType, int trackingId, ScreenSource bandKind)
    {
        super(activity, bandType, trackingId, bandKind, fragmentManager);
    }

    @Override
    public final void bindWine(SimilarWineViewHolder holder, int position)
    {
        // The base bind runs first, so the resets below override whatever it set on these views.
        super.bindWine(holder, position);

        Vintage vintage = getVintage(position);
        if (vintage != null)
        {
            PriceAvailability availability = vintage.getPriceAvailability();

            // Fixing the name at exactly two lines gives every card the same height whatever the
            // name length.
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setMaxLines(2);
            holder.name.setMinLines(2);
            holder.discountRibbon.setVisibility(View.GONE);
            holder.nameSpannable.setVisibility(View.GONE);
            holder.beforePrice.setVisibility(View.GONE);
            holder.discountExpired.setVisibility(View.GONE);

            // A cached checkout price for this vintage id takes priority over the vintage's own
            // availability data.
            if (checkoutPrices.indexOfKey(vintage.getId()) >= 0)
            {
                CheckoutPrice checkoutPrice = checkoutPrices.get(vintage.getId());
                this.bindPrices(holder, checkoutPrice.amount, checkoutPrice.discount_from_price, checkoutPrice.currency);
            }
            else if (availability != null && availability.getCurrency() != null)
            {
                // Without a former price the preferred retail price is shown; with one, the
                // minimum price is compared against it.
                if (availability.getRetail_vc_prices_discounted_from_price() == 0.0F)
                {
                    this.bindPrices(holder, availability.getRetail_vc_prices_preferred(), availability.getRetail_vc_prices_discounted_from_price(), availability.getCurrency());
                }
                else
                {
                    this.bindPrices(holder, availability.getRetail_vc_prices_minimum(), availability.getRetail_vc_prices_discounted_from_price(), availability.getCurrency());
                }
            }
            else
            {
                bindNoPrice(holder);
            }
        }
    }

    private void bindPrices(SimilarWineViewHolder holder, float amount, Float discountFromPrice, Currency currency)
    {
        new StringBuilder("beforePrice: ").append(discountFromPrice);

        // A null or non-positive former price means there is no discount to show.
        if (discountFromPrice != null && discountFromPrice > 0)
        {
            // For example, a former price of 20.00 and an amount of 15.00 give (20 - 15) / 20 *
            // 100 = 25, shown as "25%"; a discount of 5% or less shows only the label.
            int percAmount = Math.round((discountFromPrice - amount) / discountFromPrice * 100);
            holder.buyButtonContainer.setVisibility(View.VISIBLE);
            if (percAmount > 5)
            {
                holder.discountExpired.setVisibility(View.GONE);
                holder.discountRibbon.setVisibility(View.VISIBLE);
                holder.discountRibbon.setText(percAmount + "%");
                showSinglePrice(holder.buyButtonContainer, amount, currency);
                holder.beforePrice.setVisibility(View.VISIBLE);
                holder.beforePrice.setPaintFlags(holder.beforePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.beforePrice.setText(TextUtils.avgPriceFormatter(discountFromPrice, currency, MainApplication.userLocale));
            }
            else
            {
                bindNoPrice(holder);
            }
        }
        else
        {
            bindNoPrice(holder);

            // When there is no discount, a zero or negative amount leaves the buy container as the
            // base bind left it.
            if (amount > 0)
            {
                holder.buyButtonContainer.setVisibility(View.VISIBLE);
                showSinglePrice(holder.buyButtonContainer, amount, currency);
            }
        }
    }

    /**
     * Only ever makes the label visible; hiding it relies on the reset in bindWine.
     */
    private void bindNoPrice(SimilarWineViewHolder holder)
    {
        if (showLabel)
        {
            holder.discountExpired.setVisibility(View.VISIBLE);
        }
    }
}
