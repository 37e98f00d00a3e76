/*
 * Binds one online-shop row of the buying-options list and handles its tap. bind fills the price,
 * seller name and a visit-shop message from the merchant's first price, and on click calls
 * sendMerchantClick and then trackRetailerClick. sendMerchantClick normalizes the price link,
 * posts it on the default EventBus as a link click event and reports the price click to the API in
 * the background. trackRetailerClick gathers vintage, latest-review and merchant details into one
 * analytics event. Both helpers are public and static, so other rows can reuse them.
 */
package com.android.soltator.buyingoption;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jobqueue.events.LinkClickEvent;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.TextUtils;
import com.helpshift.R;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.checkout.CheckoutTracker;
import de.greenrobot.event.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.HashMap;
import java.util.List;

public final class BuyingOptionOnlineViewHolder extends RecyclerView.ViewHolder {

    /**
     * Field initializers run after the super constructor has set itemView, so each holder looks up
     * these views once, in its own inflated row.
     */
    public final View divider = this.itemView.findViewById(R.id.divider);
    public final TextView symbolLeft = (TextView)this.itemView.findViewById(soltator.web.app.R.id.symbol_left);
    public final TextView price = (TextView)this.itemView.findViewById(soltator.web.app.R.id.price);
    public final TextView symbolRight = (TextView)this.itemView.findViewById(soltator.web.app.R.id.symbol_right);
    public final TextView alternateVintage = (TextView)this.itemView.findViewById(soltator.web.app.R.id.alternate_vintage);
    public final TextView priceMessage = (TextView)this.itemView.findViewById(soltator.web.app.R.id.price_message);
    public final TextView soldBy = (TextView)this.itemView.findViewById(soltator.web.app.R.id.sold_by);

