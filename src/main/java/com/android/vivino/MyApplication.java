package com.android.vivino;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.vivino.database.OAuthService;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.jobqueue.CellarUpdateJob;
import com.android.vivino.jobqueue.SyncVintageIdsJob;
import com.android.vivino.jobqueue.events.SyncReferenceDataJob;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.jsonModels.UserVintageHelper;
import com.android.vivino.restmanager.user.ReviewRestManager;
import com.android.vivino.restmanager.user.UserSync;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.restmanager.vivinomodels.UserWineStyleBackend;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.retrofit.SoltatorGoRestInterface;
import com.birbit.android.jobqueue.JobManager;
import com.helpshift.support.SupportInstaller;
import com.birbit.android.jobqueue.config.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import soltator.web.app.R;

/**
 * The application: opens the database, creates the JobManager, signs in and syncs the user, syncs
 * the reference data (at once on the first start) and installs the support session tracker.
 */
public class MyApplication extends MainApplication {

    private static final String TAG = MyApplication.class.getSimpleName();

    @Override
    public void initApp() {
        SoltatorDbHelper.open(this);
        jobManager = new JobManager(new Configuration.Builder(this).build());
        ApiClient.init(this);
        signIn();
        if (SoltatorDbHelper.wineStyleDao.count() == 0) {
            // The first start has the reference data (styles, grapes, countries) before a screen reads it.
            try {
                new SyncReferenceDataJob().runJob();
            } catch (Throwable e) {
                Log.w(TAG, "Reference data sync failed", e);
            }
        } else {
            jobManager.addJobInBackground(new SyncReferenceDataJob());
        }
        SupportInstaller.install(this);
    }

    /**
     * Signs in with the account from the settings unless a token is stored, then (on every start)
     * fetches the signed-in user, syncs it into the database and keeps its id, country, profile
     * and membership in the preferences.
     */
    private void signIn() {
        try {
            if (getOauthToken() == null && !OAuthService.loginWithPassword(getString(R.string.account_username),
                    getString(R.string.account_password)).isSuccessful()) {
                Log.w(TAG, "Sign-in refused");
                return;
            }
            UserBackend user = ApiClient.getInstance().soltatorGoApi.getUser(null).execute().body();
            if (user != null) {
                UserSync.syncUser(user);
                keepUser(user);
                // The checkout's email field starts with the email that the account signs in with.
                getPreferences().edit().putString("prefs_email", getString(R.string.account_username)).apply();
                fetchCollection(user.getId());
            }
        } catch (IOException e) {
            Log.w(TAG, "Sign-in failed", e);
        }
    }

    private static void keepUser(UserBackend user) {
        getWineListPrefs().edit().putLong("userId", user.getId())
                .putString("pref_key_membership", user.premium_subscription != null ? String.valueOf(user.premium_subscription.getName()) : null)
                .putString("pref_key_first_name", user.first_name)
                .putLong("pref_key_valid_until", user.premium_subscription != null && user.premium_subscription.getValid_until() != null ? user.premium_subscription.getValid_until().getTime() : 0)
                .apply();
        SharedPreferences.Editor preferences = getPreferences().edit()
                .putString("pref_key_first_name", user.first_name)
                .putString("pref_key_last_name", user.last_name)
                .putString("pref_key_alias", user.getAlias())
                .putBoolean("pref_key_featured", Boolean.TRUE.equals(user.getIs_featured()))
                .putString("pref_key_bio", user.getBio())
                .putString("pref_key_website", user.getWebsite())
                .putInt("pref_key_ratings_count", orZero(user.getRatings_count()))
                .putInt("pref_key_badges_count", orZero(user.getBadges_count()))
                .putInt("pref_key_followers_count", orZero(user.getFollowers_count()))
                .putInt("pref_key_following_count", orZero(user.getFollowing_count()));
        if (user.image != null && user.image.variations != null && user.image.variations.large != null) {
            preferences.putString("pref_key_logo", user.image.variations.large.toString());
        }
        if (user.getRanking() != null) {
            preferences.putInt("pref_key_badges_rank", user.getRanking().rank)
                    .putInt("pref_key_badges_previous_rank", user.getRanking().previous_rank);
        }
        if (user.getVisibility() != null) {
            preferences.putInt("pref_key_activity_visibility", user.getVisibility().ordinal());
        }
        if (user.getAddress() != null) {
            preferences.putString("pref_key_country", user.getAddress().country)
                    .putString("pref_key_state", user.getAddress().state);
            // Some screens (the market's deals, promos and wish list) read them from the wine list store.
            getWineListPrefs().edit().putString("pref_key_country", user.getAddress().country)
                    .putString("pref_key_state", user.getAddress().state).apply();
        }
        preferences.apply();
    }

