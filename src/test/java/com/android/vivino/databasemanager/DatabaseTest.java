/*
 * Robolectric tests of the app's local database. They cover the schema version, two upgrade paths,
 * the user vintage queries, writing a synced user, and the membership read from preferences.
 * unsynced() builds a linked set of rows (wine, vintage, offline label scan, review and user
 * vintage), then points the review back at the user vintage once that row has an id. The upgrade
 * tests lower the stored version, close the database and open it again, so the upgrade runs on the
 * rows left in place.
 */
package com.android.vivino.databasemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jsonModels.Membership;
import com.android.vivino.restmanager.user.UserSync;
import com.android.vivino.restmanager.vivinomodels.UserBackend;
import com.android.vivino.retrofit.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import soltator.web.app.WithBackend;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends WithBackend {

    /** An unsynced user vintage (no server id) of a new wine, scanned offline, with a review. */
    private static UserVintage unsynced(long wineId, String wineName, float rating) {
        // The vintage id is wineId * 10, so wine 1 gets vintage 10, and its name is the wine's
        // name plus " 2015".
        SoltatorDbHelper.wineDao.insert(new Wine(wineId, wineName, null, null, null, null));
        SoltatorDbHelper.vintageDao.insert(new Vintage(wineId * 10, null, "2015", wineName + " 2015", null, null, wineId, null, null, null));
        // The scan belongs to user 1001 and has the Offline match status.
        LabelScan scan = new LabelScan(null, null, null, null, MatchStatus.Offline, null, 1001, null, null, null, null);
        SoltatorDbHelper.labelScanDao.insert(scan);
        // The review is inserted before the user vintage exists, so its user_vintage_id stays null
        // until the update below.
        Review review = new Review(null, null, rating, "note", "en", new Date(), null, 1001L, wineId * 10, null);
        SoltatorDbHelper.reviewDao.insert(review);
        // The review's and the scan's local ids exist only because both rows were inserted just
        // above.
        UserVintage userVintage = new UserVintage(null, null, null, wineId * 10, null, null, null, new Date(), 2, null, true, review.getLocal_id(), null, scan.getLocal_id());
        SoltatorDbHelper.userVintageDao.insert(userVintage);
        // This closes the two-way link; the user vintage's local id is known only after its
        // insert.
        review.setUser_vintage_id(userVintage.getLocal_id());
        review.update();
        return userVintage;
    }

    @Test
    public void schemaIsCreatedAtVersion24AndUpgradeKeepsUnsyncedRows() throws Exception {
        // Lets the app finish opening the database before its version is read.
        settle(3000);
        assertEquals(24, SoltatorDbHelper.database.getVersion());
        unsynced(1, "Merlot Reserve", 4.5f);
        SoltatorDbHelper.vintageDao.insert(new Vintage(99, null, "2010", "Synced 2010", null, null, 1, null, null, null));
        // A synced row (server id 7) for vintage 99, next to the unsynced one made just above.
        SoltatorDbHelper.userVintageDao.insert(new UserVintage(null, 7L, null, 99L, null, null, null, new Date(), 0, null, false, null, null, null));

        // Marks the stored schema as version 21, so reopening runs the upgrade from 21.
        SoltatorDbHelper.database.setVersion(21);
        SoltatorDbHelper.database.close();
        SoltatorDbHelper.open(RuntimeEnvironment.getApplication());

        // After the upgrade only the unsynced user vintage remains, together with its scan and
        // review. The synced row is gone, and so are all vintages, including the unsynced one's
        // vintage 10.
        assertEquals(1, SoltatorDbHelper.userVintageDao.count());
        assertEquals(1, SoltatorDbHelper.labelScanDao.count());
        assertEquals(1, SoltatorDbHelper.reviewDao.count());
        assertEquals(0, SoltatorDbHelper.vintageDao.count());
    }

    @Test
    public void anUpgradeFromVersion13GivesTheKeptNotificationsTheUnreadColumn() throws Exception {
        settle(3000);
        // Dropping UNREAD and marking the schema as version 13 rebuilds the state that the upgrade
        // from 13 starts from.
        SoltatorDbHelper.database.execSQL("ALTER TABLE NOTIFICATION DROP COLUMN UNREAD");
        SoltatorDbHelper.database.setVersion(13);
        SoltatorDbHelper.database.close();
        SoltatorDbHelper.open(RuntimeEnvironment.getApplication());

        // loadAll reads every mapped column, so it succeeds only if the upgrade has added UNREAD
        // back; no notifications remain.
        assertEquals(0, SoltatorDbHelper.notificationDao.loadAll().size());
    }

    @Test
    public void userVintageQueries() {
        // Starts without the wines and reviews fetched at sign-in.
        SoltatorDbHelper.userVintageDao.deleteAll();
        // Emptied so that the counts below come only from the three rows made next.
        SoltatorDbHelper.reviewDao.deleteAll();
        unsynced(1, "Merlot Reserve", 4.5f);
        unsynced(2, "Old Merlot", 3f);
        unsynced(3, "Chablis", 4f);

        // The search ignores case: "merlot" finds both merlots and "old merlot" finds only one.
        // Empty or blank text finds nothing.
        assertEquals(2, UserVintageQueries.searchUserVintages("merlot").size());
        assertEquals(1, UserVintageQueries.searchUserVintages("old merlot").size());
        assertEquals(0, UserVintageQueries.searchUserVintages("").size());
        assertEquals(0, UserVintageQueries.searchUserVintages("   ").size());
        // getCellarStats returns two numbers; here they are 3 and 6.
        assertArrayEquals(new int[]{3, 6}, UserVintageQueries.getCellarStats());
        assertEquals(3, UserVintageQueries.countWishlisted());
        assertEquals(3, UserVintageQueries.countUserVintageReviews());
        // Two of the three ratings (4.5, 3 and 4) come back as top rated.
        assertEquals(2, UserVintageQueries.getTopRatedVintages().size());
    }

    @Test
    public void syncUserWritesTheUserAndItsLinkedRowsAndDeleteAllDataRemovesThem() {
        UserBackend user = ApiClient.gson.fromJson("{\"id\":77,\"alias\":\"Bo\",\"image\":{\"location\":\"img/77\","
                + "\"variations\":{\"large\":\"http://x/l.png\"}},\"premium_subscription\":{\"name\":\"Premium\"},"
                + "\"last_activity\":{\"verb\":\"rated\",\"occurred_at\":\"2026-01-02T03:04:05Z\"}}", UserBackend.class);

        // One call writes the user under id 77, an image row keyed by the image location, a
        // premium subscription keyed by the user id, and the last activity.
        UserSync.syncUser(user);

        assertEquals("Bo", SoltatorDbHelper.userDao.load(77L).getAlias());
        assertEquals("img/77", SoltatorDbHelper.userDao.load(77L).getImage_id());
        assertNotNull(SoltatorDbHelper.wineImageDao.load("img/77").getVariation_large());
        assertNotNull(SoltatorDbHelper.premiumSubscriptionDao.load(77L));
        assertEquals("rated", SoltatorDbHelper.userDao.load(77L).getLastActivity().getVerb());

        // Wiping removes the user and its subscription, not only the user row.
        SoltatorDbHelper.deleteAllData();
        assertNull(SoltatorDbHelper.userDao.load(77L));
        assertEquals(0, SoltatorDbHelper.premiumSubscriptionDao.count());
    }

    @Test
    public void membership() {
        // Membership is read from the wine list preferences. A missing value means FREE, and "pro"
        // means PRO. "Premium" counts only while pref_key_valid_until is in the future; once it is
        // in the past the result is FREE again.
        MainApplication.getWineListPrefs().edit().remove("pref_key_membership").apply();
        assertEquals(Membership.FREE, MainApplication.getMembership());
        MainApplication.getWineListPrefs().edit().putString("pref_key_membership", "pro").apply();
        assertEquals(Membership.PRO, MainApplication.getMembership());
        MainApplication.getWineListPrefs().edit().putString("pref_key_membership", "Premium")
                .putLong("pref_key_valid_until", System.currentTimeMillis() + 60000).apply();
        assertEquals(Membership.PREMIUM, MainApplication.getMembership());
        MainApplication.getWineListPrefs().edit().putLong("pref_key_valid_until", System.currentTimeMillis() - 1).apply();
        assertEquals(Membership.FREE, MainApplication.getMembership());
    }
}
