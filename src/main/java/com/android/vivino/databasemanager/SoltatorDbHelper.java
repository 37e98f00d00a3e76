/*
 * Opens the app's greenDAO-backed SQLite database and publishes the writable handle and one DAO
 * per entity as static fields, so the rest of the app reaches storage through this class once open
 * has run. open builds the helper, which triggers table creation or the upgrade path, then takes
 * each DAO from one DaoSession. On a schema upgrade many tables are dropped and recreated. Offline
 * label scans, with their user vintages and reviews, are copied to temporary tables first and
 * copied back afterwards. The NOTIFICATION, USER and WINE_IMAGE tables are not dropped but patched
 * with ALTER statements chosen by the old version. Static helpers wrap transactions, raw queries,
 * wiping rows and copying the database file to external storage.
 */
package com.android.vivino.databasemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.vivinomodels.ActivityDao;
import com.android.vivino.databasemanager.vivinomodels.ActivityStatisticsDao;
import com.android.vivino.databasemanager.vivinomodels.BadgesDao;
import com.android.vivino.databasemanager.vivinomodels.CellarActionDao;
import com.android.vivino.databasemanager.vivinomodels.CellarHistoryDao;
import com.android.vivino.databasemanager.vivinomodels.CommunityReviewDao;
import com.android.vivino.databasemanager.vivinomodels.CorrectionCommentDao;
import com.android.vivino.databasemanager.vivinomodels.CorrectionsDao;
import com.android.vivino.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.databasemanager.vivinomodels.DaoMaster;
import com.android.vivino.databasemanager.vivinomodels.DaoSession;
import com.android.vivino.databasemanager.vivinomodels.DbCurrencyDao;
import com.android.vivino.databasemanager.vivinomodels.DrinkingWindowDao;
import com.android.vivino.databasemanager.vivinomodels.EventDao;
import com.android.vivino.databasemanager.vivinomodels.ExpertReviewDao;
import com.android.vivino.databasemanager.vivinomodels.ExpertReviewerDao;
import com.android.vivino.databasemanager.vivinomodels.FollowFriendsChangelogDao;
import com.android.vivino.databasemanager.vivinomodels.FollowingReviewDao;
import com.android.vivino.databasemanager.vivinomodels.FoodDao;
import com.android.vivino.databasemanager.vivinomodels.FoodToWineDao;
import com.android.vivino.databasemanager.vivinomodels.FoodToWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeToCorrectionsDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeToCountryDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeToRegionDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeToWineDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeToWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.HelpfulReviewDao;
import com.android.vivino.databasemanager.vivinomodels.ItemCount;
import com.android.vivino.databasemanager.vivinomodels.ItemCountDao;
import com.android.vivino.databasemanager.vivinomodels.KeywordDao;
import com.android.vivino.databasemanager.vivinomodels.LabelScanDao;
import com.android.vivino.databasemanager.vivinomodels.LastActivityDao;
import com.android.vivino.databasemanager.vivinomodels.LatestReviewDao;
import com.android.vivino.databasemanager.vivinomodels.LightWineryDao;
import com.android.vivino.databasemanager.vivinomodels.MerchantDao;
import com.android.vivino.databasemanager.vivinomodels.MixpanelTweakDao;
import com.android.vivino.databasemanager.vivinomodels.NotificationDao;
import com.android.vivino.databasemanager.vivinomodels.OtherFollowersDao;
import com.android.vivino.databasemanager.vivinomodels.PlaceDao;
import com.android.vivino.databasemanager.vivinomodels.PremiumSubscriptionDao;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailabilityDao;
import com.android.vivino.databasemanager.vivinomodels.PriceDao;
import com.android.vivino.databasemanager.vivinomodels.QuickCompareDao;
import com.android.vivino.databasemanager.vivinomodels.RankingDao;
import com.android.vivino.databasemanager.vivinomodels.RegionDao;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.TopListDao;
import com.android.vivino.databasemanager.vivinomodels.UserContextDao;
import com.android.vivino.databasemanager.vivinomodels.UserDao;
import com.android.vivino.databasemanager.vivinomodels.UserRelationshipDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.UsersFbFriendsDao;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.VintageRankingDao;
import com.android.vivino.databasemanager.vivinomodels.VintageReviewDao;
import com.android.vivino.databasemanager.vivinomodels.VintageStatisticsDao;
import com.android.vivino.databasemanager.vivinomodels.VintageTopListRankingDao;
import com.android.vivino.databasemanager.vivinomodels.VolumeDao;
import com.android.vivino.databasemanager.vivinomodels.WineDao;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearchDao;
import com.android.vivino.databasemanager.vivinomodels.WineImageDao;
import com.android.vivino.databasemanager.vivinomodels.WineSearchHistoryDao;
import com.android.vivino.databasemanager.vivinomodels.WineStatisticsDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleFactsDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleLevelDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleLevelUpDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleRelatedDao;
import com.android.vivino.databasemanager.vivinomodels.WineryDao;
import com.android.vivino.databasemanager.vivinomodels.WineryReviewDao;
import com.android.vivino.databasemanager.vivinomodels.WineryStatisticsDao;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The constructor is private, so instances exist only inside open; callers use the static members.
 */
