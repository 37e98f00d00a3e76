package com.android.vivino.databasemanager.vivinomodels;

import java.util.Map;

import org.a.b.c.d_2;
import org.a.b.c_2;
import org.a.b.d.a_2;

/**
 * Session that owns one config and one DAO for each entity type in this package. Each entity
 * appears in seven places in this class: a config field, a DAO field, the config lookup, the DAO
 * construction, the registration, the call in clear(), and a getter. Adding or removing an entity
 * means touching all seven, or the lists drift apart.
 */
public class DaoSession extends c_2 {

    /**
     * Each config field is assigned exactly once, in the constructor, from the result of the map
     * lookup. That same object is handed to its DAO and later used by clear(), so the DAO and
     * clear() always act on one shared instance.
     */
    private final a_2 activityDaoConfig;
    private final a_2 followFriendsChangelogDaoConfig;
    private final a_2 volumeDaoConfig;
    private final a_2 grapeToRegionDaoConfig;
    private final a_2 correctionCommentDaoConfig;
    private final a_2 itemCountDaoConfig;
    private final a_2 countryDaoConfig;
    private final a_2 wineryReviewDaoConfig;
    private final a_2 expertReviewerDaoConfig;
    private final a_2 helpfulReviewDaoConfig;
    private final a_2 keywordDaoConfig;
    private final a_2 wineImageDaoConfig;
    private final a_2 vintageTopListRankingDaoConfig;
    private final a_2 wineStatisticsDaoConfig;
    private final a_2 userContextDaoConfig;
    private final a_2 vintageDaoConfig;
    private final a_2 quickCompareDaoConfig;
    private final a_2 wineryDaoConfig;
    private final a_2 vintageRankingDaoConfig;
    private final a_2 eventDaoConfig;
    private final a_2 correctionsDaoConfig;
    private final a_2 wineStyleLevelUpDaoConfig;
    private final a_2 mixpanelTweakDaoConfig;
    private final a_2 topListDaoConfig;
    private final a_2 cellarHistoryDaoConfig;
    private final a_2 wineExplorerSearchDaoConfig;
    private final a_2 activityStatisticsDaoConfig;
    private final a_2 vintageReviewDaoConfig;
    private final a_2 grapeToCountryDaoConfig;
    private final a_2 followingReviewDaoConfig;
    private final a_2 lightWineryDaoConfig;
    private final a_2 foodToWineDaoConfig;
    private final a_2 communityReviewDaoConfig;
    private final a_2 priceAvailabilityDaoConfig;
    private final a_2 cellarActionDaoConfig;
    private final a_2 premiumSubscriptionDaoConfig;
    private final a_2 grapeToCorrectionsDaoConfig;
    private final a_2 userWineStyleDaoConfig;
    private final a_2 notificationDaoConfig;
    private final a_2 userRelationshipDaoConfig;
    private final a_2 placeDaoConfig;
    private final a_2 badgesDaoConfig;
    private final a_2 wineDaoConfig;
    private final a_2 foodToWineStyleDaoConfig;
    private final a_2 lastActivityDaoConfig;
    private final a_2 wineryStatisticsDaoConfig;
    private final a_2 grapeToWineDaoConfig;
    private final a_2 userDaoConfig;
    private final a_2 usersFbFriendsDaoConfig;
    private final a_2 priceDaoConfig;
    private final a_2 wineStyleRelatedDaoConfig;
    private final a_2 wineStyleFactsDaoConfig;
    private final a_2 merchantDaoConfig;
    private final a_2 wineStyleDaoConfig;
    private final a_2 reviewDaoConfig;
    private final a_2 otherFollowersDaoConfig;
    private final a_2 vintageStatisticsDaoConfig;
    private final a_2 wineStyleLevelDaoConfig;
    private final a_2 expertReviewDaoConfig;
    private final a_2 grapeDaoConfig;
    private final a_2 labelScanDaoConfig;
    private final a_2 userVintageDaoConfig;
    private final a_2 rankingDaoConfig;
    private final a_2 dbCurrencyDaoConfig;
    private final a_2 foodDaoConfig;
    private final a_2 wineSearchHistoryDaoConfig;
    private final a_2 drinkingWindowDaoConfig;
    private final a_2 latestReviewDaoConfig;
    private final a_2 regionDaoConfig;
    private final a_2 grapeToWineStyleDaoConfig;

