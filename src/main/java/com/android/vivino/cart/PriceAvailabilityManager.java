package com.android.vivino.cart;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the price summaries of vintages in the user's country and state, and keeps them in the
 * database, one row per vintage; finds the cheapest shop price of a vintage.
 */
public final class PriceAvailabilityManager {

    private PriceAvailabilityManager() {
    }

    /** Deletes every stored price summary. */
    public static void clearPriceAvailability() {
        SoltatorDbHelper.priceAvailabilityDao.deleteAll();
    }

    /**
     * Fetches and stores the price summaries of the vintages; returns them by vintage id, or an
     * empty map when the server gave none.
     */
    public static Map<Long, PriceAvailabilityBackend> fetchPriceAvailability(List<Long> vintageIds) throws IOException {
        SharedPreferences preferences = ApiClient.getInstance().getPreferences();
        Response<Map<Long, PriceAvailabilityBackend>> response = ApiClient.getInstance().soltatorApi.getPriceAvailability(
                TextUtils.join(",", vintageIds),
                preferences.getString("pref_key_country", null),
                preferences.getString("pref_key_state", null)).execute();
        if (!response.isSuccessful() || response.body() == null) {
            return new HashMap<>();
        }
        Map<Long, PriceAvailabilityBackend> prices = response.body();
        SoltatorDbHelper.beginTransaction();
        try {
            for (Map.Entry<Long, PriceAvailabilityBackend> entry : prices.entrySet()) {
                storePriceAvailability(entry.getKey(), entry.getValue());
            }
            SoltatorDbHelper.setTransactionSuccessful();
        } finally {
            SoltatorDbHelper.endTransaction();
        }
        return prices;
    }

    /** Stores one vintage's price summary, replacing the one stored before. */
    public static void storePriceAvailability(long vintageId, PriceAvailabilityBackend prices) {
        SoltatorDbHelper.priceAvailabilityDao.insertOrReplace(new PriceAvailability(vintageId,
                prices.vintage != null ? prices.vintage.year : null,
                prices.retail_prices_count, prices.retail_prices_minimum, prices.retail_prices_median,
                prices.retail_vc_prices_discounted_from_price, prices.retail_vc_prices_minimum,
                prices.retail_vc_prices_preferred, prices.user_prices_median, prices.currency));
    }

    public interface PriceCallback {

        void onPricesLoaded(Map<Long, PriceAvailabilityBackend> prices);
    }

    /**
     * Loads the price summaries of the vintages for the user's country and state (GET
     * vintages/_prices) in the background; the callback gets them on the main thread, and nothing
     * on a failure.
     */
    public static void fetchPriceAvailabilityAsync(List<Long> vintageIds, final PriceCallback callback) {
        if (vintageIds == null || vintageIds.isEmpty()) {
            return;
        }
        SharedPreferences preferences = ApiClient.getInstance().getPreferences();
        ApiClient.getInstance().soltatorApi.getPriceAvailability(TextUtils.join(",", vintageIds),
                preferences.getString("pref_key_country", null),
                preferences.getString("pref_key_state", null)).enqueue(new Callback<Map<Long, PriceAvailabilityBackend>>() {
            @Override
            public void onResponse(Call<Map<Long, PriceAvailabilityBackend>> call, Response<Map<Long, PriceAvailabilityBackend>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onPricesLoaded(response.body());
                }
            }

            @Override
            public void onFailure(Call<Map<Long, PriceAvailabilityBackend>> call, Throwable t) {
            }
        });
    }

    /**
     * @return the lowest price any shop asks, or null when no shop has one
     */
    public static CheckoutPrice findCheapestCheckoutPrice(MerchantCheckoutPricesAndAvailability availability) {
        CheckoutPrice cheapest = null;
        if (availability != null && availability.merchants_with_prices != null) {
            for (MerchantWithCheckoutPrices merchant : availability.merchants_with_prices) {
                if (merchant.prices == null) {
                    continue;
                }
                for (CheckoutPrice price : merchant.prices) {
                    if (cheapest == null || price.amount < cheapest.amount) {
                        cheapest = price;
                    }
                }
            }
        }
        return cheapest;
    }
}
