/*
 * Three outcomes end a run: a VintageListBundle with vintages, a VintageListBundle whose vintage
 * list is null when the server reports too few matches, or a SearchEmptyEvent when the response
 * fails or too few vintages are saved. Filters are the grape and style id lists filled by the
 * constructors and the price bounds taken from the stored explorer range. resetSearch must be
 * called before the job runs to get the larger page and the vcOnly filter.
 */
package com.android.vivino.jobqueue;

import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.events.SearchEmptyEvent;
import com.android.vivino.jobqueue.events.VintageListBundle;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.retrofit.ApiClient;
import com.birbit.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Explores vintages by grape or wine style, saves them and asks for their price availability
 * before posting a VintageListBundle.
 */
public class ExploreWinesJob extends BaseJob {
    private static final String logTag = ExploreWinesJob.class.getSimpleName();
    private Float minPrice;
    private Float maxPrice;
    private Boolean vcOnly;
    /**
     * Each constructor adds at most one id, so a missing grape or style sends an empty list
     * instead of null.
     */
    List<Long> grapeIds = new ArrayList<>();
    List<Long> wineStyleIds = new ArrayList<>();
    public List<Vintage> vintages;

    private int offset = 0;
    /**
     * Defaults used when resetSearch is not called: five per page, more than two matches required.
     */
    private int pageSize = 5;
    private int minRecords = 2;

    public ExploreWinesJob(final Grape grape, final WineStyle style) {
        super(new Params(2).requireNetwork());
        if (grape != null) {
            grapeIds.add(grape.getId());
        }
        if (style != null) {
            wineStyleIds.add(style.getId());
        }
        this.applyPriceRange(WineExplorerSearchStore.getPriceRange());
    }

    public ExploreWinesJob(final long wineStyleId) {
        super(new Params(2).requireNetwork());
        this.wineStyleIds.add(wineStyleId);
        this.applyPriceRange(WineExplorerSearchStore.getPriceRange());
    }

    public final void applyPriceRange(final PriceRange priceRange) {
        if (priceRange != null && priceRange.defaults != null) {
            minPrice = priceRange.defaults.minimum;
            maxPrice = priceRange.defaults.maximum;
        }
    }

    /**
     * Without this call vcOnly stays null and the request uses pageSize 5 with minRecords 2.
     */
    public final void resetSearch() {
        this.offset = 0;
        this.pageSize = 50;
        this.minRecords = 5;
        this.vcOnly = true;
    }

    @Override
    public final void onRun() throws IOException {
        // vcOnly is null unless resetSearch set it to true.
        retrofit2.Response response = ApiClient.getInstance().soltatorApi.explore(offset, pageSize, wineStyleIds, null, null, grapeIds, null, null, null, null, minPrice, maxPrice, vcOnly, null, ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).execute();
        if (response.raw().isSuccessful()) {
            final ExploreResult explorerResults = (ExploreResult) response.body();
            // Uses <=, so exactly minRecords matches still counts as too few: with the default 2,
            // a response reporting 2 matches posts the null bundle.
            if (explorerResults.vintages == null || explorerResults.vintages.isEmpty() || explorerResults.records_matched <= minRecords) {
                // A null vintage list tells listeners the search ran but matched too little,
                // unlike SearchEmptyEvent.
                EventBus.getDefault().post(new VintageListBundle(wineStyleIds, grapeIds, null));
                return;
            }
            vintages = new ArrayList<>();
            // The list holds what saveVintages returns, not the raw server vintages.
            vintages.addAll(VintageHelper.saveVintages(explorerResults.vintages));
            // Second check on the saved count rather than records_matched; e.g. 10 matched but
            // only 2 saved with minRecords 2 falls through to SearchEmptyEvent.
            if (vintages.size() > minRecords) {
                List<Long> vintageIds = new ArrayList<>();
                for (Vintage vintage : vintages) {
                    vintageIds.add(vintage.getId());
                }
                // request price availability for all vintages
                PriceAvailabilityManager.fetchPriceAvailability(vintageIds);
                EventBus.getDefault().post(new VintageListBundle(wineStyleIds, grapeIds, vintages));
                return;
            }
        }
        EventBus.getDefault().post(new SearchEmptyEvent());
    }

    /**
     * Nothing to undo on cancel; saved vintages remain.
     */
    @Override
    protected final void onCancel() {
    }
}