    /**
     * The DAO fields are final and are set with new in the constructor. They are never null once
     * construction finishes, and each getter returns the same instance for the whole life of the
     * session.
     */
    private final ActivityDao activityDao;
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
    private final GrapeToWineStyleDao grapeToWineStyleDao;


    /**
     * daoConfigMap must contain an entry for every DAO class looked up below. For a missing key,
     * Map.get returns null and the call chained onto it throws NullPointerException, so
     * construction fails rather than producing a session with a gap. identityScopeType is passed
     * unchanged to every config; this class neither checks it nor varies it per DAO.
     */
    public DaoSession(org.a.b.b.a_2 db, d_2 identityScopeType, Map<Class<? extends org.a.b.a_2<?, ?>>,
            a_2> daoConfigMap) {
        // Java requires the super call to come first. db goes only to the superclass; this class
        // keeps no field of its own for it.
        super(db);

        // Each DAO works on its own copy of the shared config, set up with the given identity scope type.
        activityDaoConfig = daoConfigMap.get(ActivityDao.class).a();
        // This runs on the stored object before that object reaches its DAO in the construction
        // block further down. Every DAO therefore receives a config that has already been given
        // identityScopeType.
        activityDaoConfig.a(identityScopeType);

        followFriendsChangelogDaoConfig = daoConfigMap.get(FollowFriendsChangelogDao.class).a();
        followFriendsChangelogDaoConfig.a(identityScopeType);

        volumeDaoConfig = daoConfigMap.get(VolumeDao.class).a();
        volumeDaoConfig.a(identityScopeType);

        grapeToRegionDaoConfig = daoConfigMap.get(GrapeToRegionDao.class).a();
        grapeToRegionDaoConfig.a(identityScopeType);

        correctionCommentDaoConfig = daoConfigMap.get(CorrectionCommentDao.class).a();
        correctionCommentDaoConfig.a(identityScopeType);

        itemCountDaoConfig = daoConfigMap.get(ItemCountDao.class).a();
        itemCountDaoConfig.a(identityScopeType);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).a();
        countryDaoConfig.a(identityScopeType);

        wineryReviewDaoConfig = daoConfigMap.get(WineryReviewDao.class).a();
        wineryReviewDaoConfig.a(identityScopeType);

        expertReviewerDaoConfig = daoConfigMap.get(ExpertReviewerDao.class).a();
        expertReviewerDaoConfig.a(identityScopeType);

        helpfulReviewDaoConfig = daoConfigMap.get(HelpfulReviewDao.class).a();
        helpfulReviewDaoConfig.a(identityScopeType);

        keywordDaoConfig = daoConfigMap.get(KeywordDao.class).a();
        keywordDaoConfig.a(identityScopeType);

        wineImageDaoConfig = daoConfigMap.get(WineImageDao.class).a();
        wineImageDaoConfig.a(identityScopeType);

        vintageTopListRankingDaoConfig = daoConfigMap.get(VintageTopListRankingDao.class).a();
        vintageTopListRankingDaoConfig.a(identityScopeType);

        wineStatisticsDaoConfig = daoConfigMap.get(WineStatisticsDao.class).a();
        wineStatisticsDaoConfig.a(identityScopeType);

        userContextDaoConfig = daoConfigMap.get(UserContextDao.class).a();
        userContextDaoConfig.a(identityScopeType);

        vintageDaoConfig = daoConfigMap.get(VintageDao.class).a();
        vintageDaoConfig.a(identityScopeType);

        quickCompareDaoConfig = daoConfigMap.get(QuickCompareDao.class).a();
        quickCompareDaoConfig.a(identityScopeType);

        wineryDaoConfig = daoConfigMap.get(WineryDao.class).a();
        wineryDaoConfig.a(identityScopeType);

