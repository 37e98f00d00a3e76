package com.android.vivino.cart;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.MerchantCheckoutPricesAndAvailability;
import com.android.vivino.jsonModels.MerchantWithCheckoutPrices;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.retrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the price summaries of vintages in the user's country and state, and keeps them in the
 * database, one row per vintage.
 */
public final class PriceAvailabilityManager {

    private static final String TAG = PriceAvailabilityManager.class.getSimpleName();

    private PriceAvailabilityManager() {
    }

    /** Deletes every stored price summary. */
    public static void clearPriceAvailability() {
        SoltatorDbHelper.priceAvailabilityDao.deleteAll();
    }

    /**
     * Fetches and stores the price summaries of the vintages, waiting for the answer (call it off
     * the main thread); returns them by vintage id, or an empty map when the server gave none or
     * could not be reached.
     */
    public static Map<Long, PriceAvailabilityBackend> fetchPriceAvailability(List<Long> vintageIds) {
        SharedPreferences preferences = ApiClient.getInstance().getPreferences();
        Response<Map<Long, PriceAvailabilityBackend>> response;
        try {
            response = ApiClient.getInstance().soltatorApi.getPriceAvailability(
                    TextUtils.join(",", vintageIds),
                    preferences.getString("pref_key_country", null),
                    preferences.getString("pref_key_state", null)).execute();
        } catch (IOException e) {
            Log.w(TAG, "Prices not fetched", e);
            return new HashMap<>();
        }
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

    public static Map<Long, PriceAvailabilityBackend> fetchPriceAvailability(long vintageId) {
        List<Long> vintageIds = new ArrayList<>();
        vintageIds.add(vintageId);
        return fetchPriceAvailability(vintageIds);
    }

    /**
     * Like {@link #fetchPriceAvailabilityAsync}, but fetches only the vintages with no stored price
     * summary; the callback gets what was fetched.
     */
    public static void loadPrices(final List<Long> vintageIds, final PriceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Long> missing = new ArrayList<>();
                for (Long id : vintageIds) {
                    if (SoltatorDbHelper.priceAvailabilityDao.load(id) == null) {
                        missing.add(id);
                    }
                }
                final Map<Long, PriceAvailabilityBackend> prices = missing.isEmpty() ? new HashMap<Long, PriceAvailabilityBackend>() : fetchPriceAvailability(missing);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPricesLoaded(prices);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Stores one vintage's price summary, replacing the one stored before; a stored vintage shows
     * it from then on. Nothing is stored for null.
     */
    public static void storePriceAvailability(long vintageId, PriceAvailabilityBackend prices) {
        if (prices == null) {
            return;
        }
        PriceAvailability availability = new PriceAvailability(vintageId,
                prices.vintage != null ? prices.vintage.year : null,
                prices.retail_prices_count, prices.retail_prices_minimum, prices.retail_prices_median,
                prices.retail_vc_prices_discounted_from_price, prices.retail_vc_prices_minimum,
                prices.retail_vc_prices_preferred, prices.user_prices_median, prices.currency);
        SoltatorDbHelper.priceAvailabilityDao.insertOrReplace(availability);
        Vintage vintage = SoltatorDbHelper.vintageDao.load(vintageId);
        if (vintage != null) {
            vintage.setPriceAvailability(availability);
        }
    }

    /** True when the vintage can be bought here (it has a preferred shop price). */
    public static boolean hasVcPrice(Vintage vintage) {
        PriceAvailability availability = vintage == null ? null : vintage.getPriceAvailability();
        return availability != null && availability.getRetail_vc_prices_preferred() > 0;
    }

    public interface PriceCallback {

        void onPricesLoaded(Map<Long, PriceAvailabilityBackend> prices);
    }

    /**
     * Loads the price summaries of the vintages for the user's country and state (GET
     * vintages/_prices) in the background and stores them; the callback gets them on the main
     * thread, and an empty map when there are no vintages or the call fails.
     */
    public static void fetchPriceAvailabilityAsync(List<Long> vintageIds, final PriceCallback callback) {
        if (vintageIds == null || vintageIds.isEmpty()) {
            callback.onPricesLoaded(new HashMap<Long, PriceAvailabilityBackend>());
            return;
        }
        SharedPreferences preferences = ApiClient.getInstance().getPreferences();
        ApiClient.getInstance().soltatorApi.getPriceAvailability(TextUtils.join(",", vintageIds),
                preferences.getString("pref_key_country", null),
                preferences.getString("pref_key_state", null)).enqueue(new Callback<Map<Long, PriceAvailabilityBackend>>() {
            @Override
            public void onResponse(Call<Map<Long, PriceAvailabilityBackend>> call, Response<Map<Long, PriceAvailabilityBackend>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (Map.Entry<Long, PriceAvailabilityBackend> entry : response.body().entrySet()) {
                        storePriceAvailability(entry.getKey(), entry.getValue());
                    }
                    callback.onPricesLoaded(response.body());
                } else {
                    callback.onPricesLoaded(new HashMap<Long, PriceAvailabilityBackend>());
                }
            }

            @Override
            public void onFailure(Call<Map<Long, PriceAvailabilityBackend>> call, Throwable t) {
                callback.onPricesLoaded(new HashMap<Long, PriceAvailabilityBackend>());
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
