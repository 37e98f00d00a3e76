package com.android.vivino.cart;

import android.text.TextUtils;

import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.Map;

/**
 * Prices of vintages where the user lives: the current price summaries of a list of vintages and
 * the cheapest shop price of one.
 */
public final class PriceAvailabilityManager {

    public interface PriceCallback {

        void onPricesLoaded(Map<Long, PriceAvailabilityBackend> prices);
    }

    private PriceAvailabilityManager() {
    }

    /**
     * Loads the price summaries of the vintages for the user's country and state (GET
     * vintages/_prices); the callback gets them on the main thread, and nothing on a failure.
     */
    public static void fetchPriceAvailabilityAsync(List<Long> vintageIds, final PriceCallback callback) {
        if (vintageIds == null || vintageIds.isEmpty()) {
            return;
        }
        String country = ApiClient.getInstance().getPreferences().getString("pref_key_country", "us");
        String state = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);
        ApiClient.getInstance().soltatorGoApi.getPriceAvailability(TextUtils.join(",", vintageIds), country, state).enqueue(new Callback<Map<Long, PriceAvailabilityBackend>>() {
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
