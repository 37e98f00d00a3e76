/*
 * Writes user data into the local database from two sources: a backend response, merged into any
 * cached row, and values saved in SharedPreferences. syncUser stores the image, premium
 * subscription, relationship and last activity as their own rows inside one transaction. It links
 * each of them to both the incoming user and the cached user, then either inserts the new user or
 * keeps the updated cached one. userFromPreferences rebuilds a user from stored preference keys
 * and saves it along with its logo image. Both methods go through SoltatorDbHelper's static DAOs.
 */
package com.android.vivino.restmanager.user;

import android.content.SharedPreferences;
import android.net.Uri;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.othermodels.UserRanking;
import com.android.vivino.databasemanager.othermodels.UserVisibility;
import com.android.vivino.databasemanager.vivinomodels.LastActivity;
import com.android.vivino.databasemanager.vivinomodels.User;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.restmanager.vivinomodels.WineImageBackend;

public final class UserSync {

    // returns the persisted user: the updated cached one if present, otherwise the inserted backend user
    public static User syncUser(UserBackend user) {
        // Starts as the backend object and is replaced by the cached row only when one exists, so
        // callers get the row that was actually written.
        User persistedUser = user;
        // Loaded before the transaction opens. It is null when no user with this id is stored yet,
        // and every later branch checks it.
        User cachedUser = SoltatorDbHelper.userDao.load(user.getId());

        // The transaction is marked successful only after every step has run. The finally block
        // always ends it, even when a step throws.
        SoltatorDbHelper.beginTransaction();

        try {

            // An image is stored only when both the image and its variations are present. The four
            // variation values are copied onto the image's own fields before saving, and the
            // image's location becomes the user's image id.
            if (user.image != null && user.image.variations != null) {
                WineImageBackend wineImage = user.image;
                wineImage.setVariation_large(wineImage.variations.large);
                wineImage.setVariation_medium(wineImage.variations.medium);
                wineImage.setVariation_medium_square(wineImage.variations.medium_square);
                wineImage.setVariation_small_quare(wineImage.variations.small_square);

                SoltatorDbHelper.wineImageDao.insertOrReplace(wineImage);
                user.setImage_id(wineImage.getLocation());

                // update old
                if (cachedUser != null) {
                    // Each branch writes the cached user immediately, and the merge block below
                    // writes it once more.
                    cachedUser.setImage_id(wineImage.getLocation());
                    cachedUser.update();
                }
            }

            if (user.premium_subscription != null) {
                // Keying the subscription by the user's id gives one row per user, so
                // insertOrReplace overwrites the previous subscription.
                user.premium_subscription.setId(user.getId());
                SoltatorDbHelper.premiumSubscriptionDao.insertOrReplace(user.premium_subscription);
                user.setPremiumSubscription(user.premium_subscription);

                // update old
                if (cachedUser != null) {
                    cachedUser.setPremiumSubscription(user.premium_subscription);
                    cachedUser.update();
                }
            }

            if (user.relationship != null) {
                // Uses the same keying by user id as the subscription, so one relationship row per
                // user is replaced each time.
                user.relationship.setId(user.getId());
                SoltatorDbHelper.userRelationshipDao.insertOrReplace(user.relationship);
                user.setUserRelationship(user.relationship);

                // update old
                if (cachedUser != null) {
                    cachedUser.setUserRelationship(user.relationship);
                    cachedUser.update();
                }
            }

            if (user.last_activity != null) {

                // A new LastActivity is built from just the verb and the occurrence time, rather
                // than reusing the backend object.
                LastActivity lastActivity = new LastActivity();
                lastActivity.setVerb(user.last_activity.verb);
                lastActivity.setOccurredAt(user.last_activity.occurred_at);

                SoltatorDbHelper.lastActivityDao.insertOrReplaceInTx(lastActivity);
                user.setLastActivity(lastActivity);

                if (cachedUser != null) {
                    cachedUser.setLastActivity(lastActivity);
                    cachedUser.update();
                }
            }

            // Only non-null backend values overwrite the cached ones. For example, a null alias in
            // the response keeps the cached alias. Fields outside these nine, such as bio, keep
            // their cached values.
            if (cachedUser != null) {
                if (user.getAlias() != null)
                    cachedUser.setAlias(user.getAlias());
                if (user.getWebsite() != null)
                    cachedUser.setWebsite(user.getWebsite());
                if (user.getVisibility() != null)
                    cachedUser.setVisibility(user.getVisibility());
                if (user.getAddress() != null)
                    cachedUser.setAddress(user.getAddress());
                if (user.getBadges_count() != null)
                    cachedUser.setBadges_count(user.getBadges_count());
                if (user.getRanking() != null)
                    cachedUser.setRanking(user.getRanking());
                if (user.getFollowing_count() != null)
                    cachedUser.setFollowing_count(user.getFollowing_count());
                if (user.getFollowers_count() != null)
                    cachedUser.setFollowers_count(user.getFollowers_count());
                if (user.getRatings_count() != null)
                    cachedUser.setRatings_count(user.getRatings_count());
                cachedUser.update();
            }

            // A new user is inserted whole, with the image id, subscription, relationship and last
            // activity already attached. An existing user was updated in place above.
            if (cachedUser == null)
                SoltatorDbHelper.userDao.insertOrReplace(user);
            else
                persistedUser = cachedUser;

            SoltatorDbHelper.setTransactionSuccessful();

        } finally {
            SoltatorDbHelper.endTransaction();
        }

        return persistedUser;

    }

