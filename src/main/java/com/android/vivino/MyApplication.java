package com.android.vivino;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.vivino.database.OAuthService;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.jobqueue.events.SyncReferenceDataJob;
import com.android.vivino.restmanager.user.UserSync;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.retrofit.ApiClient;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

import java.io.IOException;

import soltator.web.app.R;

/** The application: opens the database, creates the JobManager, signs in and syncs the user. */
public class MyApplication extends MainApplication {

    private static final String TAG = MyApplication.class.getSimpleName();

    @Override
    public void initApp() {
        SoltatorDbHelper.open(this);
        jobManager = new JobManager(new Configuration.Builder(this).build());
        ApiClient.init(this);
        if (getOauthToken() == null) {
            signIn();
        }
        jobManager.addJobInBackground(new SyncReferenceDataJob());
    }

    /**
     * Signs in with the account from the settings, then fetches the signed-in user, syncs it into
     * the database and keeps its id, country and profile in the preferences.
     */
    private void signIn() {
        try {
            if (!OAuthService.loginWithPassword(getString(R.string.account_username),
                    getString(R.string.account_password)).isSuccessful()) {
                Log.w(TAG, "Sign-in refused");
                return;
            }
            UserBackend user = ApiClient.getInstance().soltatorGoApi.getUser(null).execute().body();
            if (user != null) {
                UserSync.syncUser(user);
                keepUser(user);
            }
        } catch (IOException e) {
            Log.w(TAG, "Sign-in failed", e);
        }
    }

    private static void keepUser(UserBackend user) {
        getWineListPrefs().edit().putLong("userId", user.getId())
                .putString("pref_key_membership", user.premium_subscription != null ? String.valueOf(user.premium_subscription.getName()) : null)
                .apply();
        SharedPreferences.Editor preferences = getPreferences().edit()
                .putString("pref_key_alias", user.getAlias())
                .putBoolean("pref_key_featured", Boolean.TRUE.equals(user.getIs_featured()));
        if (user.getAddress() != null) {
            preferences.putString("pref_key_country", user.getAddress().country)
                    .putString("pref_key_state", user.getAddress().state);
            // Some screens (the market's deals, promos and wish list) read them from the wine list store.
            getWineListPrefs().edit().putString("pref_key_country", user.getAddress().country)
                    .putString("pref_key_state", user.getAddress().state).apply();
        }
        preferences.apply();
    }
}
