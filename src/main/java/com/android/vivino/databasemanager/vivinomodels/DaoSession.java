/*
 * Builds a greenDAO session that holds one configuration object and one DAO for each of seventy
 * entity types, and hands the DAOs out through getters. The constructor works in three fixed
 * passes. First it takes each DAO's template config from the caller's map, clones it and sets its
 * identity scope. Then it builds every DAO from its prepared config and this session. Last it
 * registers each entity class with its DAO in the superclass. After construction the config
 * objects are the shared state: each DAO holds one, and clear() reaches those same objects to wipe
 * their identity scopes.
 */
package com.android.vivino.databasemanager.vivinomodels;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session that owns one config and one DAO for each entity type in this package. Each entity
 * appears in seven places in this class: a config field, a DAO field, the config lookup, the DAO
 * construction, the registration, the call in clear(), and a getter. Adding or removing an entity
 * means touching all seven, or the lists drift apart.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config field is assigned exactly once, in the constructor, from the result of the map
     * lookup. That same object is handed to its DAO and later used by clear(), so the DAO and
     * clear() always act on one shared instance.
     */
    private final DaoConfig activityDaoConfig;
    /**
     * The order in which the fields are declared has no effect on behaviour. What matters is the
     * order of statements in the constructor, which assigns every config before any DAO is built.
     * These lists are kept in the same order as the constructor, clear() and the getters, so a
     * reader can check by eye that no entity is missing from one of them.
     */
    private final DaoConfig followFriendsChangelogDaoConfig;
    private final DaoConfig volumeDaoConfig;
    private final DaoConfig grapeToRegionDaoConfig;
    private final DaoConfig correctionCommentDaoConfig;
    private final DaoConfig itemCountDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig wineryReviewDaoConfig;
    private final DaoConfig expertReviewerDaoConfig;
    private final DaoConfig helpfulReviewDaoConfig;
    private final DaoConfig keywordDaoConfig;
    private final DaoConfig wineImageDaoConfig;
    private final DaoConfig vintageTopListRankingDaoConfig;
    private final DaoConfig wineStatisticsDaoConfig;
    private final DaoConfig userContextDaoConfig;
    private final DaoConfig vintageDaoConfig;
    private final DaoConfig quickCompareDaoConfig;
    private final DaoConfig wineryDaoConfig;
    private final DaoConfig vintageRankingDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig correctionsDaoConfig;
    private final DaoConfig wineStyleLevelUpDaoConfig;
    private final DaoConfig mixpanelTweakDaoConfig;
    private final DaoConfig topListDaoConfig;
    private final DaoConfig cellarHistoryDaoConfig;
    private final DaoConfig wineExplorerSearchDaoConfig;
    private final DaoConfig activityStatisticsDaoConfig;
    private final DaoConfig vintageReviewDaoConfig;
    private final DaoConfig grapeToCountryDaoConfig;
    private final DaoConfig followingReviewDaoConfig;
    private final DaoConfig lightWineryDaoConfig;
    private final DaoConfig foodToWineDaoConfig;
    private final DaoConfig communityReviewDaoConfig;
    private final DaoConfig priceAvailabilityDaoConfig;
    private final DaoConfig cellarActionDaoConfig;
    private final DaoConfig premiumSubscriptionDaoConfig;
    private final DaoConfig grapeToCorrectionsDaoConfig;
    private final DaoConfig userWineStyleDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig userRelationshipDaoConfig;
    private final DaoConfig placeDaoConfig;
    private final DaoConfig badgesDaoConfig;
    private final DaoConfig wineDaoConfig;
    private final DaoConfig foodToWineStyleDaoConfig;
    private final DaoConfig lastActivityDaoConfig;
    private final DaoConfig wineryStatisticsDaoConfig;
    private final DaoConfig grapeToWineDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig usersFbFriendsDaoConfig;
    private final DaoConfig priceDaoConfig;
    private final DaoConfig wineStyleRelatedDaoConfig;
    private final DaoConfig wineStyleFactsDaoConfig;
    private final DaoConfig merchantDaoConfig;
    private final DaoConfig wineStyleDaoConfig;
    private final DaoConfig reviewDaoConfig;
    private final DaoConfig otherFollowersDaoConfig;
    private final DaoConfig vintageStatisticsDaoConfig;
    private final DaoConfig wineStyleLevelDaoConfig;
    private final DaoConfig expertReviewDaoConfig;
    private final DaoConfig grapeDaoConfig;
    private final DaoConfig labelScanDaoConfig;
    private final DaoConfig userVintageDaoConfig;
    private final DaoConfig rankingDaoConfig;
    private final DaoConfig dbCurrencyDaoConfig;
    private final DaoConfig foodDaoConfig;
    private final DaoConfig wineSearchHistoryDaoConfig;
    private final DaoConfig drinkingWindowDaoConfig;
    private final DaoConfig latestReviewDaoConfig;
    private final DaoConfig regionDaoConfig;
    /**
     * This is the last of the seventy config fields. Every field here is final, so the compiler
     * rejects a constructor that forgets to assign one. A config field added without its lookup
     * therefore fails to build instead of staying null. The compiler gives no such check for
     * clear(), which must be edited by hand.
     */
    private final DaoConfig grapeToWineStyleDaoConfig;

    /**
     * The DAO fields are final and are set with new in the constructor. They are never null once
     * construction finishes, and each getter returns the same instance for the whole life of the
     * session.
     */
    private final ActivityDao activityDao;
    /**
     * Each DAO field has its concrete DAO class as its type, not a generic base type. Callers of
     * the getters therefore reach whatever methods that class declares without a cast.
     */
    private final FollowFriendsChangelogDao followFriendsChangelogDao;
    private final VolumeDao volumeDao;
    private final GrapeToRegionDao grapeToRegionDao;
    private final CorrectionCommentDao correctionCommentDao;
    private final ItemCountDao itemCountDao;
    private final CountryDao countryDao;
    private final WineryReviewDao wineryReviewDao;
    private final ExpertReviewerDao expertReviewerDao;
    private final HelpfulReviewDao helpfulReviewDao;
    private final KeywordDao keywordDao;
    private final WineImageDao wineImageDao;
    private final VintageTopListRankingDao vintageTopListRankingDao;
    private final WineStatisticsDao wineStatisticsDao;
    private final UserContextDao userContextDao;
    private final VintageDao vintageDao;
    private final QuickCompareDao quickCompareDao;
    private final WineryDao wineryDao;
    private final VintageRankingDao vintageRankingDao;
    private final EventDao eventDao;
    private final CorrectionsDao correctionsDao;
    private final WineStyleLevelUpDao wineStyleLevelUpDao;
    private final MixpanelTweakDao mixpanelTweakDao;
    private final TopListDao topListDao;
    private final CellarHistoryDao cellarHistoryDao;
    private final WineExplorerSearchDao wineExplorerSearchDao;
    private final ActivityStatisticsDao activityStatisticsDao;
    private final VintageReviewDao vintageReviewDao;
    private final GrapeToCountryDao grapeToCountryDao;
    private final FollowingReviewDao followingReviewDao;
    private final LightWineryDao lightWineryDao;
    private final FoodToWineDao foodToWineDao;
    private final CommunityReviewDao communityReviewDao;
    private final PriceAvailabilityDao priceAvailabilityDao;
    private final CellarActionDao cellarActionDao;
    private final PremiumSubscriptionDao premiumSubscriptionDao;
    private final GrapeToCorrectionsDao grapeToCorrectionsDao;
    private final UserWineStyleDao userWineStyleDao;
    private final NotificationDao notificationDao;
    private final UserRelationshipDao userRelationshipDao;
    private final PlaceDao placeDao;
    private final BadgesDao badgesDao;
    private final WineDao wineDao;
    private final FoodToWineStyleDao foodToWineStyleDao;
    private final LastActivityDao lastActivityDao;
    private final WineryStatisticsDao wineryStatisticsDao;
    private final GrapeToWineDao grapeToWineDao;
    private final UserDao userDao;
    private final UsersFbFriendsDao usersFbFriendsDao;
    private final PriceDao priceDao;
    private final WineStyleRelatedDao wineStyleRelatedDao;
    private final WineStyleFactsDao wineStyleFactsDao;
    private final MerchantDao merchantDao;
    private final WineStyleDao wineStyleDao;
    private final ReviewDao reviewDao;
    private final OtherFollowersDao otherFollowersDao;
    private final VintageStatisticsDao vintageStatisticsDao;
    private final WineStyleLevelDao wineStyleLevelDao;
    private final ExpertReviewDao expertReviewDao;
    private final GrapeDao grapeDao;
    private final LabelScanDao labelScanDao;
    private final UserVintageDao userVintageDao;
    private final RankingDao rankingDao;
    private final DbCurrencyDao dbCurrencyDao;
    private final FoodDao foodDao;
    private final WineSearchHistoryDao wineSearchHistoryDao;
    private final DrinkingWindowDao drinkingWindowDao;
    private final LatestReviewDao latestReviewDao;
    private final RegionDao regionDao;
    /**
     * This is the last DAO field. As with the configs, final forces an assignment in the
     * constructor, so a DAO field added here without a matching new statement is a compile error.
     * Leaving out its registerDao call or its getter is not caught by the compiler.
     */
    private final GrapeToWineStyleDao grapeToWineStyleDao;


    /**
     * daoConfigMap must contain an entry for every DAO class looked up below. For a missing key,
     * Map.get returns null and the call chained onto it throws NullPointerException, so
     * construction fails rather than producing a session with a gap. identityScopeType is passed
     * unchanged to every config; this class neither checks it nor varies it per DAO.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        // Java requires the super call to come first. db goes only to the superclass; this class
        // keeps no field of its own for it.
        super(db);

        // Each DAO works on its own copy of the shared config, set up with the given identity scope type.
        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        // This runs on the stored object before that object reaches its DAO in the construction
        // block further down. Every DAO therefore receives a config that has already been given
        // identityScopeType.
        activityDaoConfig.initIdentityScope(identityScopeType);

        // Each pair has the same shape as the first one: look up by the DAO class, clone, then set
        // the scope on the field. The mutating call always goes to the object that clone()
        // returned, never to the map entry itself. This constructor makes no call that changes the
        // caller's map, so the same map can be passed to another DaoSession constructor with a
        // different IdentityScopeType.
        followFriendsChangelogDaoConfig = daoConfigMap.get(FollowFriendsChangelogDao.class).clone();
        followFriendsChangelogDaoConfig.initIdentityScope(identityScopeType);

        volumeDaoConfig = daoConfigMap.get(VolumeDao.class).clone();
        volumeDaoConfig.initIdentityScope(identityScopeType);

        grapeToRegionDaoConfig = daoConfigMap.get(GrapeToRegionDao.class).clone();
        grapeToRegionDaoConfig.initIdentityScope(identityScopeType);

        correctionCommentDaoConfig = daoConfigMap.get(CorrectionCommentDao.class).clone();
        correctionCommentDaoConfig.initIdentityScope(identityScopeType);

        itemCountDaoConfig = daoConfigMap.get(ItemCountDao.class).clone();
        itemCountDaoConfig.initIdentityScope(identityScopeType);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(identityScopeType);

        wineryReviewDaoConfig = daoConfigMap.get(WineryReviewDao.class).clone();
        wineryReviewDaoConfig.initIdentityScope(identityScopeType);

        expertReviewerDaoConfig = daoConfigMap.get(ExpertReviewerDao.class).clone();
        expertReviewerDaoConfig.initIdentityScope(identityScopeType);

        helpfulReviewDaoConfig = daoConfigMap.get(HelpfulReviewDao.class).clone();
        helpfulReviewDaoConfig.initIdentityScope(identityScopeType);

        // Take a missing key as an example. If the map has no KeywordDao.class entry, get returns
        // null here and clone() throws NullPointerException. At that point the ten configs already
        // prepared above are dropped along with the unfinished session. No DAO has been built yet
        // and nothing has been registered.
        keywordDaoConfig = daoConfigMap.get(KeywordDao.class).clone();
        keywordDaoConfig.initIdentityScope(identityScopeType);

        wineImageDaoConfig = daoConfigMap.get(WineImageDao.class).clone();
        wineImageDaoConfig.initIdentityScope(identityScopeType);

        vintageTopListRankingDaoConfig = daoConfigMap.get(VintageTopListRankingDao.class).clone();
        vintageTopListRankingDaoConfig.initIdentityScope(identityScopeType);

        wineStatisticsDaoConfig = daoConfigMap.get(WineStatisticsDao.class).clone();
        wineStatisticsDaoConfig.initIdentityScope(identityScopeType);

        userContextDaoConfig = daoConfigMap.get(UserContextDao.class).clone();
        userContextDaoConfig.initIdentityScope(identityScopeType);

        vintageDaoConfig = daoConfigMap.get(VintageDao.class).clone();
        vintageDaoConfig.initIdentityScope(identityScopeType);

        quickCompareDaoConfig = daoConfigMap.get(QuickCompareDao.class).clone();
        quickCompareDaoConfig.initIdentityScope(identityScopeType);

        wineryDaoConfig = daoConfigMap.get(WineryDao.class).clone();
        wineryDaoConfig.initIdentityScope(identityScopeType);

        vintageRankingDaoConfig = daoConfigMap.get(VintageRankingDao.class).clone();
        vintageRankingDaoConfig.initIdentityScope(identityScopeType);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(identityScopeType);

        correctionsDaoConfig = daoConfigMap.get(CorrectionsDao.class).clone();
        correctionsDaoConfig.initIdentityScope(identityScopeType);

        wineStyleLevelUpDaoConfig = daoConfigMap.get(WineStyleLevelUpDao.class).clone();
        wineStyleLevelUpDaoConfig.initIdentityScope(identityScopeType);

        mixpanelTweakDaoConfig = daoConfigMap.get(MixpanelTweakDao.class).clone();
        mixpanelTweakDaoConfig.initIdentityScope(identityScopeType);

        topListDaoConfig = daoConfigMap.get(TopListDao.class).clone();
        topListDaoConfig.initIdentityScope(identityScopeType);

        cellarHistoryDaoConfig = daoConfigMap.get(CellarHistoryDao.class).clone();
        cellarHistoryDaoConfig.initIdentityScope(identityScopeType);

        wineExplorerSearchDaoConfig = daoConfigMap.get(WineExplorerSearchDao.class).clone();
        wineExplorerSearchDaoConfig.initIdentityScope(identityScopeType);

        activityStatisticsDaoConfig = daoConfigMap.get(ActivityStatisticsDao.class).clone();
        activityStatisticsDaoConfig.initIdentityScope(identityScopeType);

        vintageReviewDaoConfig = daoConfigMap.get(VintageReviewDao.class).clone();
        vintageReviewDaoConfig.initIdentityScope(identityScopeType);

        grapeToCountryDaoConfig = daoConfigMap.get(GrapeToCountryDao.class).clone();
        grapeToCountryDaoConfig.initIdentityScope(identityScopeType);

        followingReviewDaoConfig = daoConfigMap.get(FollowingReviewDao.class).clone();
        followingReviewDaoConfig.initIdentityScope(identityScopeType);

        lightWineryDaoConfig = daoConfigMap.get(LightWineryDao.class).clone();
        lightWineryDaoConfig.initIdentityScope(identityScopeType);

        foodToWineDaoConfig = daoConfigMap.get(FoodToWineDao.class).clone();
        foodToWineDaoConfig.initIdentityScope(identityScopeType);

        communityReviewDaoConfig = daoConfigMap.get(CommunityReviewDao.class).clone();
        communityReviewDaoConfig.initIdentityScope(identityScopeType);

        priceAvailabilityDaoConfig = daoConfigMap.get(PriceAvailabilityDao.class).clone();
        priceAvailabilityDaoConfig.initIdentityScope(identityScopeType);

        cellarActionDaoConfig = daoConfigMap.get(CellarActionDao.class).clone();
        cellarActionDaoConfig.initIdentityScope(identityScopeType);

        premiumSubscriptionDaoConfig = daoConfigMap.get(PremiumSubscriptionDao.class).clone();
        premiumSubscriptionDaoConfig.initIdentityScope(identityScopeType);

        grapeToCorrectionsDaoConfig = daoConfigMap.get(GrapeToCorrectionsDao.class).clone();
        grapeToCorrectionsDaoConfig.initIdentityScope(identityScopeType);

        userWineStyleDaoConfig = daoConfigMap.get(UserWineStyleDao.class).clone();
        userWineStyleDaoConfig.initIdentityScope(identityScopeType);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(identityScopeType);

        userRelationshipDaoConfig = daoConfigMap.get(UserRelationshipDao.class).clone();
        userRelationshipDaoConfig.initIdentityScope(identityScopeType);

        placeDaoConfig = daoConfigMap.get(PlaceDao.class).clone();
        placeDaoConfig.initIdentityScope(identityScopeType);

        badgesDaoConfig = daoConfigMap.get(BadgesDao.class).clone();
        badgesDaoConfig.initIdentityScope(identityScopeType);

        // The map is keyed by DAO classes such as WineDao.class, while registerDao further down is
        // keyed by entity classes such as Wine.class. Renaming or adding a DAO means changing both
        // the map the caller builds and this lookup. In this class the entity class itself appears
        // only in the registration pass.
        wineDaoConfig = daoConfigMap.get(WineDao.class).clone();
        wineDaoConfig.initIdentityScope(identityScopeType);

        foodToWineStyleDaoConfig = daoConfigMap.get(FoodToWineStyleDao.class).clone();
        foodToWineStyleDaoConfig.initIdentityScope(identityScopeType);

        lastActivityDaoConfig = daoConfigMap.get(LastActivityDao.class).clone();
        lastActivityDaoConfig.initIdentityScope(identityScopeType);

        wineryStatisticsDaoConfig = daoConfigMap.get(WineryStatisticsDao.class).clone();
        wineryStatisticsDaoConfig.initIdentityScope(identityScopeType);

        grapeToWineDaoConfig = daoConfigMap.get(GrapeToWineDao.class).clone();
        grapeToWineDaoConfig.initIdentityScope(identityScopeType);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(identityScopeType);

        usersFbFriendsDaoConfig = daoConfigMap.get(UsersFbFriendsDao.class).clone();
        usersFbFriendsDaoConfig.initIdentityScope(identityScopeType);

        priceDaoConfig = daoConfigMap.get(PriceDao.class).clone();
        priceDaoConfig.initIdentityScope(identityScopeType);

        wineStyleRelatedDaoConfig = daoConfigMap.get(WineStyleRelatedDao.class).clone();
        wineStyleRelatedDaoConfig.initIdentityScope(identityScopeType);

        wineStyleFactsDaoConfig = daoConfigMap.get(WineStyleFactsDao.class).clone();
        wineStyleFactsDaoConfig.initIdentityScope(identityScopeType);

        merchantDaoConfig = daoConfigMap.get(MerchantDao.class).clone();
        merchantDaoConfig.initIdentityScope(identityScopeType);

        wineStyleDaoConfig = daoConfigMap.get(WineStyleDao.class).clone();
        wineStyleDaoConfig.initIdentityScope(identityScopeType);

        // Review is one of several review-related entities in this block, alongside WineryReview,
        // VintageReview, ExpertReview and others. Each has its own template, clone and scope, so
        // clearing or reading one of these configs never touches another's identity scope object.
        reviewDaoConfig = daoConfigMap.get(ReviewDao.class).clone();
        reviewDaoConfig.initIdentityScope(identityScopeType);

        otherFollowersDaoConfig = daoConfigMap.get(OtherFollowersDao.class).clone();
        otherFollowersDaoConfig.initIdentityScope(identityScopeType);

        vintageStatisticsDaoConfig = daoConfigMap.get(VintageStatisticsDao.class).clone();
        vintageStatisticsDaoConfig.initIdentityScope(identityScopeType);

        wineStyleLevelDaoConfig = daoConfigMap.get(WineStyleLevelDao.class).clone();
        wineStyleLevelDaoConfig.initIdentityScope(identityScopeType);

        expertReviewDaoConfig = daoConfigMap.get(ExpertReviewDao.class).clone();
        expertReviewDaoConfig.initIdentityScope(identityScopeType);

        grapeDaoConfig = daoConfigMap.get(GrapeDao.class).clone();
        grapeDaoConfig.initIdentityScope(identityScopeType);

        labelScanDaoConfig = daoConfigMap.get(LabelScanDao.class).clone();
        labelScanDaoConfig.initIdentityScope(identityScopeType);

        userVintageDaoConfig = daoConfigMap.get(UserVintageDao.class).clone();
        userVintageDaoConfig.initIdentityScope(identityScopeType);

        rankingDaoConfig = daoConfigMap.get(RankingDao.class).clone();
        rankingDaoConfig.initIdentityScope(identityScopeType);

        dbCurrencyDaoConfig = daoConfigMap.get(DbCurrencyDao.class).clone();
        dbCurrencyDaoConfig.initIdentityScope(identityScopeType);

        foodDaoConfig = daoConfigMap.get(FoodDao.class).clone();
        foodDaoConfig.initIdentityScope(identityScopeType);

        wineSearchHistoryDaoConfig = daoConfigMap.get(WineSearchHistoryDao.class).clone();
        wineSearchHistoryDaoConfig.initIdentityScope(identityScopeType);

        drinkingWindowDaoConfig = daoConfigMap.get(DrinkingWindowDao.class).clone();
        drinkingWindowDaoConfig.initIdentityScope(identityScopeType);

        latestReviewDaoConfig = daoConfigMap.get(LatestReviewDao.class).clone();
        latestReviewDaoConfig.initIdentityScope(identityScopeType);

        regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        regionDaoConfig.initIdentityScope(identityScopeType);

        // This is the last lookup. By here every config has been cloned and scoped, and the same
        // identityScopeType value has been applied seventy times. No DAO exists yet, so a failure
        // anywhere in this first pass leaves no DAO holding a config.
        grapeToWineStyleDaoConfig = daoConfigMap.get(GrapeToWineStyleDao.class).clone();
        grapeToWineStyleDaoConfig.initIdentityScope(identityScopeType);

        // All configs are prepared above before any DAO is created. Each DAO also receives this
        // while the constructor is still running, and the DAO fields assigned further down are
        // still null at that moment. A DAO constructor that called a getter for a later DAO would
        // therefore get null.
        activityDao = new ActivityDao(activityDaoConfig, this);
        // Each DAO constructor receives exactly one config and this session. registerDao has not
        // run yet. A DAO constructor that asked the superclass for the DAO of some entity class
        // would therefore find nothing registered at this point, not even its own.
        followFriendsChangelogDao = new FollowFriendsChangelogDao(followFriendsChangelogDaoConfig,
                this);
        // Here is the path for one entity. The template under VolumeDao.class is cloned into
        // volumeDaoConfig and scoped, then passed to this constructor. The resulting DAO is
        // registered under Volume.class below. Later, clear() calls clearIdentityScope on that
        // same volumeDaoConfig object.
        volumeDao = new VolumeDao(volumeDaoConfig, this);
        grapeToRegionDao = new GrapeToRegionDao(grapeToRegionDaoConfig, this);
        correctionCommentDao = new CorrectionCommentDao(correctionCommentDaoConfig, this);
        itemCountDao = new ItemCountDao(itemCountDaoConfig, this);
        countryDao = new CountryDao(countryDaoConfig, this);
        wineryReviewDao = new WineryReviewDao(wineryReviewDaoConfig, this);
        expertReviewerDao = new ExpertReviewerDao(expertReviewerDaoConfig, this);
        helpfulReviewDao = new HelpfulReviewDao(helpfulReviewDaoConfig, this);
        keywordDao = new KeywordDao(keywordDaoConfig, this);
        wineImageDao = new WineImageDao(wineImageDaoConfig, this);
        // The argument list wraps onto the next line only because of its length. Every config
        // field has the same type, DaoConfig, so passing the wrong config field to any constructor
        // in this block would still compile. The match between field name and DAO is the only
        // thing keeping each pair right.
        vintageTopListRankingDao = new VintageTopListRankingDao(vintageTopListRankingDaoConfig,
                this);
        wineStatisticsDao = new WineStatisticsDao(wineStatisticsDaoConfig, this);
        userContextDao = new UserContextDao(userContextDaoConfig, this);
        vintageDao = new VintageDao(vintageDaoConfig, this);
        quickCompareDao = new QuickCompareDao(quickCompareDaoConfig, this);
        wineryDao = new WineryDao(wineryDaoConfig, this);
        vintageRankingDao = new VintageRankingDao(vintageRankingDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        correctionsDao = new CorrectionsDao(correctionsDaoConfig, this);
        wineStyleLevelUpDao = new WineStyleLevelUpDao(wineStyleLevelUpDaoConfig, this);
        mixpanelTweakDao = new MixpanelTweakDao(mixpanelTweakDaoConfig, this);
        topListDao = new TopListDao(topListDaoConfig, this);
        cellarHistoryDao = new CellarHistoryDao(cellarHistoryDaoConfig, this);
        wineExplorerSearchDao = new WineExplorerSearchDao(wineExplorerSearchDaoConfig, this);
        activityStatisticsDao = new ActivityStatisticsDao(activityStatisticsDaoConfig, this);
        vintageReviewDao = new VintageReviewDao(vintageReviewDaoConfig, this);
        grapeToCountryDao = new GrapeToCountryDao(grapeToCountryDaoConfig, this);
        followingReviewDao = new FollowingReviewDao(followingReviewDaoConfig, this);
        lightWineryDao = new LightWineryDao(lightWineryDaoConfig, this);
        foodToWineDao = new FoodToWineDao(foodToWineDaoConfig, this);
        communityReviewDao = new CommunityReviewDao(communityReviewDaoConfig, this);
        priceAvailabilityDao = new PriceAvailabilityDao(priceAvailabilityDaoConfig, this);
        cellarActionDao = new CellarActionDao(cellarActionDaoConfig, this);
        premiumSubscriptionDao = new PremiumSubscriptionDao(premiumSubscriptionDaoConfig, this);
        grapeToCorrectionsDao = new GrapeToCorrectionsDao(grapeToCorrectionsDaoConfig, this);
        userWineStyleDao = new UserWineStyleDao(userWineStyleDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        userRelationshipDao = new UserRelationshipDao(userRelationshipDaoConfig, this);
        placeDao = new PlaceDao(placeDaoConfig, this);
        badgesDao = new BadgesDao(badgesDaoConfig, this);
        // Each config field is handed to exactly one DAO in this block, the DAO whose name it
        // shares. clear() depends on that one-to-one pairing to reach each DAO's config once and
        // only once.
        wineDao = new WineDao(wineDaoConfig, this);
        foodToWineStyleDao = new FoodToWineStyleDao(foodToWineStyleDaoConfig, this);
        lastActivityDao = new LastActivityDao(lastActivityDaoConfig, this);
        wineryStatisticsDao = new WineryStatisticsDao(wineryStatisticsDaoConfig, this);
        grapeToWineDao = new GrapeToWineDao(grapeToWineDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        usersFbFriendsDao = new UsersFbFriendsDao(usersFbFriendsDaoConfig, this);
        priceDao = new PriceDao(priceDaoConfig, this);
        wineStyleRelatedDao = new WineStyleRelatedDao(wineStyleRelatedDaoConfig, this);
        wineStyleFactsDao = new WineStyleFactsDao(wineStyleFactsDaoConfig, this);
        merchantDao = new MerchantDao(merchantDaoConfig, this);
        wineStyleDao = new WineStyleDao(wineStyleDaoConfig, this);
        reviewDao = new ReviewDao(reviewDaoConfig, this);
        otherFollowersDao = new OtherFollowersDao(otherFollowersDaoConfig, this);
        vintageStatisticsDao = new VintageStatisticsDao(vintageStatisticsDaoConfig, this);
        wineStyleLevelDao = new WineStyleLevelDao(wineStyleLevelDaoConfig, this);
        expertReviewDao = new ExpertReviewDao(expertReviewDaoConfig, this);
        grapeDao = new GrapeDao(grapeDaoConfig, this);
        labelScanDao = new LabelScanDao(labelScanDaoConfig, this);
        userVintageDao = new UserVintageDao(userVintageDaoConfig, this);
        rankingDao = new RankingDao(rankingDaoConfig, this);
        dbCurrencyDao = new DbCurrencyDao(dbCurrencyDaoConfig, this);
        foodDao = new FoodDao(foodDaoConfig, this);
        wineSearchHistoryDao = new WineSearchHistoryDao(wineSearchHistoryDaoConfig, this);
        drinkingWindowDao = new DrinkingWindowDao(drinkingWindowDaoConfig, this);
        latestReviewDao = new LatestReviewDao(latestReviewDaoConfig, this);
        regionDao = new RegionDao(regionDaoConfig, this);
        // This is the last DAO. After this line every DAO field is non-null. Any getter reached
        // through this session during the registration pass below already sees every DAO.
        grapeToWineStyleDao = new GrapeToWineStyleDao(grapeToWineStyleDaoConfig, this);

        // Registration starts only after every DAO exists, so each call passes a fully constructed
        // DAO. Each entity class is paired by hand with the DAO built for it above, and nothing in
        // this class checks that a pair matches.
        registerDao(Activity.class, activityDao);
        // The first argument is the entity class that the superclass uses as its lookup key; the
        // second is the DAO already built for that entity. The superclass's generic entity methods
        // pick a DAO by the entity's class. An entity registered here can therefore be handled
        // through the session itself as well as through the DAO its getter returns.
        registerDao(FollowFriendsChangelog.class, followFriendsChangelogDao);
        registerDao(Volume.class, volumeDao);
        registerDao(GrapeToRegion.class, grapeToRegionDao);
        registerDao(CorrectionComment.class, correctionCommentDao);
        registerDao(ItemCount.class, itemCountDao);
        registerDao(Country.class, countryDao);
        registerDao(WineryReview.class, wineryReviewDao);
        registerDao(ExpertReviewer.class, expertReviewerDao);
        registerDao(HelpfulReview.class, helpfulReviewDao);
        registerDao(Keyword.class, keywordDao);
        registerDao(WineImage.class, wineImageDao);
        registerDao(VintageTopListRanking.class, vintageTopListRankingDao);
        registerDao(WineStatistics.class, wineStatisticsDao);
        registerDao(UserContext.class, userContextDao);
        registerDao(Vintage.class, vintageDao);
        registerDao(QuickCompare.class, quickCompareDao);
        registerDao(Winery.class, wineryDao);
        registerDao(VintageRanking.class, vintageRankingDao);
        registerDao(Event.class, eventDao);
        registerDao(Corrections.class, correctionsDao);
        registerDao(WineStyleLevelUp.class, wineStyleLevelUpDao);
        registerDao(MixpanelTweak.class, mixpanelTweakDao);
        registerDao(TopList.class, topListDao);
        registerDao(CellarHistory.class, cellarHistoryDao);
        registerDao(WineExplorerSearch.class, wineExplorerSearchDao);
        registerDao(ActivityStatistics.class, activityStatisticsDao);
        registerDao(VintageReview.class, vintageReviewDao);
        registerDao(GrapeToCountry.class, grapeToCountryDao);
        registerDao(FollowingReview.class, followingReviewDao);
        registerDao(LightWinery.class, lightWineryDao);
        registerDao(FoodToWine.class, foodToWineDao);
        registerDao(CommunityReview.class, communityReviewDao);
        registerDao(PriceAvailability.class, priceAvailabilityDao);
        registerDao(CellarAction.class, cellarActionDao);
        registerDao(PremiumSubscription.class, premiumSubscriptionDao);
        registerDao(GrapeToCorrections.class, grapeToCorrectionsDao);
        registerDao(UserWineStyle.class, userWineStyleDao);
        registerDao(Notification.class, notificationDao);
        registerDao(UserRelationship.class, userRelationshipDao);
        registerDao(Place.class, placeDao);
        registerDao(Badges.class, badgesDao);
        // Wine.class is paired with wineDao, the instance that getWineDao() also returns. The
        // superclass lookup and the getter therefore hand out one and the same object for this
        // entity. Every pair in this block follows that pattern.
        registerDao(Wine.class, wineDao);
        registerDao(FoodToWineStyle.class, foodToWineStyleDao);
        registerDao(LastActivity.class, lastActivityDao);
        registerDao(WineryStatistics.class, wineryStatisticsDao);
        registerDao(GrapeToWine.class, grapeToWineDao);
        registerDao(User.class, userDao);
        registerDao(UsersFbFriends.class, usersFbFriendsDao);
        registerDao(Price.class, priceDao);
        registerDao(WineStyleRelated.class, wineStyleRelatedDao);
        registerDao(WineStyleFacts.class, wineStyleFactsDao);
        registerDao(Merchant.class, merchantDao);
        registerDao(WineStyle.class, wineStyleDao);
        registerDao(Review.class, reviewDao);
        registerDao(OtherFollowers.class, otherFollowersDao);
        registerDao(VintageStatistics.class, vintageStatisticsDao);
        registerDao(WineStyleLevel.class, wineStyleLevelDao);
        registerDao(ExpertReview.class, expertReviewDao);
        registerDao(Grape.class, grapeDao);
        registerDao(LabelScan.class, labelScanDao);
        registerDao(UserVintage.class, userVintageDao);
        registerDao(Ranking.class, rankingDao);
        registerDao(DbCurrency.class, dbCurrencyDao);
        registerDao(Food.class, foodDao);
        registerDao(WineSearchHistory.class, wineSearchHistoryDao);
        registerDao(DrinkingWindow.class, drinkingWindowDao);
        registerDao(LatestReview.class, latestReviewDao);
        registerDao(Region.class, regionDao);
        // Registration is the last step of construction. A DaoSession whose constructor finished
        // has all seventy configs scoped, all DAOs built and all entity classes registered. One
        // that threw partway is never handed to the caller, because the new expression did not
        // return.
        registerDao(GrapeToWineStyle.class, grapeToWineStyleDao);
    }

    // Clears the identity scope of every DAO config.
    public void clear() {
        // Every config field from the constructor appears here exactly once. A config added to the
        // constructor but left out here would be skipped by clear(). The DAO objects are not
        // replaced, so the same instances stay reachable through the getters afterwards.
        activityDaoConfig.clearIdentityScope();
        // These calls do not depend on one another, and their order has no meaning. Each goes to
        // the very config object its DAO was constructed with. Nothing in clear() uses the
        // database handle or issues a query.
        followFriendsChangelogDaoConfig.clearIdentityScope();
        volumeDaoConfig.clearIdentityScope();
        grapeToRegionDaoConfig.clearIdentityScope();
        correctionCommentDaoConfig.clearIdentityScope();
        itemCountDaoConfig.clearIdentityScope();
        countryDaoConfig.clearIdentityScope();
        wineryReviewDaoConfig.clearIdentityScope();
        expertReviewerDaoConfig.clearIdentityScope();
        helpfulReviewDaoConfig.clearIdentityScope();
        keywordDaoConfig.clearIdentityScope();
        wineImageDaoConfig.clearIdentityScope();
        vintageTopListRankingDaoConfig.clearIdentityScope();
        wineStatisticsDaoConfig.clearIdentityScope();
        userContextDaoConfig.clearIdentityScope();
        vintageDaoConfig.clearIdentityScope();
        quickCompareDaoConfig.clearIdentityScope();
        wineryDaoConfig.clearIdentityScope();
        vintageRankingDaoConfig.clearIdentityScope();
        eventDaoConfig.clearIdentityScope();
        correctionsDaoConfig.clearIdentityScope();
        wineStyleLevelUpDaoConfig.clearIdentityScope();
        mixpanelTweakDaoConfig.clearIdentityScope();
        topListDaoConfig.clearIdentityScope();
        cellarHistoryDaoConfig.clearIdentityScope();
        wineExplorerSearchDaoConfig.clearIdentityScope();
        activityStatisticsDaoConfig.clearIdentityScope();
        vintageReviewDaoConfig.clearIdentityScope();
        grapeToCountryDaoConfig.clearIdentityScope();
        followingReviewDaoConfig.clearIdentityScope();
        lightWineryDaoConfig.clearIdentityScope();
        foodToWineDaoConfig.clearIdentityScope();
        communityReviewDaoConfig.clearIdentityScope();
        priceAvailabilityDaoConfig.clearIdentityScope();
        cellarActionDaoConfig.clearIdentityScope();
        premiumSubscriptionDaoConfig.clearIdentityScope();
        grapeToCorrectionsDaoConfig.clearIdentityScope();
        userWineStyleDaoConfig.clearIdentityScope();
        notificationDaoConfig.clearIdentityScope();
        userRelationshipDaoConfig.clearIdentityScope();
        placeDaoConfig.clearIdentityScope();
        badgesDaoConfig.clearIdentityScope();
        wineDaoConfig.clearIdentityScope();
        foodToWineStyleDaoConfig.clearIdentityScope();
        lastActivityDaoConfig.clearIdentityScope();
        wineryStatisticsDaoConfig.clearIdentityScope();
        grapeToWineDaoConfig.clearIdentityScope();
        // Calling clear() more than once repeats the same seventy calls on the same objects. No
        // field is reassigned, and every field is final and non-null after construction, so none
        // of these calls can hit a null reference.
        userDaoConfig.clearIdentityScope();
        usersFbFriendsDaoConfig.clearIdentityScope();
        priceDaoConfig.clearIdentityScope();
        wineStyleRelatedDaoConfig.clearIdentityScope();
        wineStyleFactsDaoConfig.clearIdentityScope();
        merchantDaoConfig.clearIdentityScope();
        wineStyleDaoConfig.clearIdentityScope();
        reviewDaoConfig.clearIdentityScope();
        otherFollowersDaoConfig.clearIdentityScope();
        vintageStatisticsDaoConfig.clearIdentityScope();
        wineStyleLevelDaoConfig.clearIdentityScope();
        expertReviewDaoConfig.clearIdentityScope();
        grapeDaoConfig.clearIdentityScope();
        labelScanDaoConfig.clearIdentityScope();
        userVintageDaoConfig.clearIdentityScope();
        rankingDaoConfig.clearIdentityScope();
        dbCurrencyDaoConfig.clearIdentityScope();
        foodDaoConfig.clearIdentityScope();
        wineSearchHistoryDaoConfig.clearIdentityScope();
        drinkingWindowDaoConfig.clearIdentityScope();
        latestReviewDaoConfig.clearIdentityScope();
        regionDaoConfig.clearIdentityScope();
        // This is the last call in clear(). clear() takes no lock and clears one config after
        // another. Code running on another thread while it executes may see some scopes cleared
        // and others not yet cleared.
        grapeToWineStyleDaoConfig.clearIdentityScope();
    }

    /**
     * Plain accessor, like the ones that follow. It returns the instance that was constructed and
     * registered in the constructor, so repeated calls on one session always yield the same
     * object.
     */
    public ActivityDao getActivityDao() {
        return activityDao;
    }

    /**
     * This getter, like each one below it, takes no argument, does no lookup in the superclass and
     * creates nothing. It returns the field assigned in the constructor, so its cost is a single
     * field read.
     */
    public FollowFriendsChangelogDao getFollowFriendsChangelogDao() {
        return followFriendsChangelogDao;
    }

    public VolumeDao getVolumeDao() {
        return volumeDao;
    }

    public GrapeToRegionDao getGrapeToRegionDao() {
        return grapeToRegionDao;
    }

    public CorrectionCommentDao getCorrectionCommentDao() {
        return correctionCommentDao;
    }

    public ItemCountDao getItemCountDao() {
        return itemCountDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public WineryReviewDao getWineryReviewDao() {
        return wineryReviewDao;
    }

    public ExpertReviewerDao getExpertReviewerDao() {
        return expertReviewerDao;
    }

    public HelpfulReviewDao getHelpfulReviewDao() {
        return helpfulReviewDao;
    }

    public KeywordDao getKeywordDao() {
        return keywordDao;
    }

    public WineImageDao getWineImageDao() {
        return wineImageDao;
    }

    public VintageTopListRankingDao getVintageTopListRankingDao() {
        return vintageTopListRankingDao;
    }

    public WineStatisticsDao getWineStatisticsDao() {
        return wineStatisticsDao;
    }

    public UserContextDao getUserContextDao() {
        return userContextDao;
    }

    public VintageDao getVintageDao() {
        return vintageDao;
    }

    public QuickCompareDao getQuickCompareDao() {
        return quickCompareDao;
    }

    public WineryDao getWineryDao() {
        return wineryDao;
    }

    public VintageRankingDao getVintageRankingDao() {
        return vintageRankingDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public CorrectionsDao getCorrectionsDao() {
        return correctionsDao;
    }

    public WineStyleLevelUpDao getWineStyleLevelUpDao() {
        return wineStyleLevelUpDao;
    }

    public MixpanelTweakDao getMixpanelTweakDao() {
        return mixpanelTweakDao;
    }

    public TopListDao getTopListDao() {
        return topListDao;
    }

    public CellarHistoryDao getCellarHistoryDao() {
        return cellarHistoryDao;
    }

    public WineExplorerSearchDao getWineExplorerSearchDao() {
        return wineExplorerSearchDao;
    }

    public ActivityStatisticsDao getActivityStatisticsDao() {
        return activityStatisticsDao;
    }

    public VintageReviewDao getVintageReviewDao() {
        return vintageReviewDao;
    }

    public GrapeToCountryDao getGrapeToCountryDao() {
        return grapeToCountryDao;
    }

    public FollowingReviewDao getFollowingReviewDao() {
        return followingReviewDao;
    }

    public LightWineryDao getLightWineryDao() {
        return lightWineryDao;
    }

    public FoodToWineDao getFoodToWineDao() {
        return foodToWineDao;
    }

    public CommunityReviewDao getCommunityReviewDao() {
        return communityReviewDao;
    }

    public PriceAvailabilityDao getPriceAvailabilityDao() {
        return priceAvailabilityDao;
    }

    public CellarActionDao getCellarActionDao() {
        return cellarActionDao;
    }

    public PremiumSubscriptionDao getPremiumSubscriptionDao() {
        return premiumSubscriptionDao;
    }

    public GrapeToCorrectionsDao getGrapeToCorrectionsDao() {
        return grapeToCorrectionsDao;
    }

    public UserWineStyleDao getUserWineStyleDao() {
        return userWineStyleDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public UserRelationshipDao getUserRelationshipDao() {
        return userRelationshipDao;
    }

    public PlaceDao getPlaceDao() {
        return placeDao;
    }

    public BadgesDao getBadgesDao() {
        return badgesDao;
    }

    /**
     * A caller that holds only the session and an entity class goes through the superclass lookup
     * instead. This getter serves callers that want the concrete WineDao type. Both paths reach
     * the same instance.
     */
    public WineDao getWineDao() {
        return wineDao;
    }

    public FoodToWineStyleDao getFoodToWineStyleDao() {
        return foodToWineStyleDao;
    }

    public LastActivityDao getLastActivityDao() {
        return lastActivityDao;
    }

    public WineryStatisticsDao getWineryStatisticsDao() {
        return wineryStatisticsDao;
    }

    public GrapeToWineDao getGrapeToWineDao() {
        return grapeToWineDao;
    }

    /**
     * The DAO returned here was built from a config scoped with the session's single
     * identityScopeType, like every other DAO. No DAO in this session gets a different scope type
     * from the others.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public UsersFbFriendsDao getUsersFbFriendsDao() {
        return usersFbFriendsDao;
    }

    public PriceDao getPriceDao() {
        return priceDao;
    }

    public WineStyleRelatedDao getWineStyleRelatedDao() {
        return wineStyleRelatedDao;
    }

    public WineStyleFactsDao getWineStyleFactsDao() {
        return wineStyleFactsDao;
    }

    public MerchantDao getMerchantDao() {
        return merchantDao;
    }

    public WineStyleDao getWineStyleDao() {
        return wineStyleDao;
    }

    public ReviewDao getReviewDao() {
        return reviewDao;
    }

    public OtherFollowersDao getOtherFollowersDao() {
        return otherFollowersDao;
    }

    public VintageStatisticsDao getVintageStatisticsDao() {
        return vintageStatisticsDao;
    }

    public WineStyleLevelDao getWineStyleLevelDao() {
        return wineStyleLevelDao;
    }

    public ExpertReviewDao getExpertReviewDao() {
        return expertReviewDao;
    }

    public GrapeDao getGrapeDao() {
        return grapeDao;
    }

    public LabelScanDao getLabelScanDao() {
        return labelScanDao;
    }

    public UserVintageDao getUserVintageDao() {
        return userVintageDao;
    }

    public RankingDao getRankingDao() {
        return rankingDao;
    }

    public DbCurrencyDao getDbCurrencyDao() {
        return dbCurrencyDao;
    }

    public FoodDao getFoodDao() {
        return foodDao;
    }

    public WineSearchHistoryDao getWineSearchHistoryDao() {
        return wineSearchHistoryDao;
    }

    public DrinkingWindowDao getDrinkingWindowDao() {
        return drinkingWindowDao;
    }

    public LatestReviewDao getLatestReviewDao() {
        return latestReviewDao;
    }

    public RegionDao getRegionDao() {
        return regionDao;
    }

    /**
     * Each getter is public and not final, so a subclass of DaoSession could override one to
     * return a different DAO. The superclass lookup by entity class would still return the
     * instance registered in the constructor, and the two paths would then give different objects.
     */
    public GrapeToWineStyleDao getGrapeToWineStyleDao() {
        return grapeToWineStyleDao;
    }

}