        vintageRankingDaoConfig = daoConfigMap.get(VintageRankingDao.class).a();
        vintageRankingDaoConfig.a(identityScopeType);

        eventDaoConfig = daoConfigMap.get(EventDao.class).a();
        eventDaoConfig.a(identityScopeType);

        correctionsDaoConfig = daoConfigMap.get(CorrectionsDao.class).a();
        correctionsDaoConfig.a(identityScopeType);

        wineStyleLevelUpDaoConfig = daoConfigMap.get(WineStyleLevelUpDao.class).a();
        wineStyleLevelUpDaoConfig.a(identityScopeType);

        mixpanelTweakDaoConfig = daoConfigMap.get(MixpanelTweakDao.class).a();
        mixpanelTweakDaoConfig.a(identityScopeType);

        topListDaoConfig = daoConfigMap.get(TopListDao.class).a();
        topListDaoConfig.a(identityScopeType);

        cellarHistoryDaoConfig = daoConfigMap.get(CellarHistoryDao.class).a();
        cellarHistoryDaoConfig.a(identityScopeType);

        wineExplorerSearchDaoConfig = daoConfigMap.get(WineExplorerSearchDao.class).a();
        wineExplorerSearchDaoConfig.a(identityScopeType);

        activityStatisticsDaoConfig = daoConfigMap.get(ActivityStatisticsDao.class).a();
        activityStatisticsDaoConfig.a(identityScopeType);

        vintageReviewDaoConfig = daoConfigMap.get(VintageReviewDao.class).a();
        vintageReviewDaoConfig.a(identityScopeType);

        grapeToCountryDaoConfig = daoConfigMap.get(GrapeToCountryDao.class).a();
        grapeToCountryDaoConfig.a(identityScopeType);

        followingReviewDaoConfig = daoConfigMap.get(FollowingReviewDao.class).a();
        followingReviewDaoConfig.a(identityScopeType);

        lightWineryDaoConfig = daoConfigMap.get(LightWineryDao.class).a();
        lightWineryDaoConfig.a(identityScopeType);

        foodToWineDaoConfig = daoConfigMap.get(FoodToWineDao.class).a();
        foodToWineDaoConfig.a(identityScopeType);

        communityReviewDaoConfig = daoConfigMap.get(CommunityReviewDao.class).a();
        communityReviewDaoConfig.a(identityScopeType);

        priceAvailabilityDaoConfig = daoConfigMap.get(PriceAvailabilityDao.class).a();
        priceAvailabilityDaoConfig.a(identityScopeType);

        cellarActionDaoConfig = daoConfigMap.get(CellarActionDao.class).a();
        cellarActionDaoConfig.a(identityScopeType);

        premiumSubscriptionDaoConfig = daoConfigMap.get(PremiumSubscriptionDao.class).a();
        premiumSubscriptionDaoConfig.a(identityScopeType);

        grapeToCorrectionsDaoConfig = daoConfigMap.get(GrapeToCorrectionsDao.class).a();
        grapeToCorrectionsDaoConfig.a(identityScopeType);

