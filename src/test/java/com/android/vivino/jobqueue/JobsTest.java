/*
 * Tests of the app's background jobs. Each test seeds rows with vintage() or userVintage(), adds a
 * job, and then waits with waitFor for one of three outcomes: an EventBus event caught by
 * Listener, a database state, or a request logged by backend. seen records how many requests were
 * logged before the test, so requests(), count() and served() look only at this test's traffic.
 * pointAt changes the global API client, so every test that points it at NOWHERE points it back at
 * backend.url() in a finally block. The explore jobs call onRun directly, so their results are
 * ready when the call returns.
 */
package com.android.vivino.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.soltator.winedetails.data.WineDetailsRefreshEvent;
import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.CellarHistoryDao;
import com.android.vivino.databasemanager.vivinomodels.CommunityReviewDao;
import com.android.vivino.databasemanager.vivinomodels.FollowingReviewDao;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.LabelScan;
import com.android.vivino.databasemanager.vivinomodels.Place;
import com.android.vivino.databasemanager.vivinomodels.Price;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.jobqueue.events.CellarUpdateEvent;
import com.android.vivino.jobqueue.events.CellarUpdateJob;
import com.android.vivino.jobqueue.events.LocalChangeEvent;
import com.android.vivino.jobqueue.events.SearchRefreshEvent;
import com.android.vivino.jobqueue.events.SearchResultsEvent;
import com.android.vivino.jobqueue.events.SyncReferenceDataJob;
import com.android.vivino.jobqueue.events.UserWineStylesEvent;
import com.android.vivino.jobqueue.events.VintageChangedEvent;
import com.android.vivino.jobqueue.events.VintageDeletedEvent;
import com.android.vivino.jobqueue.events.VintageListBundle;
import com.android.vivino.jobqueue.events.WinePricesBundle;
import com.android.vivino.jobqueue.events.WineReviewsFailedEvent;
import com.android.vivino.jobqueue.events.WishlistChangedEvent;
import com.android.vivino.jsonModels.PurchaseItem;
import com.android.vivino.requestbodies.AddWineBody;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.birbit.android.jobqueue.Job;
import com.soltator.android.checkout.CheckoutPriceJob;
import com.soltator.android.checkout.results.PartialCheckoutResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import soltator.web.app.WithBackend;

