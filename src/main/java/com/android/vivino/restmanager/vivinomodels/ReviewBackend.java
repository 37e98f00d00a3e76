/*
 * A Review together with its author as a UserBackend and an ActivityItem.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.jsonModels.ActivityItem;

public class ReviewBackend extends Review {
    public UserBackend user;
    public ActivityItem activity;
}
