package com.android.vivino.databasemanager.othermodels;

/**
 * One ranking of a vintage (global, country, region or winery): its rank out of total. Stored as
 * JSON (see VintageRankingItemConverter).
 */
public class VintageRankingItem {
    public int rank;
    public int total;
}
