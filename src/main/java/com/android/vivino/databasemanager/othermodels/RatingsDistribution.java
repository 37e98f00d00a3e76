package com.android.vivino.databasemanager.othermodels;

/**
 * A vintage's ratings distribution, stored as JSON (see RatingsDistributionConverter).
 */
public class RatingsDistribution {
}
