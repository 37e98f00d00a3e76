/*
 * Sends one explore request for a merchant, using the wine, style, region and vintage filters,
 * paging values and price bounds held in the job. Each returned vintage is saved locally and
 * collected together with its first price. A SearchResultsEvent carrying them is posted, or a
 * SearchFinishedEvent when the response fails, is empty or has too few matches. Callers set
 * filters through the public fields and setters before the job runs, and the constructor seeds the
 * price bounds from the stored explorer price range. resultClass goes unchanged into both events.
 */
package com.android.vivino.jobqueue;

import android.support.v4.util.LongSparseArray;

import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.events.SearchFinishedEvent;
import com.android.vivino.jobqueue.events.SearchResultsEvent;
import com.android.vivino.jsonModels.CheckoutPrice;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.RecordBackend;
import com.android.vivino.restmanager.vivinomodels.VintageCheckoutPrices;
import com.android.vivino.retrofit.ApiClient;
import com.birbit.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExploreVintagesJob extends BaseJob {
    private static final String logTag = ExploreVintagesJob.class.getSimpleName();
    private Float minPrice;
    private Float maxPrice;
    private Class resultClass;
    private long merchantId;
    public Boolean includeAll;
    public List<Vintage> vintages;
    public LongSparseArray<CheckoutPrice> pricesByVintage;
    public List<Integer> styleIds = new ArrayList<>();
    public List<Long> wineIds = new ArrayList<>();
    public List<Long> regionIds = new ArrayList<>();
    public List<Long> vintageIds;
    /**
     * Only ever set to 0 in this class, so each run asks for the first page.
     */
    private int offset = 0;
    private int pageSize = 50;
    private int minRecords = 5;
    /**
     * When false, both bounds are sent as null, dropping the price filter without clearing
     * minPrice and maxPrice.
     */
    public boolean usePriceRange = true;

    public ExploreVintagesJob(final long merchantId) {
        this(merchantId, null);
    }

    public ExploreVintagesJob(final long merchantId, final Class resultClass) {
        // Priority 2; requireNetwork makes the queue hold the job until a network is available.
        super(new Params(2).requireNetwork());
        this.merchantId = merchantId;
        this.resultClass = resultClass;
        // With no stored range or no defaults, both bounds stay null and no price filter is sent.
        this.applyPriceRange(WineExplorerSearchStore.getPriceRange());
    }

    /**
     * A null range or null defaults leaves the current bounds unchanged instead of clearing them.
     */
    public final void applyPriceRange(final PriceRange priceRange) {
        if (priceRange != null && priceRange.defaults != null) {
            minPrice = priceRange.defaults.minimum;
            maxPrice = priceRange.defaults.maximum;
        }
    }

    public final void setPriceBounds(final Float minPrice, final Float maxPrice) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
    }

    public final void setWineId(long wineId) {
        // Replaces the whole list, so only this wine is filtered even if ids were added before.
        this.wineIds = new ArrayList<>(1);
        this.wineIds.add(wineId);
    }

    /**
     * Also resets offset to 0, so the next run starts from the first record.
     */
    public final void setPaging(final int pageSize, final int minRecords) {
        this.offset = 0;
        this.pageSize = pageSize;
        this.minRecords = minRecords;
    }

    @Override
    public final void onRun() throws IOException {
        // The many null arguments leave those filters unset; the state preference is sent as null
        // when it was never saved.
        retrofit2.Response response = ApiClient.getInstance().soltatorApi.explore(merchantId,
                offset, pageSize, wineIds, styleIds, null, null, null, regionIds, null, null,
                usePriceRange ? minPrice : null, usePriceRange ? maxPrice : null, true, includeAll,
                null, ApiClient.getInstance().getPreferences().getString("pref_key_state", null), null, vintageIds).execute();
        if (response.raw().isSuccessful()) {
            final VintageCheckoutPrices explorerResults = (VintageCheckoutPrices) response.body();
            // records_matched is checked with >=, so with minRecords 5 a response reporting 4
            // matches ends in SearchFinishedEvent even though records came back.
            if (explorerResults != null && explorerResults.records != null && !explorerResults.records.isEmpty() && explorerResults.records_matched >= minRecords) {
                vintages = new ArrayList<>(explorerResults.records.size());
                pricesByVintage = new LongSparseArray<>(explorerResults.records.size());
                for (final RecordBackend record : explorerResults.records) {
                    // Saved before the event is posted so listeners can load the vintage from the
                    // database.
                    VintageHelper.saveVintage(record.vintage);
                    vintages.add(record.vintage);
                    if (record.prices != null && !record.prices.isEmpty()) {
                        // Only the first price is kept; a record without prices gets no entry, so
                        // a lookup for its id returns null.
                        pricesByVintage.put(record.vintage.getId(), record.prices.get(0));
                    }
                }
                EventBus.getDefault().post(new SearchResultsEvent(wineIds, regionIds, vintages, pricesByVintage, resultClass));
                return;
            }
        }
        // Reached on an unsuccessful response, a null or empty body, or too few matches.
        EventBus.getDefault().post(new SearchFinishedEvent(resultClass));
    }

    /**
     * No cleanup on cancel; vintages already saved stay in the database.
     */
    @Override
    protected final void onCancel() {
    }
}
