/*
 * A User with extra parts: an image, a premium subscription, a relationship, the last activity,
 * and first and last names.
 */
package com.android.vivino.restmanager.vivinomodels;

import com.android.vivino.databasemanager.vivinomodels.PremiumSubscription;
import com.android.vivino.databasemanager.vivinomodels.User;
import com.android.vivino.databasemanager.vivinomodels.UserRelationship;

import java.util.Date;

public class UserBackend extends User {
    public WineImageBackend image;
    public PremiumSubscription premium_subscription;
    public UserRelationship relationship;
    public LastActivityBackend last_activity;
    public String first_name;
    public String last_name;

    /**
     * The last thing the user did: a verb string and the date it happened.
     */
    public static class LastActivityBackend {
        public String verb;
        public Date occurred_at;
    }
}
