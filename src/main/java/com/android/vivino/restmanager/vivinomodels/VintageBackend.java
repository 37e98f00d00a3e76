package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageRanking;
import com.android.vivino.databasemanager.vivinomodels.VintageStatistics;

public class VintageBackend extends Vintage {
    public WineBackend wine;
    public WineImageBackend image;
    public VintageStatistics statistics;
    public VintageRanking ranking;

    /** The statistics as the server sent them: a vintage read from an answer is in no database session. */
    @Override
    public VintageStatistics getLocal_statistics() {
        return statistics;
    }
}