        userWineStyleDaoConfig = daoConfigMap.get(UserWineStyleDao.class).a();
        userWineStyleDaoConfig.a(identityScopeType);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).a();
        notificationDaoConfig.a(identityScopeType);

        userRelationshipDaoConfig = daoConfigMap.get(UserRelationshipDao.class).a();
        userRelationshipDaoConfig.a(identityScopeType);

        placeDaoConfig = daoConfigMap.get(PlaceDao.class).a();
        placeDaoConfig.a(identityScopeType);

        badgesDaoConfig = daoConfigMap.get(BadgesDao.class).a();
        badgesDaoConfig.a(identityScopeType);

        wineDaoConfig = daoConfigMap.get(WineDao.class).a();
        wineDaoConfig.a(identityScopeType);

        foodToWineStyleDaoConfig = daoConfigMap.get(FoodToWineStyleDao.class).a();
        foodToWineStyleDaoConfig.a(identityScopeType);

        lastActivityDaoConfig = daoConfigMap.get(LastActivityDao.class).a();
        lastActivityDaoConfig.a(identityScopeType);

        wineryStatisticsDaoConfig = daoConfigMap.get(WineryStatisticsDao.class).a();
        wineryStatisticsDaoConfig.a(identityScopeType);

        grapeToWineDaoConfig = daoConfigMap.get(GrapeToWineDao.class).a();
        grapeToWineDaoConfig.a(identityScopeType);

        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(identityScopeType);

        usersFbFriendsDaoConfig = daoConfigMap.get(UsersFbFriendsDao.class).a();
        usersFbFriendsDaoConfig.a(identityScopeType);

        priceDaoConfig = daoConfigMap.get(PriceDao.class).a();
        priceDaoConfig.a(identityScopeType);

        wineStyleRelatedDaoConfig = daoConfigMap.get(WineStyleRelatedDao.class).a();
        wineStyleRelatedDaoConfig.a(identityScopeType);

        wineStyleFactsDaoConfig = daoConfigMap.get(WineStyleFactsDao.class).a();
        wineStyleFactsDaoConfig.a(identityScopeType);

        merchantDaoConfig = daoConfigMap.get(MerchantDao.class).a();
        merchantDaoConfig.a(identityScopeType);

        wineStyleDaoConfig = daoConfigMap.get(WineStyleDao.class).a();
        wineStyleDaoConfig.a(identityScopeType);

        reviewDaoConfig = daoConfigMap.get(ReviewDao.class).a();
        reviewDaoConfig.a(identityScopeType);

        otherFollowersDaoConfig = daoConfigMap.get(OtherFollowersDao.class).a();
        otherFollowersDaoConfig.a(identityScopeType);

        vintageStatisticsDaoConfig = daoConfigMap.get(VintageStatisticsDao.class).a();
        vintageStatisticsDaoConfig.a(identityScopeType);

        wineStyleLevelDaoConfig = daoConfigMap.get(WineStyleLevelDao.class).a();
        wineStyleLevelDaoConfig.a(identityScopeType);

        expertReviewDaoConfig = daoConfigMap.get(ExpertReviewDao.class).a();
        expertReviewDaoConfig.a(identityScopeType);

        grapeDaoConfig = daoConfigMap.get(GrapeDao.class).a();
        grapeDaoConfig.a(identityScopeType);

        labelScanDaoConfig = daoConfigMap.get(LabelScanDao.class).a();
        labelScanDaoConfig.a(identityScopeType);

        userVintageDaoConfig = daoConfigMap.get(UserVintageDao.class).a();
        userVintageDaoConfig.a(identityScopeType);

        rankingDaoConfig = daoConfigMap.get(RankingDao.class).a();
        rankingDaoConfig.a(identityScopeType);

        dbCurrencyDaoConfig = daoConfigMap.get(DbCurrencyDao.class).a();
        dbCurrencyDaoConfig.a(identityScopeType);

        foodDaoConfig = daoConfigMap.get(FoodDao.class).a();
        foodDaoConfig.a(identityScopeType);

        wineSearchHistoryDaoConfig = daoConfigMap.get(WineSearchHistoryDao.class).a();
        wineSearchHistoryDaoConfig.a(identityScopeType);

        drinkingWindowDaoConfig = daoConfigMap.get(DrinkingWindowDao.class).a();
        drinkingWindowDaoConfig.a(identityScopeType);

        latestReviewDaoConfig = daoConfigMap.get(LatestReviewDao.class).a();
        latestReviewDaoConfig.a(identityScopeType);

        regionDaoConfig = daoConfigMap.get(RegionDao.class).a();
        regionDaoConfig.a(identityScopeType);

        grapeToWineStyleDaoConfig = daoConfigMap.get(GrapeToWineStyleDao.class).a();
        grapeToWineStyleDaoConfig.a(identityScopeType);

        // All configs are prepared above before any DAO is created. Each DAO also receives this
        // while the constructor is still running, and the DAO fields assigned further down are
        // still null at that moment. A DAO constructor that called a getter for a later DAO would
        // therefore get null.
        activityDao = new ActivityDao(activityDaoConfig, this);
        followFriendsChangelogDao = new FollowFriendsChangelogDao(followFriendsChangelogDaoConfig,
                this);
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
        grapeToWineStyleDao = new GrapeToWineStyleDao(grapeToWineStyleDaoConfig, this);

        // Registration starts only after every DAO exists, so each call passes a fully constructed
        // DAO. Each entity class is paired by hand with the DAO built for it above, and nothing in
        // this class checks that a pair matches.
        registerDao(Activity.class, activityDao);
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
        registerDao(GrapeToWineStyle.class, grapeToWineStyleDao);
    }

    // Clears the identity scope of every DAO config.
    public void clear() {
        // Every config field from the constructor appears here exactly once. A config added to the
        // constructor but left out here would be skipped by clear(). The DAO objects are not
        // replaced, so the same instances stay reachable through the getters afterwards.
        activityDaoConfig.b();
        followFriendsChangelogDaoConfig.b();
        volumeDaoConfig.b();
        grapeToRegionDaoConfig.b();
        correctionCommentDaoConfig.b();
        itemCountDaoConfig.b();
        countryDaoConfig.b();
        wineryReviewDaoConfig.b();
        expertReviewerDaoConfig.b();
        helpfulReviewDaoConfig.b();
        keywordDaoConfig.b();
        wineImageDaoConfig.b();
        vintageTopListRankingDaoConfig.b();
        wineStatisticsDaoConfig.b();
        userContextDaoConfig.b();
        vintageDaoConfig.b();
        quickCompareDaoConfig.b();
        wineryDaoConfig.b();
        vintageRankingDaoConfig.b();
        eventDaoConfig.b();
        correctionsDaoConfig.b();
        wineStyleLevelUpDaoConfig.b();
        mixpanelTweakDaoConfig.b();
        topListDaoConfig.b();
        cellarHistoryDaoConfig.b();
        wineExplorerSearchDaoConfig.b();
        activityStatisticsDaoConfig.b();
        vintageReviewDaoConfig.b();
        grapeToCountryDaoConfig.b();
        followingReviewDaoConfig.b();
        lightWineryDaoConfig.b();
        foodToWineDaoConfig.b();
        communityReviewDaoConfig.b();
        priceAvailabilityDaoConfig.b();
        cellarActionDaoConfig.b();
        premiumSubscriptionDaoConfig.b();
        grapeToCorrectionsDaoConfig.b();
        userWineStyleDaoConfig.b();
        notificationDaoConfig.b();
        userRelationshipDaoConfig.b();
        placeDaoConfig.b();
        badgesDaoConfig.b();
        wineDaoConfig.b();
        foodToWineStyleDaoConfig.b();
        lastActivityDaoConfig.b();
        wineryStatisticsDaoConfig.b();
        grapeToWineDaoConfig.b();
        userDaoConfig.b();
        usersFbFriendsDaoConfig.b();
        priceDaoConfig.b();
        wineStyleRelatedDaoConfig.b();
        wineStyleFactsDaoConfig.b();
        merchantDaoConfig.b();
        wineStyleDaoConfig.b();
        reviewDaoConfig.b();
        otherFollowersDaoConfig.b();
        vintageStatisticsDaoConfig.b();
        wineStyleLevelDaoConfig.b();
        expertReviewDaoConfig.b();
        grapeDaoConfig.b();
        labelScanDaoConfig.b();
        userVintageDaoConfig.b();
        rankingDaoConfig.b();
        dbCurrencyDaoConfig.b();
        foodDaoConfig.b();
        wineSearchHistoryDaoConfig.b();
        drinkingWindowDaoConfig.b();
        latestReviewDaoConfig.b();
        regionDaoConfig.b();
        grapeToWineStyleDaoConfig.b();
    }

    /**
     * Plain accessor, like the ones that follow. It returns the instance that was constructed and
     * registered in the constructor, so repeated calls on one session always yield the same
     * object.
     */
    public ActivityDao getActivityDao() {
        return activityDao;
    }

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

    public GrapeToWineStyleDao getGrapeToWineStyleDao() {
        return grapeToWineStyleDao;
    }

}
