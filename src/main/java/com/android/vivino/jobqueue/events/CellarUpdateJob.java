package com.android.vivino.jobqueue.events;

import com.android.vivino.databasemanager.vivinomodels.UserVintage;

import java.util.List;

/**
 * An event, not a job: posted when the cellar state (wishlist, price, place) of these user
 * vintages has changed locally.
 */
public final class CellarUpdateJob {

    public final List<UserVintage> userVintages;

    public CellarUpdateJob(List<UserVintage> userVintages) {
        this.userVintages = userVintages;
    }
}