public class SoltatorDbHelper extends DaoMaster.OpenHelper {

    /**
     * Writable handle from the latest open call. It is null until open runs, and the transaction
     * and query helpers below use it without a check.
     */
    public static SQLiteDatabase database;

    /**
     * DAO handles from the session built in open. They stay null until open has run, and a later
     * call to open replaces each one with a DAO from a new session.
     */
    public static UserVintageDao userVintageDao;
    public static UserDao userDao;
    public static ActivityDao activityDao;
    public static VintageDao vintageDao;
    public static WineImageDao wineImageDao;
    public static CorrectionsDao correctionsDao;
    public static WineryDao wineryDao;
    public static WineDao wineDao;
    public static GrapeToWineDao grapeToWineDao;
    public static GrapeDao grapeDao;
    public static GrapeToCorrectionsDao grapeToCorrectionsDao;
    public static WineStyleDao wineStyleDao;
    public static GrapeToWineStyleDao grapeToWineStyleDao;
    public static WineStyleFactsDao wineStyleFactsDao;
    public static WineStyleRelatedDao wineStyleRelatedDao;
    public static FoodDao foodDao;
    public static FoodToWineDao foodToWineDao;
    public static FoodToWineStyleDao foodToWineStyleDao;
    public static RegionDao regionDao;
    public static CountryDao countryDao;
    public static ExpertReviewDao expertReviewDao;
    public static ExpertReviewerDao expertReviewerDao;
    public static UserWineStyleDao userWineStyleDao;
    public static RankingDao rankingDao;
    public static UserRelationshipDao userRelationshipDao;
    public static WineStyleLevelDao wineStyleLevelDao;
    public static UserContextDao userContextDao;
    public static VolumeDao volumeDao;

    public static ReviewDao reviewDao;
    public static ActivityStatisticsDao activityStatisticsDao;
    public static KeywordDao keywordDao;

    public static WineryStatisticsDao wineryStatisticsDao;
    public static VintageRankingDao vintageRankingDao;
    public static WineryReviewDao wineryReviewDao;
    public static FollowingReviewDao followingReviewDao;
    public static CommunityReviewDao communityReviewDao;
    public static VintageStatisticsDao vintageStatisticsDao;
    public static WineStatisticsDao wineStatisticsDao;
    public static LabelScanDao labelScanDao;
    public static TopListDao topListDao;
    public static VintageTopListRankingDao vintageTopListRankingDao;
    public static LightWineryDao lightWineryDao;
    public static QuickCompareDao quickCompareDao;

    public static PriceDao priceDao;
    public static DrinkingWindowDao drinkingWindowDao;
    public static CellarActionDao cellarActionDao;
    public static LatestReviewDao latestReviewDao;
    public static HelpfulReviewDao helpfulReviewDao;
    public static CellarHistoryDao cellarHistoryDao;
    public static EventDao eventDao;

