package com.android.vivino.cart;

import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.retrofit.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Fetches the prices of vintages for the user's country and state, and stores them; a stored
 * vintage then shows them through {@link Vintage#getPriceAvailability()}.
 */
public final class PriceAvailabilityManager {

    private static final String TAG = PriceAvailabilityManager.class.getSimpleName();

    /** Told the prices that were fetched (empty when none could be). */
    public interface PriceCallback {
        void onPricesLoaded(Map<Long, PriceAvailabilityBackend> prices);
    }

    private PriceAvailabilityManager() {
    }

    /**
     * Fetches and stores the prices of the vintages, waiting for the answer (call it off the main
     * thread); gives them by vintage id, empty when the call fails.
     */
    public static Map<Long, PriceAvailabilityBackend> fetchPriceAvailability(List<Long> vintageIds) {
        if (vintageIds == null || vintageIds.isEmpty()) {
            return Collections.emptyMap();
        }
        StringBuilder ids = new StringBuilder();
        for (Long id : vintageIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        String country = ApiClient.getInstance().getPreferences().getString("pref_key_country", null);
        String state = Address.getStateCode(ApiClient.getInstance().getPreferences().getString("pref_key_state", null), MainApplication.getAppContext());
        try {
            Response<Map<Long, PriceAvailabilityBackend>> response = ApiClient.getInstance().soltatorGoApi.getPriceAvailability(ids.toString(), country, state).execute();
            Map<Long, PriceAvailabilityBackend> prices = response.body();
            if (!response.isSuccessful() || prices == null) {
                return Collections.emptyMap();
            }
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
        } catch (IOException e) {
            Log.w(TAG, "Prices not fetched", e);
            return Collections.emptyMap();
        }
    }

    public static Map<Long, PriceAvailabilityBackend> fetchPriceAvailability(long vintageId) {
        List<Long> ids = new ArrayList<>();
        ids.add(vintageId);
        return fetchPriceAvailability(ids);
    }

    /** Fetches and stores the prices on a background thread, then tells the callback there. */
    public static void fetchPriceAvailabilityAsync(final List<Long> vintageIds, final PriceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<Long, PriceAvailabilityBackend> prices = fetchPriceAvailability(vintageIds);
                if (callback != null) {
                    callback.onPricesLoaded(prices);
                }
            }
        }).start();
    }

    /**
     * Like {@link #fetchPriceAvailabilityAsync}, but fetches only the vintages with no stored
     * prices; the callback gets the stored and the fetched prices together.
     */
    public static void loadPrices(final List<Long> vintageIds, final PriceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<Long, PriceAvailabilityBackend> prices = new HashMap<>();
                List<Long> missing = new ArrayList<>();
                for (Long id : vintageIds) {
                    if (SoltatorDbHelper.priceAvailabilityDao.load(id) == null) {
                        missing.add(id);
                    }
                }
                prices.putAll(fetchPriceAvailability(missing));
                if (callback != null) {
                    callback.onPricesLoaded(prices);
                }
            }
        }).start();
    }

    /** Stores the prices of one vintage; a stored vintage shows them from then on. */
    public static void storePriceAvailability(long vintageId, PriceAvailabilityBackend prices) {
        if (prices == null) {
            return;
        }
        PriceAvailability availability = new PriceAvailability(vintageId, prices.vintage != null ? prices.vintage.year : null,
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
}