    public BuyingOptionOnlineViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(soltator.web.app.R.layout.buying_option_online_item, parent, false));

    }

    /**
     * Shows an online shop's first price for the vintage. A tap reports the click with the page's
     * checkout merchants and all its merchants (checkout and online); the page opens the link
     * that the click event carries. The last row has no divider.
     */
    public void bind(final Vintage vintage, final MerchantWithCheckoutPrices item, final List<MerchantWithCheckoutPrices> checkoutMerchants, final List<MerchantWithCheckoutPrices> allMerchants, boolean last) {
        // Expects item.prices to hold at least one entry; only the first is shown and sent on
        // click.
        final CheckoutPrice checkoutPrice = item.prices.get(0);
        PriceDisplay.bindCheckoutPrice(symbolLeft, price, symbolRight, checkoutPrice);
        soldBy.setText(item.merchant.getName());
        // Online rows never show the alternate-vintage label; it is reset on each bind because
        // holders are reused for other items.
        alternateVintage.setVisibility(View.GONE);
        priceMessage.setText(soltator.web.app.R.string.vintage_visit_shop);
        divider.setVisibility(last ? View.GONE : View.VISIBLE);
        // The listener captures this bind's arguments, so every rebind replaces it with one for
        // the new item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMerchantClick(checkoutPrice, item.merchant);
                trackRetailerClick(AnalyticsEvents.Event2.BUYING_OPTIONS_BUTTON_ONLINE_MERCHANT, vintage, item.merchant, checkoutPrice, false, checkoutMerchants, allMerchants);
            }
        });
    }

    public static void sendMerchantClick(CheckoutPrice price, MerchantBackend retailer) {
        // The rewrite below treats the link as a plain string and only checks whether "http" or
        // ":" appear anywhere in it, not at its start.
        String link = price.url;

        // Make sure the URL always starts with http:
        if (!link.contains("http")) {
            if (!link.contains(":")) {
                link = "http:" + link;
            } else
            {
                link = "http" + link;
            }
        }

        // Encodes spaces and restores HTML-escaped ampersands, so "a b&amp;c" becomes "a%20b&c".
        link = link.replace(" ", "%20").replace("&amp;", "&");

        // The event carries the merchant name twice, its id as text, the type "Merchant" and the
        // source screen name.
        LinkClickEvent itemClickEvent = new LinkClickEvent(link, retailer.getName(), "Merchant", retailer.getId() + "",
                retailer.getName(), "BuyingOptionActivity");
        EventBus.getDefault().post(itemClickEvent);

        // The call is queued asynchronously with an empty body map, and both callbacks ignore the
        // outcome, so a failed report neither blocks the tap nor shows anything.
        ApiClient.getInstance().soltatorGoApi.sendPriceClickEvent(price.id, new HashMap<>()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {}

            @Override
            public void onFailure(Call<Void> call, Throwable t) {}
        });
    }

    /**
     * Builds one analytics event from the vintage, the user's latest review of it, the clicked
     * merchant and price, and counts over both merchant lists, then posts a status-specific
     * notice, the event and an alert through CheckoutTracker. Missing winery, region, style,
     * statistics or price availability fall back to empty strings or zero.
     */
    public static void trackRetailerClick(AnalyticsEvents.Event2 event, Vintage vintage, MerchantBackend retailer, CheckoutPrice price, boolean isAlternate, List<MerchantWithCheckoutPrices> checkoutMerchantsWithPrices, List<MerchantWithCheckoutPrices> allMerchantsWithPrices) {

        String wine_name = vintage.getLocal_wine().getName();
        String winery_name = vintage.getLocal_wine().getLocal_winery() != null ? vintage.getLocal_wine().getLocal_winery().getName() : "";

        String vintage_name = vintage.getName();
        // Rating average and count stay 0 when the vintage has no local statistics.
        Float avgRatingFloat = 0f;

        Integer vintageRatingsCount = 0;
        if (vintage.getLocal_statistics() != null) {
            avgRatingFloat = vintage.getLocal_statistics().getRatings_average();
            vintageRatingsCount = vintage.getLocal_statistics().getRatings_count();
        }
        String vintageAvgPrice = "";
        String vintageCurrency = "";
        PriceAvailability priceAvailability = vintage.getPriceAvailability();

        // Both price strings stay empty unless price availability and its currency are present.
        if (priceAvailability != null && priceAvailability.getCurrency() != null) {
            // Median price.
            Float medianFloat = priceAvailability.getRetail_prices_median();

            // Format the median as the average price text.
            vintageAvgPrice = TextUtils.avgPriceFormatter(
                    medianFloat, priceAvailability.getCurrency(), MainApplication.userLocale);

            vintageCurrency = priceAvailability.getCurrency().getCurrencyCode();
        }

        String typeId = vintage.getLocal_wine().getType_id() + "";

        ReviewDao reviewDao = SoltatorDbHelper.reviewDao;
        // Picks the newest stored review for this vintage by creation time; unique() returns null
        // when there is none, which gives a user rating of 0.
        Review review = reviewDao.queryBuilder().where(ReviewDao.Properties.VintageId.eq(vintage.getId()), new WhereCondition[0]).orderDesc(ReviewDao.Properties.Created_at).limit(1).build().unique();
        Float userRatingFloat = review != null ? review.getRating() : 0f;

        String region = vintage.getLocal_wine().getLocal_region() != null ? vintage.getLocal_wine().getLocal_region().getName() : "";
        String country = VintageHelper.getCountryCode(vintage);

        String wineStyle = vintage.getLocal_wine().getWineStyle() != null ? vintage.getLocal_wine().getWineStyle().getName() : "";

        // Defaults sent when the retailer or price cannot be read: id 0, empty name, status 0,
        // price 0 and empty currency; with status 0 the notice below is the basic one.
        Long retailerId = 0l;
        String retailerName = "";
        int status = 0;

        int numberOfPreferredRetailers = 0;

        // This count comes from the checkout list, while the preferred count below comes from the
        // list of all merchants.
        int numberOfCheckoutRetailers = checkoutMerchantsWithPrices.size();

        // Counts status-2 merchants over every entry of the full list, online and checkout alike.
        for (MerchantWithCheckoutPrices merchantWithPrice : allMerchantsWithPrices) {
            int merchantStatus = merchantWithPrice.merchant.getStatus();
            // Status 2 marks a preferred merchant.
            if (merchantStatus == 2) {
                numberOfPreferredRetailers++;
            }
        }

        // Any exception ends the block early, so a null retailer keeps all three defaults, while a
        // failure after the id is read keeps that id with an empty name.
        try {
            retailerId = retailer.getId();
            retailerName = retailer.getName();
            status = retailer.getStatus();
        } catch (Exception e) {
            // possible NPE
        }

        double retailerPrice = 0;
        String retailerPriceCurrency = "";
        try {
            retailerPrice = price.amount;
            retailerPriceCurrency = price.currency.getCurrencyCode();
        } catch (Exception e) {
            //possible NPE
        }

        // Status picks the notice: 0 basic, 2 preferred (the only call with a second argument), 3
        // easy checkout, anything else the generic one.
        switch (status) {
            case 0:
                CheckoutTracker.postNotice("clicked retailer - basic");
                break;

            case 2:
                CheckoutTracker.postNotice("clicked retailer - preferred", "");
                break;

            case 3:
                CheckoutTracker.postNotice("clicked retailer - easy checkout");
                break;

            default:
                CheckoutTracker.postNotice("clicked retailer");
                break;
        }

        // Arguments alternate key, then value; the winery name is sent under both "winery_name"
        // and "winery".
        CheckoutTracker.trackEvent(event,
                "wine_name", wine_name,
                "winery_name", winery_name,
                "vintage_name", vintage_name,
                "avg_rate", avgRatingFloat,
                "avg_price", vintageAvgPrice,
                "currency", vintageCurrency,
                "total_rating", vintageRatingsCount,
                "type", typeId,
                "user_rate", userRatingFloat,
                "winery", winery_name,
                "region", region,
                "country", country,
                "winestyle", wineStyle,
                "retailer_id", retailerId,
                "retailer_name", retailerName,
                "retailer_price", retailerPrice,
                "retailer_price_currency", retailerPriceCurrency,
                "Status", status,
                "alternate vintage", isAlternate,
                "Number of preferred merchants", numberOfPreferredRetailers,
                "Number of soltator checkout merchants", numberOfCheckoutRetailers);

        CheckoutTracker.postAlert("Event occurrences Wine - Button -  Online retailer");
    }

}
