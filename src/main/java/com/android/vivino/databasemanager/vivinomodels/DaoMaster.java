/*
 * Defines a greenDAO database at schema version 24 and the ways to open it. `createAllTables` and
 * `dropAllTables` run each entity DAO's table statement in one fixed list. `OpenHelper` ties table
 * creation to the Android open-helper lifecycle, and `DevOpenHelper` answers any version change by
 * dropping and recreating every table. The `DaoMaster` constructor registers each DAO class
 * against an opened database, and `newSession` hands those registered configurations to a new
 * `DaoSession`. The call order is: open the database through a helper, build a `DaoMaster` on it,
 * then create sessions from it, as `newDevSession` does in one step.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both helper constructors and the `DaoMaster` constructor pass this number on. When a
     * database file stored with a lower version is opened, the open helper calls `onUpgrade`,
     * which under `DevOpenHelper` wipes all stored rows.
     */
    public static final int SCHEMA_VERSION = 24;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO's `createTable` turns `ifNotExists` into an `IF NOT EXISTS` clause on its
        // statements. With false, any table or index that already exists makes `execSQL` throw
        // part way through this list. Adding an entity means adding a line here, in
        // `dropAllTables` and in the constructor's registrations, so the three lists stay in step.
        ActivityDao.createTable(db, ifNotExists);
        FollowFriendsChangelogDao.createTable(db, ifNotExists);
        VolumeDao.createTable(db, ifNotExists);
        GrapeToRegionDao.createTable(db, ifNotExists);
        CorrectionCommentDao.createTable(db, ifNotExists);
        ItemCountDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        WineryReviewDao.createTable(db, ifNotExists);
        ExpertReviewerDao.createTable(db, ifNotExists);
        HelpfulReviewDao.createTable(db, ifNotExists);
        KeywordDao.createTable(db, ifNotExists);
        WineImageDao.createTable(db, ifNotExists);
        VintageTopListRankingDao.createTable(db, ifNotExists);
        WineStatisticsDao.createTable(db, ifNotExists);
        UserContextDao.createTable(db, ifNotExists);
        VintageDao.createTable(db, ifNotExists);
        QuickCompareDao.createTable(db, ifNotExists);
        WineryDao.createTable(db, ifNotExists);
        VintageRankingDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        CorrectionsDao.createTable(db, ifNotExists);
        WineStyleLevelUpDao.createTable(db, ifNotExists);
        MixpanelTweakDao.createTable(db, ifNotExists);
        TopListDao.createTable(db, ifNotExists);
        CellarHistoryDao.createTable(db, ifNotExists);
        WineExplorerSearchDao.createTable(db, ifNotExists);
        ActivityStatisticsDao.createTable(db, ifNotExists);
        VintageReviewDao.createTable(db, ifNotExists);
        GrapeToCountryDao.createTable(db, ifNotExists);
        FollowingReviewDao.createTable(db, ifNotExists);
        LightWineryDao.createTable(db, ifNotExists);
        FoodToWineDao.createTable(db, ifNotExists);
        CommunityReviewDao.createTable(db, ifNotExists);
        PriceAvailabilityDao.createTable(db, ifNotExists);
        CellarActionDao.createTable(db, ifNotExists);
        PremiumSubscriptionDao.createTable(db, ifNotExists);
        GrapeToCorrectionsDao.createTable(db, ifNotExists);
        UserWineStyleDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        UserRelationshipDao.createTable(db, ifNotExists);
        PlaceDao.createTable(db, ifNotExists);
        BadgesDao.createTable(db, ifNotExists);
        WineDao.createTable(db, ifNotExists);
        FoodToWineStyleDao.createTable(db, ifNotExists);
        LastActivityDao.createTable(db, ifNotExists);
        WineryStatisticsDao.createTable(db, ifNotExists);
        GrapeToWineDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        UsersFbFriendsDao.createTable(db, ifNotExists);
        PriceDao.createTable(db, ifNotExists);
        WineStyleRelatedDao.createTable(db, ifNotExists);
        WineStyleFactsDao.createTable(db, ifNotExists);
        MerchantDao.createTable(db, ifNotExists);
        WineStyleDao.createTable(db, ifNotExists);
        ReviewDao.createTable(db, ifNotExists);
        OtherFollowersDao.createTable(db, ifNotExists);
        VintageStatisticsDao.createTable(db, ifNotExists);
        WineStyleLevelDao.createTable(db, ifNotExists);
        ExpertReviewDao.createTable(db, ifNotExists);
        GrapeDao.createTable(db, ifNotExists);
        LabelScanDao.createTable(db, ifNotExists);
        UserVintageDao.createTable(db, ifNotExists);
        RankingDao.createTable(db, ifNotExists);
        DbCurrencyDao.createTable(db, ifNotExists);
        FoodDao.createTable(db, ifNotExists);
        WineSearchHistoryDao.createTable(db, ifNotExists);
        DrinkingWindowDao.createTable(db, ifNotExists);
        LatestReviewDao.createTable(db, ifNotExists);
        RegionDao.createTable(db, ifNotExists);
        GrapeToWineStyleDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Tables are dropped one by one with no transaction here. With `ifExists` false, a missing
        // table stops the run and leaves the tables listed before it already dropped.
        ActivityDao.dropTable(db, ifExists);
        FollowFriendsChangelogDao.dropTable(db, ifExists);
        VolumeDao.dropTable(db, ifExists);
        GrapeToRegionDao.dropTable(db, ifExists);
        CorrectionCommentDao.dropTable(db, ifExists);
        ItemCountDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        WineryReviewDao.dropTable(db, ifExists);
        ExpertReviewerDao.dropTable(db, ifExists);
        HelpfulReviewDao.dropTable(db, ifExists);
        KeywordDao.dropTable(db, ifExists);
        WineImageDao.dropTable(db, ifExists);
        VintageTopListRankingDao.dropTable(db, ifExists);
        WineStatisticsDao.dropTable(db, ifExists);
        UserContextDao.dropTable(db, ifExists);
        VintageDao.dropTable(db, ifExists);
        QuickCompareDao.dropTable(db, ifExists);
        WineryDao.dropTable(db, ifExists);
        VintageRankingDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        CorrectionsDao.dropTable(db, ifExists);
        WineStyleLevelUpDao.dropTable(db, ifExists);
        MixpanelTweakDao.dropTable(db, ifExists);
        TopListDao.dropTable(db, ifExists);
        CellarHistoryDao.dropTable(db, ifExists);
        WineExplorerSearchDao.dropTable(db, ifExists);
        ActivityStatisticsDao.dropTable(db, ifExists);
        VintageReviewDao.dropTable(db, ifExists);
        GrapeToCountryDao.dropTable(db, ifExists);
        FollowingReviewDao.dropTable(db, ifExists);
        LightWineryDao.dropTable(db, ifExists);
        FoodToWineDao.dropTable(db, ifExists);
        CommunityReviewDao.dropTable(db, ifExists);
        PriceAvailabilityDao.dropTable(db, ifExists);
        CellarActionDao.dropTable(db, ifExists);
        PremiumSubscriptionDao.dropTable(db, ifExists);
        GrapeToCorrectionsDao.dropTable(db, ifExists);
        UserWineStyleDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        UserRelationshipDao.dropTable(db, ifExists);
        PlaceDao.dropTable(db, ifExists);
        BadgesDao.dropTable(db, ifExists);
        WineDao.dropTable(db, ifExists);
        FoodToWineStyleDao.dropTable(db, ifExists);
        LastActivityDao.dropTable(db, ifExists);
        WineryStatisticsDao.dropTable(db, ifExists);
        GrapeToWineDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        UsersFbFriendsDao.dropTable(db, ifExists);
        PriceDao.dropTable(db, ifExists);
        WineStyleRelatedDao.dropTable(db, ifExists);
        WineStyleFactsDao.dropTable(db, ifExists);
        MerchantDao.dropTable(db, ifExists);
        WineStyleDao.dropTable(db, ifExists);
        ReviewDao.dropTable(db, ifExists);
        OtherFollowersDao.dropTable(db, ifExists);
        VintageStatisticsDao.dropTable(db, ifExists);
        WineStyleLevelDao.dropTable(db, ifExists);
        ExpertReviewDao.dropTable(db, ifExists);
        GrapeDao.dropTable(db, ifExists);
        LabelScanDao.dropTable(db, ifExists);
        UserVintageDao.dropTable(db, ifExists);
        RankingDao.dropTable(db, ifExists);
        DbCurrencyDao.dropTable(db, ifExists);
        FoodDao.dropTable(db, ifExists);
        WineSearchHistoryDao.dropTable(db, ifExists);
        DrinkingWindowDao.dropTable(db, ifExists);
        LatestReviewDao.dropTable(db, ifExists);
        RegionDao.dropTable(db, ifExists);
        GrapeToWineStyleDao.dropTable(db, ifExists);
    }
    
    /**
     * The constructors fix the version to `SCHEMA_VERSION`, and `onCreate` builds the full schema.
     * Upgrade handling is left to subclasses such as `DevOpenHelper`.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The open helper compares this version with the one stored in the file to decide
            // between `onCreate`, `onUpgrade` or neither.
            super(context, name, SCHEMA_VERSION);
        }
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Same as the two-argument constructor, but the given cursor factory is passed to the
            // helper for the cursors it creates.
            super(context, name, factory, SCHEMA_VERSION);
        }
        @Override
        public void onCreate(Database db) {
            // `onCreate` only runs for a database that has no stored version yet, so no tables
            // should exist. Passing false makes a leftover table fail loudly instead of being
            // silently reused.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            new StringBuilder("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            // `IF EXISTS` lets the drop pass over tables that an older schema never had.
            // `onCreate` then builds the current schema from scratch.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * `getWritableDb` is what opens the file and triggers `onCreate` or `onUpgrade`, so a version
     * change wipes data right here. The helper is not kept, and the returned session uses the
     * default session identity scope.
     */
    public static DaoSession newDevSession(Context context, String name) {
        DevOpenHelper helper = new DevOpenHelper(context, name);
        Database db = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Wraps the platform database in greenDAO's `StandardDatabase` so both constructors go through
     * the same registration path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The superclass keeps the database and the version. Each `registerDaoClass` call adds a
        // `DaoConfig` for that DAO to `daoConfigMap`, which every session built below is given.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActivityDao.class);
        registerDaoClass(FollowFriendsChangelogDao.class);
        registerDaoClass(VolumeDao.class);
        registerDaoClass(GrapeToRegionDao.class);
        registerDaoClass(CorrectionCommentDao.class);
        registerDaoClass(ItemCountDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(WineryReviewDao.class);
        registerDaoClass(ExpertReviewerDao.class);
        registerDaoClass(HelpfulReviewDao.class);
        registerDaoClass(KeywordDao.class);
        registerDaoClass(WineImageDao.class);
        registerDaoClass(VintageTopListRankingDao.class);
        registerDaoClass(WineStatisticsDao.class);
        registerDaoClass(UserContextDao.class);
        registerDaoClass(VintageDao.class);
        registerDaoClass(QuickCompareDao.class);
        registerDaoClass(WineryDao.class);
        registerDaoClass(VintageRankingDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(CorrectionsDao.class);
        registerDaoClass(WineStyleLevelUpDao.class);
        registerDaoClass(MixpanelTweakDao.class);
        registerDaoClass(TopListDao.class);
        registerDaoClass(CellarHistoryDao.class);
        registerDaoClass(WineExplorerSearchDao.class);
        registerDaoClass(ActivityStatisticsDao.class);
        registerDaoClass(VintageReviewDao.class);
        registerDaoClass(GrapeToCountryDao.class);
        registerDaoClass(FollowingReviewDao.class);
        registerDaoClass(LightWineryDao.class);
        registerDaoClass(FoodToWineDao.class);
        registerDaoClass(CommunityReviewDao.class);
        registerDaoClass(PriceAvailabilityDao.class);
        registerDaoClass(CellarActionDao.class);
        registerDaoClass(PremiumSubscriptionDao.class);
        registerDaoClass(GrapeToCorrectionsDao.class);
        registerDaoClass(UserWineStyleDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(UserRelationshipDao.class);
        registerDaoClass(PlaceDao.class);
        registerDaoClass(BadgesDao.class);
        registerDaoClass(WineDao.class);
        registerDaoClass(FoodToWineStyleDao.class);
        registerDaoClass(LastActivityDao.class);
        registerDaoClass(WineryStatisticsDao.class);
        registerDaoClass(GrapeToWineDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(UsersFbFriendsDao.class);
        registerDaoClass(PriceDao.class);
        registerDaoClass(WineStyleRelatedDao.class);
        registerDaoClass(WineStyleFactsDao.class);
        registerDaoClass(MerchantDao.class);
        registerDaoClass(WineStyleDao.class);
        registerDaoClass(ReviewDao.class);
        registerDaoClass(OtherFollowersDao.class);
        registerDaoClass(VintageStatisticsDao.class);
        registerDaoClass(WineStyleLevelDao.class);
        registerDaoClass(ExpertReviewDao.class);
        registerDaoClass(GrapeDao.class);
        registerDaoClass(LabelScanDao.class);
        registerDaoClass(UserVintageDao.class);
        registerDaoClass(RankingDao.class);
        registerDaoClass(DbCurrencyDao.class);
        registerDaoClass(FoodDao.class);
        registerDaoClass(WineSearchHistoryDao.class);
        registerDaoClass(DrinkingWindowDao.class);
        registerDaoClass(LatestReviewDao.class);
        registerDaoClass(RegionDao.class);
        registerDaoClass(GrapeToWineStyleDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // With the session identity scope, loading the same key twice within one session returns
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the caching policy. For example, `IdentityScopeType.None` gives a
        // fresh object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