    public static PremiumSubscriptionDao premiumSubscriptionDao;
    public static CorrectionCommentDao correctionCommentDao;
    public static WineStyleLevelUpDao wineStyleLevelUpDao;

    public static GrapeToRegionDao grapeToRegionDao;

    public static DbCurrencyDao dbCurrencyDao;
    public static PlaceDao placeDao;

    public static LastActivityDao lastActivityDao;
    public static NotificationDao notificationDao;
    public static BadgesDao badgesDao;
    public static WineExplorerSearchDao wineExplorerSearchDao;
    public static UsersFbFriendsDao usersFbFriendsDao;
    public static OtherFollowersDao otherFollowersDao;
    public static FollowFriendsChangelogDao followFriendsChangelogDao;
    public static WineSearchHistoryDao wineSearchHistoryDao;

    /**
     * Private, so outside code reaches the ITEM_COUNT table only through saveItemCount and
     * deleteAllData.
     */
    private static ItemCountDao itemCountDao;

    public static MerchantDao merchantDao;
    public static PriceAvailabilityDao priceAvailabilityDao;
    public static MixpanelTweakDao mixpanelTweakDao;

    /**
     * Log tag for the downgrade notice and export failures.
     */
    private final static String logTag = SoltatorDbHelper.class.getSimpleName();

    /**
     * Must run before any other static member is used. The order matters: the database is opened,
     * and any upgrade finishes, before DaoMaster wraps it and the session hands out DAOs.
     */
    public static void open(Context context) {

        //open and save database
        SoltatorDbHelper helper = new SoltatorDbHelper(context, "soltator-db");
        // getWritableDatabase runs onCreate, onUpgrade or onDowngrade before returning, depending
        // on the stored and schema versions. The name "soltator-db" must match the file name used in
        // exportDatabase.
        database = helper.getWritableDatabase();

        //daomaster and wrapping db objects
        DaoMaster daoMaster = new DaoMaster(database);
        // Every DAO assigned below comes from this single session.
        DaoSession newSession = daoMaster.newSession();

        //available daos
        userVintageDao = newSession.getUserVintageDao();
        vintageDao = newSession.getVintageDao();
        wineImageDao = newSession.getWineImageDao();
        correctionsDao = newSession.getCorrectionsDao();
        wineryDao = newSession.getWineryDao();
        wineDao = newSession.getWineDao();
        grapeToWineDao = newSession.getGrapeToWineDao();
        grapeToCorrectionsDao = newSession.getGrapeToCorrectionsDao();
        grapeDao = newSession.getGrapeDao();
        wineStyleDao = newSession.getWineStyleDao();
        grapeToWineStyleDao = newSession.getGrapeToWineStyleDao();
        wineStyleFactsDao = newSession.getWineStyleFactsDao();
        wineStyleRelatedDao = newSession.getWineStyleRelatedDao();
        foodDao = newSession.getFoodDao();
        foodToWineDao = newSession.getFoodToWineDao();
        foodToWineStyleDao = newSession.getFoodToWineStyleDao();
        regionDao = newSession.getRegionDao();
        expertReviewDao = newSession.getExpertReviewDao();
        expertReviewerDao = newSession.getExpertReviewerDao();
        userWineStyleDao = newSession.getUserWineStyleDao();
        rankingDao = newSession.getRankingDao();
        wineStyleLevelDao = newSession.getWineStyleLevelDao();
        wineryStatisticsDao = newSession.getWineryStatisticsDao();
        vintageRankingDao = newSession.getVintageRankingDao();
        reviewDao = newSession.getReviewDao();
        userDao = newSession.getUserDao();
        activityDao = newSession.getActivityDao();
        activityStatisticsDao = newSession.getActivityStatisticsDao();
        wineryReviewDao = newSession.getWineryReviewDao();
        keywordDao = newSession.getKeywordDao();
        followingReviewDao = newSession.getFollowingReviewDao();
        communityReviewDao = newSession.getCommunityReviewDao();
        userContextDao = newSession.getUserContextDao();
        premiumSubscriptionDao = newSession.getPremiumSubscriptionDao();
        vintageStatisticsDao = newSession.getVintageStatisticsDao();
        volumeDao = newSession.getVolumeDao();
        wineStatisticsDao = newSession.getWineStatisticsDao();
        labelScanDao = newSession.getLabelScanDao();
        topListDao = newSession.getTopListDao();
        vintageTopListRankingDao = newSession.getVintageTopListRankingDao();
        userRelationshipDao = newSession.getUserRelationshipDao();
        quickCompareDao = newSession.getQuickCompareDao();
        priceDao = newSession.getPriceDao();
        drinkingWindowDao = newSession.getDrinkingWindowDao();
        correctionCommentDao = newSession.getCorrectionCommentDao();
        lightWineryDao = newSession.getLightWineryDao();
        cellarActionDao = newSession.getCellarActionDao();
        cellarHistoryDao = newSession.getCellarHistoryDao();
        eventDao = newSession.getEventDao();
        grapeToRegionDao = newSession.getGrapeToRegionDao();
        countryDao = newSession.getCountryDao();
        dbCurrencyDao = newSession.getDbCurrencyDao();
        placeDao = newSession.getPlaceDao();
        wineStyleLevelUpDao = newSession.getWineStyleLevelUpDao();
        lastActivityDao = newSession.getLastActivityDao();
        notificationDao = newSession.getNotificationDao();
        badgesDao = newSession.getBadgesDao();
        wineExplorerSearchDao = newSession.getWineExplorerSearchDao();
        usersFbFriendsDao = newSession.getUsersFbFriendsDao();
        otherFollowersDao = newSession.getOtherFollowersDao();
        followFriendsChangelogDao = newSession.getFollowFriendsChangelogDao();
        wineSearchHistoryDao = newSession.getWineSearchHistoryDao();
        latestReviewDao = newSession.getLatestReviewDao();
        helpfulReviewDao = newSession.getHelpfulReviewDao();
        // Assigned to the private field, which saveItemCount and deleteAllData depend on.
        itemCountDao = newSession.getItemCountDao();
        merchantDao = newSession.getMerchantDao();
        priceAvailabilityDao = newSession.getPriceAvailabilityDao();
        mixpanelTweakDao = newSession.getMixpanelTweakDao();
    }