    /**
     * Fetches the signed-in user's wines, wishlist, styles, the cellar history of the cellared wines
     * and the prices of all of them and stores them, so the screens that read the user's own rows
     * from the database have them.
     */
    private static void fetchCollection(long userId) throws IOException {
        SoltatorGoRestInterface api = ApiClient.getInstance().soltatorGoApi;
        List<UserVintageBackend> userVintages = fetchPages(api, null);
        List<UserVintageBackend> wishlist = fetchPages(api, userId);
        List<UserWineStyleBackend> styles = api.getUserStyles(userId).execute().body();
        // Only whole lists tell what the server deleted.
        if (userVintages != null && wishlist != null && styles != null) {
            dropUnlisted(userId, userVintages, wishlist, styles);
        }
        for (UserWineStyleBackend style : styles != null ? styles : new ArrayList<UserWineStyleBackend>()) {
            // The rankings stored with the style at an earlier start are replaced, not kept beside the new ones.
            UserWineStyle prior = SoltatorDbHelper.userWineStyleDao.load(style.getId());
            if (prior != null && prior.getCountryRanking() != null) {
                prior.getCountryRanking().delete();
            }
            if (prior != null && prior.getFriendsRanking() != null) {
                prior.getFriendsRanking().delete();
            }
            if (style.rankings != null && style.rankings.country != null) {
                style.setRanking_country_id(SoltatorDbHelper.rankingDao.insert(style.rankings.country));
            }
            if (style.rankings != null && style.rankings.friends != null) {
                style.setRanking_friends_id(SoltatorDbHelper.rankingDao.insert(style.rankings.friends));
            }
            style.setUser_id(userId);
            SoltatorDbHelper.userWineStyleDao.insertOrReplace(style);
        }
        for (UserVintage userVintage : SoltatorDbHelper.userVintageDao.loadAll()) {
            if (userVintage.getCellar_count() > 0) {
                try {
                    new CellarUpdateJob(userVintage.getLocal_vintage()).onRun();
                } catch (Throwable e) {
                    Log.w(TAG, "Cellar update failed", e);
                }
            }
        }
        // The market prices its style bands around the prices of the user's own wines.
        try {
            new SyncVintageIdsJob().runJob();
        } catch (Throwable e) {
            Log.w(TAG, "Prices not fetched", e);
        }
    }

    /**
     * Fetches and stores the user's wines, or the wishlist of the user with the id, page after page
     * until a page comes back short. Returns the whole list, or null when a page failed (the pages
     * before it stay stored).
     */
    private static List<UserVintageBackend> fetchPages(SoltatorGoRestInterface api, Long wishlistUserId) throws IOException {
        List<UserVintageBackend> all = new ArrayList<>();
        List<UserVintageBackend> page;
        do {
            page = (wishlistUserId == null ? api.getUserVintages(all.size(), 500) : api.getWishlistForUser(wishlistUserId, all.size(), 500)).execute().body();
            if (page == null) {
                return null;
            }
            saveUserVintages(page);
            all.addAll(page);
        } while (page.size() >= 500);
        return all;
    }

    /**
     * Removes the wines that came from the server (they have a server id) and that it no longer
     * lists, with their reviews, and the user's styles that it no longer lists, with their rankings.
     * Wines not yet uploaded stay, and so does the style of a rating not yet uploaded.
     */
    private static void dropUnlisted(long userId, List<UserVintageBackend> userVintages, List<UserVintageBackend> wishlist, List<UserWineStyleBackend> styles) {
        Set<Long> listed = new HashSet<>();
        for (UserVintageBackend userVintage : userVintages) {
            listed.add(userVintage.getId());
        }
        for (UserVintageBackend userVintage : wishlist) {
            listed.add(userVintage.getId());
        }
        Set<Long> pendingStyles = new HashSet<>();
        for (UserVintage userVintage : SoltatorDbHelper.userVintageDao.loadAll()) {
            Review review = userVintage.getLocal_review();
            if (userVintage.getId() != null && !listed.contains(userVintage.getId())) {
                if (review != null) {
                    review.delete();
                }
                userVintage.delete();
            } else if (review != null && review.getId() == null && userVintage.getLocal_vintage() != null && userVintage.getLocal_vintage().getLocal_wine() != null) {
                pendingStyles.add(userVintage.getLocal_vintage().getLocal_wine().getStyle_id());
            }
        }
        Set<Long> listedStyles = new HashSet<>();
        for (UserWineStyleBackend style : styles) {
            listedStyles.add(style.getId());
        }
        for (UserWineStyle style : SoltatorDbHelper.userWineStyleDao.queryBuilder().where(UserWineStyleDao.Properties.User_id.eq(userId)).list()) {
            if (!listedStyles.contains(style.getId()) && !pendingStyles.contains(style.getStyle_id())) {
                if (style.getCountryRanking() != null) {
                    style.getCountryRanking().delete();
                }
                if (style.getFriendsRanking() != null) {
                    style.getFriendsRanking().delete();
                }
                style.delete();
            }
        }
    }

    /** Stores each user vintage with its review, replacing the row stored before under its server id. */
    private static void saveUserVintages(List<UserVintageBackend> userVintages) {
        for (UserVintageBackend userVintage : userVintages != null ? userVintages : new ArrayList<UserVintageBackend>()) {
            UserVintage stored = SoltatorDbHelper.userVintageDao.queryBuilder()
                    .where(UserVintageDao.Properties.Id.eq(userVintage.getId())).limit(1).build().unique();
            userVintage.setLocal_id(stored != null ? stored.getLocal_id() : null);
            if (userVintage.review != null) {
                ReviewRestManager.saveReview(userVintage.review, getSession(), 0);
                userVintage.setReview_id(userVintage.review.getLocal_id());
            }
            UserVintageHelper.saveUserVintage(userVintage);
            if (userVintage.review != null) {
                userVintage.review.setUser_vintage_id(userVintage.getLocal_id());
                SoltatorDbHelper.reviewDao.update(userVintage.review);
            }
        }
    }

    private static int orZero(Integer count) {
        return count != null ? count : 0;
    }
}