/** Each job run as the program runs it (added to the JobManager, or onRun on the caller's thread) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends WithBackend {

    /**
     * A base URL on which nothing listens, so every request fails to connect.
     */
    private static final String NOWHERE = "http://127.0.0.1:1/";

    /**
     * Jobs post events from worker threads while the test thread reads them, so the list is
     * synchronized, and find() holds its lock while iterating.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final Listener listener = new Listener();
    /**
     * Index into backend.requests() at the start of the test; requests() returns only the entries
     * after it.
     */
    private int seen;

    /** EventBus 2.4 hands every posted event to onEvent(Object) as well. */
    public class Listener {
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    @Before
    public void listen() {
        // Registered before any job is added, so no event is missed.
        EventBus.getDefault().register(listener);
        seen = backend.requests().size();
        // The tests store the user's wines and prices they need themselves.
        SoltatorDbHelper.userVintageDao.deleteAll();
        SoltatorDbHelper.priceAvailabilityDao.deleteAll();
    }

    @After
    public void stopListening() {
        // EventBus.getDefault() is shared, so without this an earlier test's listener would keep
        // collecting events.
        EventBus.getDefault().unregister(listener);
    }

    // ---------------------------------------------------------------- helpers

    private static void add(Job job) {
        // Returns at once; the job runs on the JobManager's own threads, which is why the tests
        // wait for its effects.
        MainApplication.getJobManager().addJobInBackground(job);
    }

    /** Lets the jobs run until the condition holds (at most 10 s). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of settle(100), about 10 s. The method returns the last check instead
        // of failing, so the caller decides what a timeout means.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    private <T> T event(Class<T> type) throws InterruptedException {
        // On timeout, assertNotNull fails with the message "posted " followed by the type name.
        waitFor(() -> find(type) != null);
        assertNotNull("posted " + type.getSimpleName(), find(type));
        return find(type);
    }

    private <T> T find(Class<T> type) {
        synchronized (events) {
            for (Object e : events) {
                // Returns the first match in posting order, so an earlier event of the same type
                // wins.
                if (type.isInstance(e)) return type.cast(e);
            }
        }
        return null;
    }

    /** Waits for the stand-in to serve a request starting with e.g. "PUT /user_vintages/8101/location -> 200". */
    private void served(String request) throws InterruptedException {
        // The failure message lists every request seen, to show what was served instead.
        assertTrue("served " + request + " in " + requests(), waitFor(() -> count(request) > 0));
    }

    private int count(String request) {
        // A prefix match, so "PUT /user_vintages/8101/" counts both the location and the price
        // requests.
        return (int) requests().stream().filter(r -> r.startsWith(request)).count();
    }

    /** The requests served since the test began. */
    private List<String> requests() {
        List<String> all = backend.requests();
        return all.subList(seen, all.size());
    }

    /** A local vintage of a seeded wine with its style. */
    private static Vintage vintage(long id, long wineId, long styleId, String year) {
        // insertOrReplace lets several vintages share a wine (4001 and 4002 both use 301); the
        // wine's last field is the style id.
        SoltatorDbHelper.wineDao.insertOrReplace(new Wine(wineId, "Wine " + wineId, null, null, null, styleId));
        Vintage vintage = new Vintage(id, null, year, "Wine " + wineId + " " + year, null, null, wineId, null, null, null);
        SoltatorDbHelper.vintageDao.insertOrReplace(vintage);
        return vintage;
    }

    /** A local user vintage; serverId null: not yet on the server. */
    private static UserVintage userVintage(Long serverId, long vintageId) {
        // Only the server id, vintage id and date are set; the rest are null, 0 or false.
        UserVintage userVintage = new UserVintage(null, serverId, null, vintageId, null, null, null, new Date(), 0, null, false, null, null, null);
        SoltatorDbHelper.userVintageDao.insert(userVintage);
        return userVintage;
    }

    private static UserVintage reload(UserVintage userVintage) {
        // detachAll empties the DAO's identity cache, so load reads the row again. Without it,
        // load could return the test's own object, untouched by the job's writes.
        SoltatorDbHelper.userVintageDao.detachAll();
        return SoltatorDbHelper.userVintageDao.load(userVintage.getLocal_id());
    }

    /** Points the app's clients at a server; NOWHERE is a port where none listens. */
    private static void pointAt(String url) {
        System.setProperty(ApiClient.BASE_URL_PROPERTY, url);
        // init reads the base URL property again, so the new address takes effect for requests
        // made after this call.
        ApiClient.init(RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- reference data, reviews

    @Test
    public void syncReferenceDataRefillsTheTables() throws Exception {
        // Waits for the sync done at start (3 volumes), then lets it settle and clears events, so
        // the refresh event checked below comes from this job.
        assertTrue(waitFor(() -> SoltatorDbHelper.volumeDao.count() == 3)); // the start's sync
        settle(300);
        events.clear();
        SoltatorDbHelper.grapeDao.deleteAll();
        SoltatorDbHelper.wineStyleDao.deleteAll();

        add(new SyncReferenceDataJob());

        assertTrue(waitFor(() -> SoltatorDbHelper.wineStyleDao.count() == 15));
        event(WineDetailsRefreshEvent.class);
        // After the refill: 15 styles, 15 grapes, 5 countries and 4 style levels.
        assertEquals(15, SoltatorDbHelper.grapeDao.count());
        assertEquals(5, SoltatorDbHelper.countryDao.count());
        assertEquals(4, SoltatorDbHelper.wineStyleLevelDao.count());
    }

    @Test
    public void wineReviewsSavesTheUsersTheFollowedAndTheCommunityReviews() throws Exception {
        vintage(4001, 301, 32, "2016");

        add(new WineReviewsJob(4001, 1));

        assertEquals(Long.valueOf(4001), event(LocalChangeEvent.class).vintageId);
        assertNotNull(SoltatorDbHelper.reviewDao.queryBuilder().where(ReviewDao.Properties.Id.eq(7001)).unique());
        assertEquals(1, SoltatorDbHelper.followingReviewDao.queryBuilder().where(FollowingReviewDao.Properties.WineId.eq(301)).count());
        assertEquals(2, SoltatorDbHelper.communityReviewDao.queryBuilder().where(CommunityReviewDao.Properties.WineId.eq(301)).count());
        // The request takes wine 301 and year 2016 from the vintage seeded above.
        served("GET /wines/301/reviews?vintage_year=2016&limit=20 -> 200");
    }

    @Test
    public void aBaseJobMeetingAnUnreachableServerIsCancelledAndReportsTheFailure() throws Exception {
        vintage(4001, 301, 32, "2016");
        pointAt(NOWHERE);
        try {
            add(new WineReviewsJob(4001, 1));
            event(WineReviewsFailedEvent.class);
            // Checked at once with find, not event: once the failure is posted, no change event
            // must have come before it.
            assertNull(find(LocalChangeEvent.class));
        } finally {
            pointAt(backend.url());
        }
    }

    // ---------------------------------------------------------------- user vintages

    @Test
    public void postReviewCreatesTheUserVintageThenTheReviewAndRefreshesTheStyle() throws Exception {
        vintage(4003, 302, 24, "2019");
        UserVintage userVintage = userVintage(null, 4003);
        Review review = new Review(null, null, 4f, "Buttery", "en", new Date(), null, 1001L, 4003L, null);

        // Creates the user vintage on the server first and then the review, so the review can
        // carry the new server id.
        add(new PostReviewJob(userVintage, review));

        assertEquals(1001, event(UserWineStylesEvent.class).userId);
        Long serverId = reload(userVintage).getId();
        assertNotNull(serverId);
        // Clears the review cache for the same reason as in reload().
        SoltatorDbHelper.reviewDao.detachAll();
        Review posted = SoltatorDbHelper.reviewDao.load(review.getLocal_id());
        assertNotNull(posted.getId());
        assertEquals(serverId, posted.getUser_vintage_id());
        // The user's style row for style 24, which is wine 302's style, now counts this one
        // rating.
        assertEquals(1, SoltatorDbHelper.userWineStyleDao.queryBuilder().where(UserWineStyleDao.Properties.Style_id.eq(24)).unique().getRatings_count());
    }

    @Test
    public void postReviewFoldsItsRatingIntoTheStylesAverageAndTakesAWineThatIsNotStored() throws Exception {
        vintage(4003, 302, 24, "2019");
        SoltatorDbHelper.userWineStyleDao.deleteAll();
        // Style 24 starts with one rating averaging 3.
        SoltatorDbHelper.userWineStyleDao.insert(new UserWineStyle(1L, 24, null, 1001, 1, 3f, null, null));
        // Only constructed, never added: the constructor folds the new rating in, (3 * 1 + 5) / 2
        // = 4.
        new PostReviewJob(userVintage(null, 4003), new Review(null, null, 5f, "Rich", "en", new Date(), null, 1001L, 4003L, null));
        assertEquals(4f, SoltatorDbHelper.userWineStyleDao.load(1L).getRatings_average(), 0f);

        SoltatorDbHelper.vintageDao.insertOrReplace(new Vintage(4099L, null, "2019", "Unknown 2019", null, null, 999L, null, null, null));
        // Vintage 4099 belongs to wine 999, which is not stored; the test passes if the
        // constructor does not throw.
        new PostReviewJob(userVintage(null, 4099), new Review(null, null, 4f, "Fine", "en", new Date(), null, 1001L, 4099L, null));
    }

    @Test
    public void aBaseJob2MeetingAnUnreachableServerIsRetriedUpToItsLimitThenCancelled() throws Exception {
        vintage(4003, 302, 24, "2019");
        Review review = new Review(null, null, 4f, "Buttery", "en", new Date(), null, 1001L, 4003L, null);
        AtomicInteger runs = new AtomicInteger();
        PostReviewJob job = new PostReviewJob(userVintage(null, 4003), review) {
            @Override
            public void onRun() throws Throwable {
                // Counts each attempt before it runs, so the count includes runs that fail.
                runs.incrementAndGet();
                super.onRun();
            }

            @Override
            protected int getRetryLimit() {
                // Allows two runs in all before the job gives up.
                return 2;
            }
        };
        pointAt(NOWHERE);
        try {
            add(job);
            // The review row is gone once the job has given up, and by then exactly two runs were
            // made.
            assertTrue(waitFor(() -> SoltatorDbHelper.reviewDao.load(review.getLocal_id()) == null));
            assertEquals(2, runs.get());
        } finally {
            pointAt(backend.url());
        }
    }

    @Test
    public void addWineCreatesTheUserVintageOnTheServerWithItsPlace() throws Exception {
        Place place = new Place(null, 77L, "Wine bar");
        SoltatorDbHelper.placeDao.insert(place);
        // The user vintage refers to the place by its local id, which the insert above assigned.
        UserVintage userVintage = new UserVintage(null, null, null, 4005L, null, null, place.getLocal_id(), new Date(), 0, null, false, null, null, null);
        SoltatorDbHelper.userVintageDao.insert(userVintage);

        add(new AddWineJob(userVintage));

        served("POST /users/1001/vintages/4005 -> 201");
        assertTrue(waitFor(() -> reload(userVintage).getId() != null));
        // The place still resolves by name after the server's answer has been written to the row.
        assertEquals("Wine bar", reload(userVintage).getPlace().getName());
        assertEquals(userVintage.getLocal_id(), event(VintageChangedEvent.class).localId);
    }

    @Test
    public void locationAndPriceWaitForThePhotoMatchThenReachTheServer() throws Exception {
        Place place = new Place(null, 77L, "Wine bar");
        SoltatorDbHelper.placeDao.insert(place);
        Price price = new Price(null, 25.0, null, null, 2, 1, null);
        SoltatorDbHelper.priceDao.insert(price);
        // The scan has no match status yet and is tied to vintage 4017 and user vintage 8101.
        LabelScan scan = new LabelScan(null, 9001L, null, null, null, null, 1001, null, 4017L, 8101L, null);
        SoltatorDbHelper.labelScanDao.insert(scan);
        UserVintage userVintage = new UserVintage(null, 8101L, null, 4017L, null, price.getId(), place.getLocal_id(), new Date(), 0, null, true, null, null, scan.getLocal_id());
        SoltatorDbHelper.userVintageDao.insert(userVintage);

        add(new UserVintageLocationJob(userVintage));
        add(new UserVintagePriceJob(userVintage));
        settle(500);
        // After 500 ms neither job has sent anything, because the scan is not matched yet.
        assertEquals(0, count("PUT /user_vintages/8101/"));
        // Marking the scan Matched releases both jobs.
        scan.setMatch_status(MatchStatus.Matched);
        scan.update();

        served("PUT /user_vintages/8101/location -> 200");
        served("PUT /user_vintages/8101/price -> 200");
        // A CellarUpdateJob is posted on the bus, and its first user vintage is 8101.
        assertEquals(8101, (long) event(CellarUpdateJob.class).userVintages.get(0).getId());
    }

    @Test
    public void deleteUserVintageRemovesTheRowsAtOnceThenOnTheServer() throws Exception {
        vintage(4012, 310, 50, "2014");
        Review review = new Review(null, null, 4.5f, "Toasty", "en", new Date(), 8103L, 1001L, 4012L, null);
        SoltatorDbHelper.reviewDao.insert(review);
        UserVintage userVintage = new UserVintage(null, 8103L, null, 4012L, null, null, null, new Date(), 0, null, true, review.getLocal_id(), null, null);
        SoltatorDbHelper.userVintageDao.insert(userVintage);

        add(new DeleteUserVintageJob(userVintage));

        // Checked with no wait, so the user vintage and its review are already gone by the time
        // add returns; the server delete follows.
        assertNull(SoltatorDbHelper.userVintageDao.load(userVintage.getLocal_id()));
        assertNull(SoltatorDbHelper.reviewDao.load(review.getLocal_id()));
        assertEquals((long) userVintage.getLocal_id(), event(VintageDeletedEvent.class).localId);
        served("DELETE /user_vintages/8103 -> 204");
        event(UserWineStylesEvent.class);
        // The delete is followed by a refetch of the user's style 50, which is wine 310's style.
        served("GET /users/1001/wine-styles/50 -> 200");
    }

    @Test
    public void wishlistFlagsTheRowsAtOnceThenCreatesAndWishlistsOnTheServer() throws Exception {
        UserVintage userVintage = userVintage(null, 4019);
        // Held, so the row is read before the server's answer replaces it.
        backend.holdRequests("users/1001/vintages/4019");

        add(new WishlistJob(userVintage));

        // The flag and its event are set locally at once, while the server request is still held.
        assertTrue(event(WishlistChangedEvent.class).wishlisted);
        assertTrue(reload(userVintage).getWishlisted());
        backend.clearFailures();
        served("POST /users/1001/vintages/4019 -> 201");
        // The POST gives the row a server id, and the wishlist PUT then uses that id.
        assertTrue(waitFor(() -> reload(userVintage).getId() != null));
        Long serverId = reload(userVintage).getId();
        served("PUT /user_vintages/" + serverId + "/wishlist -> 200");
        // The row stays wishlisted after the server's answer replaces it.
        assertTrue(waitFor(() -> reload(userVintage).getWishlisted()));
    }

    @Test
    public void changeUserVintageCreatesAnUnsyncedOneAndRematchesTheLabelOfASyncedOne() throws Exception {
        UserVintage unsynced = userVintage(null, 4015);
        // Creates a server user vintage for vintage 4014 with label scan 9002, directly through
        // the API, to obtain a real server id.
        Long serverId = ApiClient.getInstance().soltatorGoApi.addWine(1001, 4014, new AddWineBody(null, 9002L, null, null)).execute().body().getId();
        // The local copy names vintage 4015 while the server row is for 4014; having a server id
        // makes the change job rematch label 9002 instead of creating a row.
        UserVintage synced = new UserVintage(null, serverId, 9002L, 4015L, null, null, null, new Date(), 0, null, false, null, null, null);
        SoltatorDbHelper.userVintageDao.insert(synced);

        add(new ChangeUserVintageJob(unsynced));
        add(new ChangeUserVintageJob(synced));

        // The unsynced row is created for its own vintage 4015.
        served("POST /users/1001/vintages/4015 -> 201");
        served("PUT /scans/label/9002/_rematch -> 200");
        assertTrue(waitFor(() -> reload(unsynced).getId() != null));
        assertNotNull(event(VintageChangedEvent.class));
    }

    @Test
    public void wineCorrectionIsSent() throws Exception {
        add(new WineCorrectionJob("Estate Chardonnay", "Oak Hollow Cellars", "2019", WineType.WHITE, "Napa Valley", "us", "Chardonnay", 302, "Wrong year"));

        // The correction is posted for wine 302, the id passed to the job.
        served("POST /wines/302/corrections -> 201");
    }

    // ---------------------------------------------------------------- cellar and prices

    @Test
    public void cellarUpdateSavesTheActionItsHistoryAndTheCount() throws Exception {
        UserVintage userVintage = userVintage(8201L, 4001);

        // Written with its full name because the imported events.CellarUpdateJob has the same
        // simple name.
        add(new com.android.vivino.jobqueue.CellarUpdateJob(vintage(4001, 301, 32, "2016")));

        assertEquals(4001, event(CellarUpdateEvent.class).vintageId);
        assertNotNull(SoltatorDbHelper.cellarActionDao.load(4001L));
        // Two history rows are stored for cellar 4001, and the user vintage's cellar count becomes
        // 1.
        assertEquals(2, SoltatorDbHelper.cellarHistoryDao.queryBuilder().where(CellarHistoryDao.Properties.Local_cellar_id.eq(4001)).count());
        assertEquals(1, reload(userVintage).getCellar_count());
    }

    @Test
    public void priceAvailabilityAsksForTheWinesVintagesButTheNonVintage() throws Exception {
        vintage(4001, 301, 32, "2016");
        vintage(4002, 301, 32, "2017");
        // The "U.V." year marks the non-vintage, which the job leaves out of the request.
        vintage(4990, 301, 101, "U.V.");

        add(new PriceAvailabilityJob(301));

        WinePricesBundle bundle = event(WinePricesBundle.class);
        assertEquals(Long.valueOf(301), bundle.wineId);
        // 4022 (2018) is stored at sign-in as one of the user's wines.
        assertEquals(new java.util.HashSet<>(Arrays.asList(4001L, 4002L, 4022L)), bundle.prices.keySet());
        assertNotNull(SoltatorDbHelper.priceAvailabilityDao.load(4002L));
    }

    @Test
    public void syncVintageIdsRefetchesThePricesOfTheUsersVintages() throws Exception {
        userVintage(8101L, 4017);
        // One synced user vintage (vintage 4017) and one unsynced (vintage 4011); the price table
        // was emptied in listen().
        userVintage(null, 4011);

        add(new SyncVintageIdsJob());

        // Ends with two price rows, one of them for 4017.
        assertTrue(waitFor(() -> SoltatorDbHelper.priceAvailabilityDao.count() == 2));
        assertNotNull(SoltatorDbHelper.priceAvailabilityDao.load(4017L));
    }

    @Test
    public void checkoutPricePricesTheItemsTheMerchantSells() throws Exception {
        // Asks merchant 502 to price 3 bottles of 4017 and 1 of 4013.
        add(new CheckoutPriceJob("5501", Arrays.asList(item(4017, 3), item(4013, 1)), 502L));

        PartialCheckoutResult result = event(PartialCheckoutResult.class);
        assertEquals(1, result.pricedItems.size());
        assertEquals(Long.valueOf(6035), result.pricedItems.get(0).priceId);
        // Only 4017 gets a price (id 6035); 4013 is returned as unpriced.
        assertEquals(Collections.singletonList(4013L), result.unpricedVintageIds);
        // bottle_count=3 comes from the 4017 item's unit_count.
        served("GET /prices/6035/purchase_orders/_calculate?ignore_shipping=true&bottle_count=3&country=us");
    }

    private static PurchaseItem item(long vintageId, int bottles) {
        // Only the vintage id and unit_count are set, which is all this job is given here.
        PurchaseItem item = new PurchaseItem();
        item.vintage = new VintageBackend();
        item.vintage.setId(vintageId);
        item.unit_count = bottles;
        return item;
    }

    @Test
    public void priceRangeStoresTheRangeAndResetsTheSearchesWhenTheCurrencyChanged() throws Exception {
        add(new PriceRangeJob());
        SearchRefreshEvent first = event(SearchRefreshEvent.class);
        // The first run reports success false and stores a USD range.
        assertFalse(first.success);
        assertEquals("USD", WineExplorerSearchStore.getPriceRange().currency.getCurrencyCode());

        // commit() writes synchronously, so the next job reads the stored range as EUR, which now
        // differs from the fetched USD.
        ApiClient.getInstance().getPreferences().edit().putString("PREF_KEY_PRICE_RANGE", "{\"currency\":\"EUR\"}").commit();
        events.clear();
        add(new PriceRangeJob());

        // After the currency change the run reports success, and both searches' maximum is reset
        // to the default maximum from the first run's event.
        assertTrue(event(SearchRefreshEvent.class).success);
        assertEquals(first.priceRange.defaults.maximum, WineExplorerSearchStore.getSearch().getPrice_range_maximum(), 0.001);
        assertEquals(first.priceRange.defaults.maximum, WineExplorerSearchStore.getStoreFrontSearch().getPrice_range_maximum(), 0.001);
    }

    // ---------------------------------------------------------------- explore (run on the caller's thread)

    @Test
    public void exploreWinesSavesTheVintagesAndTheirPrices() throws Exception {
        ExploreWinesJob job = new ExploreWinesJob(new Grape(2L), null);
        // resetSearch is called before onRun, which here runs on the test's thread and returns
        // only when finished.
        job.resetSearch();

        job.onRun();

        assertEquals(9, job.vintages.size());
        assertEquals(job.vintages, event(VintageListBundle.class).vintages);
        assertNotNull(SoltatorDbHelper.vintageDao.load(4010L));
        // Each of the 9 vintages found is stored, and each has a price row.
        assertEquals(9, SoltatorDbHelper.priceAvailabilityDao.count());
    }

    @Test
    public void exploreVintagesFetchesAMerchantsVintagesWithTheirFirstPrice() throws Exception {
        ExploreVintagesJob job = new ExploreVintagesJob(502);
        job.setPaging(50, 5);

        job.onRun();

        // Vintage 4017's first price is 6035, the same price id that the checkout job used for
        // merchant 502.
        assertEquals(6035, job.pricesByVintage.get(4017L).id);
        assertEquals(job.vintages, event(SearchResultsEvent.class).vintages);
        assertNotNull(SoltatorDbHelper.vintageDao.load(4017L));
        served("GET /merchants/502/vintages/_explore");
    }

    @Test
    public void similarVintagesFindsOtherWinesOfTheStyle() throws Exception {
        vintage(4001, 301, 32, "2016");
        SimilarVintagesJob job = new SimilarVintagesJob(4001L);

        // Called directly, so the list is filled on return.
        job.findSimilarVintages();

        // Other wines of style 32 in the returned order; 4004 is also the first similar wine on
        // the details page.
        assertEquals(Arrays.asList(4004L, 4020L, 4021L), ids(job.vintages));
    }

    private static List<Long> ids(List<Vintage> vintages) {
        // Keeps the input order, so the comparison above checks both which ids come back and their
        // order.
        List<Long> ids = new ArrayList<>();
        for (Vintage vintage : vintages) ids.add(vintage.getId());
        return ids;
    }
}