    /**
     * A null cursor factory selects SQLite's default cursors. The DaoMaster parent helper supplies
     * the schema version that decides whether onUpgrade runs.
     */
    private SoltatorDbHelper(Context context, String name) {
        super(context, name, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Delegates to the parent helper, which builds the full schema on a fresh install.
        super.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersionNumber, int newVersionNumber) {
        // The platform default throws on a downgrade. Here it only logs, so a database written by
        // a newer schema opens with its tables left as they are.
        Log.w(logTag, "onDowngrade");
    }

    /**
     * Runs inside getWritableDatabase when the stored version is lower than the schema version.
     * The steps are: copy kept rows to temporary tables, drop tables, patch surviving tables by
     * old version, recreate missing tables, copy rows back, and drop the temporary tables.
     */
    @Override
    public void onUpgrade(Database db, int oldVersionNumber, int newVersionNumber) {
        // keep unsynced user vintages, offline label scans and their reviews across the table rebuild
        try {
            // These three copies must run before the drops below, because they read from
            // USER_VINTAGE, LABEL_SCAN and REVIEW. A user vintage is kept only when its label scan
            // has no USER_VINTAGE_ID yet. Each statement has its own try, so one that throws (for
            // example a source table is missing or a TMP table already exists) does not skip the
            // others.
            db.execSQL("CREATE TABLE USER_VINTAGE_TMP AS SELECT uv.* FROM USER_VINTAGE uv JOIN LABEL_SCAN ls ON uv.LOCAL_LABEL_ID = ls.LOCAL_ID WHERE ls.USER_VINTAGE_ID IS NULL");
        } catch (Exception e) {

        }
        try {
            // Offline scans are kept by status alone, whether or not a user vintage points at
            // them. The status value is inserted as the text of MatchStatus.Offline inside double
            // quotes.
            db.execSQL("CREATE TABLE LABEL_SCAN_TMP AS  SELECT * FROM LABEL_SCAN WHERE MATCH_STATUS = \"" + MatchStatus.Offline + "\"");
        } catch (Exception e) {

        }
        try {
            // A review is kept only when it reaches a scan through the same join and filter as the
            // user vintage copy, so every kept review belongs to a kept user vintage.
            db.execSQL("CREATE TABLE REVIEW_TMP AS SELECT r.* FROM REVIEW r JOIN USER_VINTAGE uv ON r.LOCAL_ID = uv.REVIEW_ID JOIN LABEL_SCAN ls ON uv.LOCAL_LABEL_ID = ls.LOCAL_ID WHERE ls.USER_VINTAGE_ID IS NULL");
        } catch (Exception e) {

        }

        // dropTable with true issues DROP TABLE IF EXISTS, so a table that an older version never
        // had does not throw. NOTIFICATION, USER, WINE_IMAGE and tables such as LAST_ACTIVITY,
        // BADGES, CELLAR_ACTION and EVENT are not in this list, so they keep their rows and their
        // old columns.
        UserVintageDao.dropTable(db, true);
        LabelScanDao.dropTable(db, true);
        DrinkingWindowDao.dropTable(db, true);
        ReviewDao.dropTable(db, true);
        PriceDao.dropTable(db, true);
        GrapeDao.dropTable(db, true);
        CorrectionsDao.dropTable(db, true);
        GrapeToCorrectionsDao.dropTable(db, true);
        FoodDao.dropTable(db, true);
        GrapeToWineDao.dropTable(db, true);
        TopListDao.dropTable(db, true);

        VintageDao.dropTable(db, true);
        VintageTopListRankingDao.dropTable(db, true);
        WineryReviewDao.dropTable(db, true);
        VintageReviewDao.dropTable(db, true);
        FollowingReviewDao.dropTable(db, true);
        CommunityReviewDao.dropTable(db, true);
        VintageStatisticsDao.dropTable(db, true);
        VintageRankingDao.dropTable(db, true);
        WineDao.dropTable(db, true);
        WineStatisticsDao.dropTable(db, true);
        FoodToWineDao.dropTable(db, true);
        WineryDao.dropTable(db, true);
        WineryStatisticsDao.dropTable(db, true);
        WineStyleDao.dropTable(db, true);
        WineStyleRelatedDao.dropTable(db, true);
        GrapeToWineStyleDao.dropTable(db, true);
        WineStyleFactsDao.dropTable(db, true);
        FoodToWineStyleDao.dropTable(db, true);
        LightWineryDao.dropTable(db, true);
        CountryDao.dropTable(db, true);
        GrapeToCountryDao.dropTable(db, true);
        RegionDao.dropTable(db, true);
        GrapeToRegionDao.dropTable(db, true);
        ExpertReviewDao.dropTable(db, true);
        ExpertReviewerDao.dropTable(db, true);
        RankingDao.dropTable(db, true);
        UserRelationshipDao.dropTable(db, true);
        WineStyleLevelDao.dropTable(db, true);
        UserWineStyleDao.dropTable(db, true);
        ActivityDao.dropTable(db, true);
        ActivityStatisticsDao.dropTable(db, true);
        UserContextDao.dropTable(db, true);
        KeywordDao.dropTable(db, true);
        PremiumSubscriptionDao.dropTable(db, true);
        VolumeDao.dropTable(db, true);
        QuickCompareDao.dropTable(db, true);
        CorrectionCommentDao.dropTable(db, true);
        WineStyleLevelUpDao.dropTable(db, true);
        DbCurrencyDao.dropTable(db, true);
        PlaceDao.dropTable(db, true);
        UsersFbFriendsDao.dropTable(db, true);
        OtherFollowersDao.dropTable(db, true);
        FollowFriendsChangelogDao.dropTable(db, true);
        LatestReviewDao.dropTable(db, true);
        HelpfulReviewDao.dropTable(db, true);
        ItemCountDao.dropTable(db, true);
        MerchantDao.dropTable(db, true);
        PriceAvailabilityDao.dropTable(db, true);

        // One try covers all five statements, so the first ALTER that fails, for example on a
        // column that already exists, skips the rest. For old version 13 these add five columns,
        // and the version 13/14 branch below then adds Unread.
        if (oldVersionNumber <= 13) {
            try {
                db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.ActivityId.columnName + " INTEGER");
                db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.UserId.columnName + " INTEGER");
                db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.OriginalMessage.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.ActivityType.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.Read.columnName + " INTEGER");
            } catch (Exception ignore) {
            }
        }

        if (oldVersionNumber < 13) {
            // For versions below 13 the table is rebuilt with the current schema after the ALTERs
            // above, so whatever those ALTERs did is discarded and the notification rows are lost.
            NotificationDao.dropTable(db, true);
            NotificationDao.createTable(db, true);
        }
        // Only versions 13 and 14 get this column. This statement has no try, so if it fails the
        // exception leaves onUpgrade.
        if (oldVersionNumber == 13 || oldVersionNumber == 14) {
            db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.Unread.columnName + " INTEGER");
        }

        if (oldVersionNumber < 17) {
            // The query is used only to read column names. getColumnIndexOrThrow throws
            // IllegalArgumentException when ActivityId is absent, and only that case reaches the
            // ALTER branch. For old version 15 without the column, five columns are added. For old
            // version 12 the table was just recreated, so nothing is added.
            Cursor notificationCursor = db.rawQuery("SELECT * FROM " + "NOTIFICATION", null);
            try {
                notificationCursor.getColumnIndexOrThrow(NotificationDao.Properties.ActivityId.columnName);
            } catch (IllegalArgumentException e) {
                try {
                    db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.ActivityId.columnName + " INTEGER");
                    db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.UserId.columnName + " INTEGER");
                    db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.OriginalMessage.columnName + " TEXT");
                    db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.ActivityType.columnName + " TEXT");
                    db.execSQL("ALTER TABLE " + "NOTIFICATION " + "ADD " + NotificationDao.Properties.Read.columnName + " INTEGER");
                } catch (Exception ignore) {
                }
            } finally {
                // Runs on both the found and the missing path, so the probe cursor never stays
                // open.
                notificationCursor.close();
            }

            // Same probe pattern for USER.LastActivityId. USER is not dropped above, so its rows
            // keep the old columns unless this adds one.
            Cursor userCursor = db.rawQuery("SELECT * FROM " + "USER", null);
            try {
                userCursor.getColumnIndexOrThrow(UserDao.Properties.LastActivityId.columnName);
            } catch (IllegalArgumentException e) {
                try {
                    db.execSQL("ALTER TABLE " + "USER " + "ADD " + UserDao.Properties.LastActivityId.columnName + " INTEGER");
                } catch (Exception ignore) {
                }
            } finally {
                userCursor.close();
            }
        }

        if (oldVersionNumber < 18) {
            try {
                // If the column already exists, the error is swallowed and the upgrade continues.
                db.execSQL("ALTER TABLE " + "USER " + "ADD " + UserDao.Properties.Ranking.columnName + " TEXT");
            } catch (Exception e) {

            }
        }

        if (oldVersionNumber < 22) {
            try {
                // One try spans all nine WINE_IMAGE columns, so the first failing ALTER skips the
                // ones after it.
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Bottle_large.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Bottle_medium.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Bottle_medium_square.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Bottle_small.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Bottle_small_square.columnName + " TEXT");

                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Label_large.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Label_medium.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Label_medium_square.columnName + " TEXT");
                db.execSQL("ALTER TABLE " + "WINE_IMAGE " + "ADD " + WineImageDao.Properties.Label_small_square.columnName + " TEXT");
            } catch (Exception e) {

            }
        }


        // With true, tables are created only if they are missing. The dropped tables come back
        // with the current schema, while the tables that survived keep their columns, which is why
        // they needed the ALTERs above.
        DaoMaster.createAllTables(db, true);

        // restore the rows kept before the rebuild
        try {
            // Columns are matched by the names in the copy, so the rebuilt table needs every column
            // the copy has. Otherwise the insert throws, the exception is swallowed and the kept
            // rows are not restored. Each restore has its own try so one failure does not block
            // the others.
            restoreRows(db, "USER_VINTAGE", "USER_VINTAGE_TMP");
        } catch (Exception e) {

        }

        try {
            // Inserts the kept offline scans back into the freshly created LABEL_SCAN table.
            restoreRows(db, "LABEL_SCAN", "LABEL_SCAN_TMP");
        } catch (Exception e) {

        }

        try {
            // Inserts the kept reviews back into the freshly created REVIEW table.
            restoreRows(db, "REVIEW", "REVIEW_TMP");
        } catch (Exception e) {

        }

        // The temporary tables must be gone before a later upgrade, whose CREATE TABLE ... _TMP
        // statements would otherwise fail. IF EXISTS covers copies that were never made. These
        // drops have no try, so a failure here leaves onUpgrade with an exception.
        db.execSQL("DROP TABLE IF EXISTS USER_VINTAGE_TMP");
        db.execSQL("DROP TABLE IF EXISTS LABEL_SCAN_TMP");
        db.execSQL("DROP TABLE IF EXISTS REVIEW_TMP");
    }

    /**
     * Copies every row of tmpTable into table, matching columns by the names that tmpTable has.
     * Columns of table that are absent from the copy get their defaults. If tmpTable does not
     * exist, rawQuery throws and the caller's catch swallows it.
     */
    private static void restoreRows(Database db, String table, String tmpTable) {
        // LIMIT 0 fetches no rows but still reports the column names of the temporary table.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tmpTable + " LIMIT 0", null);
        String[] names;
        try {
            names = cursor.getColumnNames();
        } finally {
            cursor.close();
        }
        for (int i = 0; i < names.length; i++) {
            // Each name is wrapped in double quotes so that a column named like an SQL keyword is
            // still read as an identifier.
            names[i] = "\"" + names[i] + "\"";
        }
        String columns = TextUtils.join(",", names);
        // Example: copy columns LOCAL_ID and NAME give INSERT INTO REVIEW ("LOCAL_ID","NAME")
        // SELECT "LOCAL_ID","NAME" FROM REVIEW_TMP, so the copy runs inside SQLite without reading
        // rows into Java.
        db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + tmpTable);
    }

    /**
     * Starts a transaction on the shared handle. Pair it with endTransaction in a finally block.
     * Changes commit only if setTransactionSuccessful was called before endTransaction, and
     * otherwise they roll back.
     */
    public static void beginTransaction() {
        SoltatorDbHelper.database.beginTransaction();
    }

    /**
     * Marks the current transaction for commit. No database work should follow it before
     * endTransaction.
     */
    public static void setTransactionSuccessful() {
        SoltatorDbHelper.database.setTransactionSuccessful();
    }

    /**
     * Commits or rolls back depending on whether setTransactionSuccessful was called. Each
     * beginTransaction needs exactly one call to this.
     */
    public static void endTransaction() {
        SoltatorDbHelper.database.endTransaction();
    }

    /**
     * Inside a long transaction, this may commit the work done so far and pause so other threads
     * can use the database, then start the transaction again.
     */
    public static void yieldIfContendedSafely() {
        SoltatorDbHelper.database.yieldIfContendedSafely();
    }

    public static Cursor query(String query) {
        // Same as rawQuery and kept as a second entry point.
        return rawQuery(query);
    }

    public static Cursor rawQuery(String query) {
        // There are no bind arguments, so any values must already be written into the SQL text.
        // The caller owns the returned cursor and must close it.
        return SoltatorDbHelper.database.rawQuery(query, null);
    }

    /**
     * Empties tables row by row but keeps their schema. The deletes are not wrapped in a
     * transaction, so a failure partway leaves the earlier tables empty. Tables such as GRAPE,
     * WINE_STYLE, FOOD, REGION, KEYWORD, VOLUME and EVENT are not cleared here. Throws
     * NullPointerException if open has not run.
     */
    public static void deleteAllData() {

        correctionsDao.deleteAll();
        userVintageDao.deleteAll();
        vintageDao.deleteAll();
        wineImageDao.deleteAll();
        wineryDao.deleteAll();
        wineDao.deleteAll();
        grapeToWineDao.deleteAll();
        grapeToCorrectionsDao.deleteAll();
        foodToWineDao.deleteAll();
        expertReviewerDao.deleteAll();
        userWineStyleDao.deleteAll();
        rankingDao.deleteAll();
        wineryStatisticsDao.deleteAll();
        vintageRankingDao.deleteAll();
        reviewDao.deleteAll();
        userDao.deleteAll();
        activityDao.deleteAll();
        wineStatisticsDao.deleteAll();
        labelScanDao.deleteAll();
        topListDao.deleteAll();
        vintageTopListRankingDao.deleteAll();
        activityStatisticsDao.deleteAll();
        wineryReviewDao.deleteAll();
        followingReviewDao.deleteAll();
        communityReviewDao.deleteAll();
        userContextDao.deleteAll();
        premiumSubscriptionDao.deleteAll();
        vintageStatisticsDao.deleteAll();
        userRelationshipDao.deleteAll();
        quickCompareDao.deleteAll();
        priceDao.deleteAll();
        drinkingWindowDao.deleteAll();
        lightWineryDao.deleteAll();
        correctionCommentDao.deleteAll();
        cellarActionDao.deleteAll();
        cellarHistoryDao.deleteAll();
        expertReviewDao.deleteAll();
        countryDao.deleteAll();
        dbCurrencyDao.deleteAll();
        wineStyleLevelUpDao.deleteAll();

        placeDao.deleteAll();

        notificationDao.deleteAll();
        lastActivityDao.deleteAll();
        wineExplorerSearchDao.deleteAll();
        badgesDao.deleteAll();
        followFriendsChangelogDao.deleteAll();
        otherFollowersDao.deleteAll();
        usersFbFriendsDao.deleteAll();
        wineSearchHistoryDao.deleteAll();
        latestReviewDao.deleteAll();
        helpfulReviewDao.deleteAll();
        itemCountDao.deleteAll();
        priceAvailabilityDao.deleteAll();
        merchantDao.deleteAll();
        mixpanelTweakDao.deleteAll();

    }

    public static void saveItemCount(String itemName, int itemCount) {
        // insertOrReplace overwrites an existing row with the same primary key instead of failing,
        // so repeated saves of one count update it.
        itemCountDao.insertOrReplace(new ItemCount(itemName, itemCount));
    }

    /*
     * Copies the database file to external storage as "soltator.db".
     * Returns the copy, null if there is no database yet, or the database file itself if copying failed.
     */
    public static File exportDatabase(Context context) throws IOException {

        // Must match the name passed to the helper in open, or the export finds no database.
        File currentDB = context.getDatabasePath("soltator-db");
        File backupDBFile;
        FileOutputStream fileOutputStream = null;
        InputStream fileInputStream = null;
        try {
            try {
                File sd = Environment.getExternalStorageDirectory();
                backupDBFile = new File(sd, "soltator.db");
                // The output file is created or truncated before the database's existence is
                // checked. When no database exists, an empty soltator.db is left behind and null is
                // returned.
                fileOutputStream = new FileOutputStream(backupDBFile);
                if (currentDB.exists()) {
                    fileInputStream = new FileInputStream(currentDB);
                    // Copies in 8 KB chunks. Only len bytes are written each pass, so the last,
                    // shorter chunk is not padded.
                    byte[] buf = new byte[1024 * 8];
                    int len;
                    while ((len = fileInputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                    }
                } else {
                    // The finally block below still closes the output stream before null is
                    // returned.
                    return null;
                }
            } catch (Exception e) {
                Log.e(logTag, "Exception: ", e);
                // Any copy failure is logged, and the original database file is returned instead
                // of the partial copy.
                return currentDB;
            }
        } finally {
            // The input is closed before the output. An IOException from either close leaves the
            // method and replaces the value it was about to return.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        // Reached only after a full copy, so the returned file holds the whole database as it was
        // read.
        return backupDBFile;
    }
}
