package com.android.vivino.jobqueue;

import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.retrofit.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds vintages like a given one: vintages of other wines of the same wine style, saved locally.
 * The market bands call findSimilarVintages on their own thread and read vintages.
 */
public class SimilarVintagesJob extends BaseJob {

    private static final int LIMIT = 10;
    private final Long vintageId;
    /** Empty until a search finds something; never null. */
    public List<Vintage> vintages = new ArrayList<>();

    public SimilarVintagesJob(Long vintageId) {
        super(SimilarVintagesJob.class.getSimpleName());
        this.vintageId = vintageId;
    }

    @Override
    public void onRun() throws IOException {
        findSimilarVintages();
    }

    public void findSimilarVintages() throws IOException {
        Vintage vintage = vintageId != null ? SoltatorDbHelper.vintageDao.load(vintageId) : null;
        // Without the local wine and its style there is nothing to compare with.
        if (vintage == null || vintage.getLocal_wine() == null || vintage.getLocal_wine().getStyle_id() == null) {
            return;
        }
        retrofit2.Response response = ApiClient.getInstance().soltatorApi.explore(0, LIMIT,
                Collections.singletonList(vintage.getLocal_wine().getStyle_id()), null, null, null, null, null,
                null, null, null, null, null, null,
                ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).execute();
        if (response.raw().isSuccessful()) {
            ExploreResult result = (ExploreResult) response.body();
            if (result != null && result.vintages != null) {
                List<Vintage> found = new ArrayList<>();
                for (Vintage similar : VintageHelper.saveVintages(result.vintages)) {
                    // Other vintages of the same wine are not "similar wines".
                    if (similar.getWine_id() != vintage.getWine_id()) {
                        found.add(similar);
                    }
                }
                vintages = found;
            }
        }
    }
}