    public static User userFromPreferences() {
        SharedPreferences preferences = MainApplication.getPreferences();

        User user = new User();
        // The row is keyed by the app's current user id, so it replaces that user's stored row.
        user.setId(MainApplication.getUserId());
        user.setIs_featured(preferences.getBoolean("pref_key_featured", false));
        user.setAlias(preferences.getString("pref_key_alias", null));

        // image
        String variationLarge = preferences.getString("pref_key_logo", null);
        // The logo is stored only when the preference exists. The same string serves as both the
        // image's location and its large variation.
        if (variationLarge != null) {
            WineImage wine_image = new WineImage();
            wine_image.setLocation(variationLarge);
            wine_image.setVariation_large(Uri.parse(variationLarge));
            SoltatorDbHelper.wineImageDao.insertOrReplace(wine_image);
            user.setWineImage(wine_image);
        }

        Address address = new Address();
        // Missing preferences fall back to the country "us", no state, zero counts, and an empty
        // bio and website.
        address.country = preferences.getString("pref_key_country", "us");
        address.state = preferences.getString("pref_key_state", null);

        user.setAddress(address);
        user.setRatings_count(preferences.getInt("pref_key_ratings_count", 0));
        user.setBadges_count(preferences.getInt("pref_key_badges_count", 0));
        user.setBio(preferences.getString("pref_key_bio", ""));
        user.setWebsite(preferences.getString("pref_key_website", ""));
        UserRanking ranking = new UserRanking();
        ranking.rank = preferences.getInt("pref_key_badges_rank", 0);
        ranking.previous_rank = preferences.getInt("pref_key_badges_previous_rank", 0);

        user.setRanking(ranking);
        user.setFollowers_count(preferences.getInt("pref_key_followers_count", 0));
        user.setFollowing_count(preferences.getInt("pref_key_following_count", 0));
        // The stored int is used as an index into UserVisibility.values(), so saved values must
        // follow the enum's declaration order. The default is none's ordinal.
        user.setVisibility(UserVisibility.values()[preferences.getInt("pref_key_activity_visibility", UserVisibility.none.ordinal())]);

        // insertOrReplace overwrites any existing row with the same id.
        SoltatorDbHelper.userDao.insertOrReplace(user);

        return user;
    }
}
