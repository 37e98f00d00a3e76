/*
 * Checks against a test backend that the app's start signs in, stores the session and the user,
 * and that later starts bring the local database in line with the server. The `backend` object and
 * the `restart()` and `settle()` helpers come from `WithBackend`. Each test changes something on
 * the server or in local storage, calls `restart()`, and then reads what the app stored. Tests
 * that add server data remove it again in a `finally`, so other tests see the seeded state.
 */
package com.android.vivino.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vivino.MainApplication;
import com.android.vivino.database.ExtraHeaders;
import com.android.vivino.database.OAuthService;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.jsonModels.Membership;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.restmanager.user.UserSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;
import soltator.web.app.WithBackend;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithBackend {

    @Test
    public void theStartSignsInAgainstTheConfiguredServerAndSyncsTheUser() {
        // The client must point at the backend, and the Authorization header must carry the stored
        // OAuth token behind the "Bearer " prefix.
        assertEquals(backend.url(), ApiClient.getInstance().baseUrl);
        assertEquals("Bearer " + MainApplication.getOauthToken(), ExtraHeaders.get("Authorization"));
        assertEquals(backend.userId(), MainApplication.getUserId());
        // The user row is loaded by the session's user id, so this fails if the start stored the
        // session without writing the user.
        assertEquals(backend.userId(), (long) SoltatorDbHelper.userDao.load(MainApplication.getUserId()).getId());
        assertEquals("us", ApiClient.getInstance().getPreferences().getString("pref_key_country", null));
        // First and last name are joined with one space; a missing preference reads as null and
        // gives "null" in the string, so the check fails.
        assertEquals("Ana Cork", ApiClient.getInstance().getPreferences().getString("pref_key_first_name", null) + " " + ApiClient.getInstance().getPreferences().getString("pref_key_last_name", null));
        // The alias rebuilt from preferences must match the database row, so both stores were
        // written from the same user.
        assertEquals(SoltatorDbHelper.userDao.load(backend.userId()).getAlias(), UserSync.userFromPreferences().getAlias());
    }

    @Test
    public void aPremiumSubscriptionUntilTomorrowCountsFromTheNextStart() {
        // The seeded user has none; the past date is the expiry check's own case (DatabaseTest).
        assertEquals(Membership.FREE, MainApplication.getMembership());
        // The `finally` clears the subscription on the backend whatever the assertions do.
        try {
            // 86_400_000 ms is 24 hours, so the subscription ends one day from now.
            backend.subscribe("Premium", System.currentTimeMillis() + 86_400_000L);
            // The table as the first commit's schema (version 24) made it.
            SoltatorDbHelper.database.execSQL("DROP TABLE \"PREMIUM_SUBSCRIPTION\"");
            // Recreating the table empty removes any earlier local row, so PREMIUM after the
            // restart can only come from what the start fetched and wrote.
            SoltatorDbHelper.database.execSQL("CREATE TABLE \"PREMIUM_SUBSCRIPTION\" (\"ID\" INTEGER PRIMARY KEY ,\"NAME\" TEXT)");
            restart();
            assertEquals(Membership.PREMIUM, MainApplication.getMembership());
        } finally {
            backend.subscribe(null, 0);
        }
    }

    @Test
    public void aLaterStartReplacesTheUsersStylesAndTheirRankings() {
        long styles = SoltatorDbHelper.userWineStyleDao.count(), rankings = SoltatorDbHelper.rankingDao.count();
        // Guards the seed: with zero rows, the equalities after the restart would pass without
        // proving anything.
        assertTrue(styles > 0 && rankings > 0);
        restart();
        // Equal counts after a second start show the rows were replaced, not appended again.
        assertEquals(styles, SoltatorDbHelper.userWineStyleDao.count());
        assertEquals(rankings, SoltatorDbHelper.rankingDao.count());
    }

    @Test
    public void aLaterStartDropsTheRowsThatTheServerDeletedAndKeepsTheUnsyncedOnes() throws Exception {
        long wines = SoltatorDbHelper.userVintageDao.count(), styles = SoltatorDbHelper.userWineStyleDao.count();
        long reviews = SoltatorDbHelper.reviewDao.count(), rankings = SoltatorDbHelper.rankingDao.count();
        // Rated elsewhere: a Rioja, the user's first wine of its style.
        long rioja = ApiClient.getInstance().soltatorGoApi.addWine(backend.userId(), 4103, new AddWineBody(null, null, null, null)).execute().body().getId();
        ApiClient.getInstance().soltatorGoApi.createReview(rioja, 4f, "").execute();
        restart();
        // The rated wine brings one new style with it.
        assertEquals(styles + 1, SoltatorDbHelper.userWineStyleDao.count());
        // This row is only inserted into the local DAO, so the server never sees it.
        UserVintage unsynced = new UserVintage(null, null, null, 4104L, null, null, null, new Date(), 0, null, true, null, null, null);
        SoltatorDbHelper.userVintageDao.insert(unsynced);
        ApiClient.getInstance().soltatorGoApi.deleteUserVintage(rioja).execute();
        restart();
        // Trace: baseline w; after the first restart w+1 with the Rioja; w+2 with the unsynced
        // row; the server deletes the Rioja and restarts, leaving w+1, the unsynced row.
        assertEquals(wines + 1, SoltatorDbHelper.userVintageDao.count());
        assertNotNull(SoltatorDbHelper.userVintageDao.load(unsynced.getLocal_id()));
        // Styles, reviews and rankings return to their baselines because the only ones added came
        // with the deleted Rioja.
        assertEquals(styles, SoltatorDbHelper.userWineStyleDao.count());
        assertEquals(reviews, SoltatorDbHelper.reviewDao.count());
        assertEquals(rankings, SoltatorDbHelper.rankingDao.count());
    }

    @Test
    public void aLaterStartStoresTheWinesPastTheFirstPageAndDropsOneDeletedThere() throws Exception {
        long wines = SoltatorDbHelper.userVintageDao.count();
        List<Long> added = new ArrayList<>();
        try {
            // 500 wines are enough to run past the first page of results.
            for (int i = 0; i < 500; i++) {
                added.add(ApiClient.getInstance().soltatorGoApi.addWine(backend.userId(), 4103, new AddWineBody(null, null, null, null)).execute().body().getId());
            }
            // As on a new device, where nothing of them is stored yet.
            SoltatorDbHelper.userVintageDao.deleteAll();
            restart();
            // Every added wine, including those beyond the first page, must be stored.
            assertEquals(wines + 500, SoltatorDbHelper.userVintageDao.count());
            // `remove(0)` takes the id out of the list, so the `finally` does not delete it a
            // second time.
            ApiClient.getInstance().soltatorGoApi.deleteUserVintage(added.remove(0)).execute();
            restart();
            assertEquals(wines + 499, SoltatorDbHelper.userVintageDao.count());
        } finally {
            // Deletes the remaining added wines on the server so later tests start from the seeded
            // count.
            for (long id : added) {
                ApiClient.getInstance().soltatorGoApi.deleteUserVintage(id).execute();
            }
        }
    }

    @Test
    public void aServerErrorOnTheRefreshKeepsTheSessionForTheNextCall() throws Exception {
        settle(2000);
        backend.expireTokens();
        // With the token endpoint failing, the refresh cannot succeed, and the call comes back as
        // 401.
        backend.failRequests("oauth/token");
        assertEquals(401, ApiClient.getInstance().soltatorGoApi.getUser(null).execute().code());
        // The failed refresh must not clear the refresh token, or the session would be lost on a
        // server error.
        assertNotNull(MainApplication.getRefreshToken());
        backend.clearFailures();
        // Once the endpoint works again, the same stored refresh token is enough for the call to
        // succeed.
        assertTrue(ApiClient.getInstance().soltatorGoApi.getUser(null).execute().isSuccessful());
    }

    @Test
    public void aRefusedRefreshEndsTheSessionAndTheNextStartSignsInAgain() {
        MainApplication.clearSession();
        // Token strings the backend never issued, so the refresh at the next start is refused.
        MainApplication.setOauthToken("expired");
        MainApplication.setRefreshToken("revoked");
        restart();
        // The refused refresh clears both tokens.
        assertNull(MainApplication.getOauthToken());
        assertNull(MainApplication.getRefreshToken());
        restart();
        // With no session left, the following start signs in again and puts the new token in the
        // header.
        assertNotNull(MainApplication.getRefreshToken());
        assertEquals("Bearer " + MainApplication.getOauthToken(), ExtraHeaders.get("Authorization"));
    }

    @Test
    public void aWrongPasswordStoresNothing() throws Exception {
        // The session is cleared first, so any token or header found afterwards could only come
        // from this login.
        MainApplication.clearSession();
        Response<?> response = OAuthService.loginWithPassword(backend.username(), "wrong");
        assertFalse(response.isSuccessful());
        assertNull(MainApplication.getOauthToken());
        assertNull(ExtraHeaders.get("Authorization"));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheCallRetried() throws Exception {
        settle(2000);
        String before = MainApplication.getOauthToken();
        backend.expireTokens();
        // After the server expires the tokens, the call still succeeds, and the stored token has
        // changed.
        assertTrue(ApiClient.getInstance().soltatorGoApi.getUser(null).execute().isSuccessful());
        assertNotEquals(before, MainApplication.getOauthToken());
        // The header must follow the refreshed token, not keep the old one.
        assertEquals("Bearer " + MainApplication.getOauthToken(), ExtraHeaders.get("Authorization"));
    }
}
