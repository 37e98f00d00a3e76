/*
 * Holds process-wide app state behind static accessors that all reach Android services through the
 * single application object the constructor stores. Auth tokens live in the "supervolley"
 * preferences, while the user id and membership live in "wine_list"; user records load through the
 * DAO in SoltatorDbHelper. A session UUID is kept in memory, created lazily or restored from
 * preferences after login. Subclasses add their setup by overriding initApp, which onCreate runs
 * after the base class has started.
 */
package com.android.vivino;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vivino.database.ExtraHeaders;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.SubscriptionName;
import com.android.vivino.databasemanager.vivinomodels.DaoSession;
import com.android.vivino.databasemanager.vivinomodels.User;
import com.android.vivino.jsonModels.Membership;
import com.android.vivino.retrofit.ApiClient;
import com.birbit.android.jobqueue.JobManager;
import com.soltator.android.CoreApplication;
import com.soltator.android.features.FeatureFlags;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public abstract class MainApplication extends CoreApplication {

    protected static MainApplication instance;
    protected static JobManager jobManager;
    public static Locale appLocale = Locale.ENGLISH;
    public static Locale userLocale = Locale.ENGLISH;

    public MainApplication() {
		// Every static helper dereferences instance, so calling one before the application is
		// constructed throws a NullPointerException.
		instance = this;
	}

	private static Toast toast;
	
	private static SharedPreferences getSupervolleyPrefs() {
        return instance.getSharedPreferences("supervolley", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getWineListPrefs() {
        return instance.getSharedPreferences("wine_list", Context.MODE_PRIVATE);
    }

    public static long getUserId() {
        // 0 means no user id has been stored, and getCurrentUser then asks the DAO for id 0.
        return getWineListPrefs().getLong("userId", 0);
    }
    public static DaoSession getSession() {
        return (DaoSession) SoltatorDbHelper.userDao.getSession();
    }

    public static User getCurrentUser() {
        return SoltatorDbHelper.userDao.load(getUserId());
	}

	/**
	 * Pro counts regardless of the expiry, while Premium counts only while the current time is
	 * below pref_key_valid_until. For example, Premium with the default expiry of 0 falls through
	 * to FREE, as do a missing, empty or unknown name.
	 */
	public static Membership getMembership() {
	    String current = getWineListPrefs().getString("pref_key_membership", null);
	    long validUntil = getWineListPrefs().getLong("pref_key_valid_until", 0);
	    if(!TextUtils.isEmpty(current)) {
	        if(SubscriptionName.Pro.toString().equalsIgnoreCase(current)){
	            return Membership.PRO;
            }else if(SubscriptionName.Premium.toString().equalsIgnoreCase(current) && System
                    .currentTimeMillis() < validUntil){
	            return Membership.PREMIUM;
            }
        }
		return Membership.FREE;
	}

    public static String getOauthToken() {
        return getSupervolleyPrefs().getString("oauth_token", null);
    }

    public static void setOauthToken(String oauthToken) {
        getSupervolleyPrefs().edit().putString("oauth_token", oauthToken).apply();
    }

    public static String getRefreshToken() {
        return getSupervolleyPrefs().getString("refresh_token", null);
    }

    public static void setRefreshToken(String refreshToken) {
        getSupervolleyPrefs().edit().putString("refresh_token", refreshToken).apply();
    }
    
    public static void clearSession() {
        // Removes both tokens and the extra request headers together, so later requests carry
        // neither.
        getSupervolleyPrefs().edit().remove("oauth_token").remove("refresh_token").apply();
        ExtraHeaders.getInstance().clear();
    }

    public static String uuid;

    /**
     * The UUID is generated lazily and kept only in the static field, so each new process starts
     * with a fresh value unless generateUuidAfterLogin restores one.
     */
    public static String getUuid() {
        if(TextUtils.isEmpty(uuid)) {
            generateUuid();
        }
        return uuid;
    }

    public static void generateUuid() {
        uuid = UUID.randomUUID().toString();
    }

    // Copies the UUID stored under the user id to the key of the user key
    public static void generateUuidAfterLogin(long userId, String userKey, SharedPreferences preferences) {
        if (userId > 0 || !TextUtils.isEmpty(userKey)) {
            // With userId 42 and an empty userKey, this reads "uuid42"; with a non-empty key it
            // reads "uuid" plus the key. A missing entry yields "", which makes getUuid generate a
            // new UUID on its next call.
            MainApplication.uuid = preferences.getString(TextUtils.isEmpty(userKey) ? "uuid" + userId : "uuid" + userKey, "");
            // The copy happens only when an entry exists under the id, so an existing key entry is
            // not overwritten with nothing.
            String uuid = preferences.getString("uuid" + userId, null);
            if (uuid != null) {
                preferences.edit().putString("uuid" + userKey, uuid).apply();
            }
        } else {
            // Neither a positive id nor a key is available, so nothing can be looked up and a
            // fresh UUID is used.
            generateUuid();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApp();
    }

    private static final String TAG = MainApplication.class.getSimpleName();

    public static Context getAppContext() {
        return instance;
    }

    public static MainApplication getApplicationInstance() {
        return instance;
    }

    /**
     * Cancelling the previous toast before showing the next stops messages from queuing up, and
     * synchronization keeps concurrent callers from racing on the shared field.
     */
    public synchronized static void showToast(int msg) {
        if (toast != null) {
            toast.cancel();
        }

        // set it up again
        toast = Toast.makeText(instance, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

	public synchronized static void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}

		// set it up again
		toast = Toast.makeText(instance, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

    public static void setTokenExpiry(long value) {
        getSupervolleyPrefs().edit().putLong("token_expires", value).apply();
    }

    public void initApp() {
        // Base hook that only logs a warning; subclasses replace it to do real setup.
        Log.w(TAG, "Remember to override this method in MyApplication !");
	}
    public static JobManager getJobManager() {
        return jobManager;
    }
    public static boolean isNetworkAvailable() {
        // Returns false when the application is not yet created, no connectivity service exists,
        // or there is no active network.
        if (instance != null) {
            ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    return activeNetwork.isConnected();
                }
            }
        }

        return false;
    }

    public static boolean isInShopMarket() {
        String shopMarketsString = FeatureFlags.getValue(FeatureFlags.FeatureFlag.shop_markets);
        String country = ApiClient.getInstance().getPreferences().getString("pref_key_country", "");
        if (shopMarketsString != null) {
            String[] shopMarketArray = shopMarketsString.split(",");
            // Binary search needs sorted input. For example, "US,DK" sorts to [DK, US], and a
            // country of DK is found at index 0, giving true. A missing country defaults to "" and
            // only matches an empty entry.
            Arrays.sort(shopMarketArray);
            if (Arrays.binarySearch(shopMarketArray, country) >= 0) {
                return true;
            }
        }
        return false;
    }
}
