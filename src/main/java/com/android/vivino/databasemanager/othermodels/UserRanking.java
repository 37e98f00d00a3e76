package com.android.vivino.databasemanager.othermodels;

/**
 * A user's badge ranking, stored as JSON (see UserRankingConverter).
 */
public class UserRanking {
    public int rank;
    public int previous_rank;
}
