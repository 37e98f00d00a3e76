/*
 * Builds a market band that shows up to three swipeable "super cards", each featuring one vintage
 * picked from a different source. These sources are a top list, personal recommendations, the
 * user's favourite styles, the wish list, the user's best-rated vintages and a current promo.
 * load() shuffles the six card types and calls the matching add* method on a background thread
 * until three cards exist, then reports loaded or not-loaded on the UI thread. The add* methods
 * run blocking network and database calls and share shownVintageIds so that no vintage appears
 * twice. The cards list is shared by CardAdapter, which renders each card, and
 * CircleIndicatorAdapter, which draws the page dots. selectCard() keeps exactly one card marked
 * selected so the dots and analytics follow the visible page.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.android.vivino.MainApplication;
import com.android.vivino.cart.PriceAvailabilityManager;
import com.android.vivino.cart.PriceDisplay;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.cart.TrackingScreen;
import com.android.vivino.cart.UsStateNames;
import com.android.vivino.cart.VintageNavigator;
import com.android.vivino.databasemanager.UserVintageQueries;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.othermodels.SubscriptionName;
import com.android.vivino.databasemanager.othermodels.VintageRankingItem;
import com.android.vivino.databasemanager.vivinomodels.PremiumSubscription;
import com.android.vivino.databasemanager.vivinomodels.PriceAvailability;
import com.android.vivino.databasemanager.vivinomodels.Region;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.VintageRanking;
import com.android.vivino.databasemanager.vivinomodels.VintageStatistics;
import com.android.vivino.databasemanager.vivinomodels.VintageStatisticsDao;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.databasemanager.vivinomodels.WineImage;
import com.android.vivino.databasemanager.vivinomodels.WineStyle;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Winery;
import com.android.vivino.fragments.QuantityPickerBottomSheetDialogFragment;
import com.android.vivino.jobqueue.ExploreWinesJob;
import com.android.vivino.jsonModels.Membership;
import com.android.vivino.jsonModels.Promo;
import com.android.vivino.jsonModels.VintageHelper;
import com.android.vivino.jsonModels.WineImageHelper;
import com.android.vivino.restmanager.jsonModels.PriceAvailabilityBackend;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.android.vivino.restmanager.vivinomodels.RegionBackend;
import com.android.vivino.restmanager.vivinomodels.ReviewBackend;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.retrofit.TopListInclude;
import com.android.vivino.views.IndicatorRatingBar;
import com.android.vivino.views.SpannableTextView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.features.FeatureFlags;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import retrofit2.Response;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SuperCardSection extends BaseBand {
  private static String TAG = SuperCardSection.class.getSimpleName();
  /**
   * Formats the remaining milliseconds of a promo countdown; the constructor sets it to UTC so a
   * Date built from a duration reads as elapsed time (3,725,000 ms prints 01:02:05).
   */
  static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
  /**
   * Shared source for picking one of the first few candidates in each card type, so repeated loads
   * can show different vintages.
   */
  private static final Random RANDOM = new Random();

  /**
   * Rounds the bottle thumbnail by 5dp and gives it a 2dp white border; it is applied after the
   * grey background in the transforms list.
   */
  private static Transformation roundedTransform =
      new RoundedTransformationBuilder().cornerRadiusDp(5f).borderColor(Color.WHITE).borderWidthDp(2.0f).build();
  /**
   * Paints the source bitmap onto an opaque light grey RGB_565 bitmap of the same size, so
   * transparent areas of a thumbnail appear grey instead of black.
   */
  private static Transformation whiteBackgroundTransform = new Transformation() {
    @Override public Bitmap transform(Bitmap source) {
      final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
      output.eraseColor(ContextCompat.getColor(MainApplication.getApplicationInstance(), com.soltator.android.views.R.color.light_light_grey));
      Canvas c = new Canvas(output);
      c.drawBitmap(source, new Matrix(), null);
      // Picasso requires a transformation that returns a new bitmap to recycle the source itself.
      source.recycle();

      return output;
    }

    // Picasso includes this key in its cache key, so it has to stay fixed and distinct from other
    // transformations.
    @Override public String key() {
      return "white_background";
    }
  };

  /**
   * Order matters: the background is filled first and the rounded border is drawn on the filled
   * result.
   */
  private static final List<Transformation> transforms =
      Arrays.asList(whiteBackgroundTransform, roundedTransform);
  /**
   * Rounds the reviewer's profile picture without a border.
   */
  private static final Transformation roundedCornersTransform =
      new RoundedTransformationBuilder().cornerRadiusDp(5f).build();

  /**
   * Used to show the quantity picker bottom sheet when a card without a promo is tapped.
   */
  FragmentManager fragmentManager;

  /**
   * One value per card source; load() shuffles these and each value maps to one add* method.
   */
  public enum SuperCardType {
    NUMBER_ONE_WINE,
    ML_RECOMMENDATION,
    FAVOURITE_REGIONAL_STYLE,
    BEST_FROM_YOUR_WISH_LIST,
    WORTH_TASTING_AGAIN,
    BEST_SOLTATOR_DEAL
  }

  /**
   * Mutable model for one card, filled on the loading thread by the add* methods and read by
   * CardAdapter. The vintage is always set; title, review, promo, icon, footer text and image may
   * stay null.
   */
  public static final class CardData {
    public SuperCardType sourceType;
    public String title;
    public Vintage vintage;
    public ReviewBackend review;
    public Promo promo;
    public Integer iconRes;
    public String footerText;
    /**
     * Region background image; when null the card falls back to the vintage image with a toning
     * overlay.
     */
    public Uri imageUri;
    /**
     * Exactly one card is marked selected by selectCard(); the indicator dots read this flag.
     */
    public boolean selected = false;
  }

  /**
   * Vintage ids already used by a card in the current load; every add* method skips these ids and
   * adds the id of the card it creates. Cleared at the start of each load.
   */
  private final Set<Long> shownVintageIds = new HashSet<>();
  /**
   * Shared by reference with both adapters, which are created in load() before the background
   * thread fills this list.
   */
  private final List<CardData> cards = new ArrayList<>();

  private CardAdapter cardAdapter;
  private CircleIndicatorAdapter circleIndicatorAdapter;

  /**
   * Tick interval of the promo countdown, one second.
   */
  private long timerTickMillis = 1000;

  /**
   * Setting the time zone here changes the static TIME_FORMAT for every instance.
   */
  public SuperCardSection(DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager) {
    super(adapter);
    TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    this.activity = activity;
    this.fragmentManager = fragmentManager;
  }

  /**
   * The band occupies a single row that hosts two nested horizontal lists: the cards and the
   * indicator dots.
   */
  @Override public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.super_card_binder, parent, false);
    return new SuperCardViewHolder(view);
  }

  /**
   * Attaches the adapters built by the last load() and restores the selection, so a rebound row
   * shows the same card as before it was recycled.
   */
  @Override public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
    SuperCardViewHolder viewHolder = (SuperCardViewHolder) holder;
    // The adapters are replaced on every load(), so they are set here on each bind rather than
    // once in the view holder.
    viewHolder.cardsRecycler.setAdapter(cardAdapter);
    viewHolder.indicatorRecycler.setAdapter(circleIndicatorAdapter);

    // Select the previously selected card, or the first one
    if (!cards.isEmpty()) {
      int selectedPosition = 0;
      for (int i = 0; i < cards.size(); i++) {
        if (cards.get(i).selected) {
          selectedPosition = i;
          break;
        }
      }
      // selectCard() also posts a band-shown analytics event, so one is sent on each bind.
      selectCard(selectedPosition);
    }

    // Scroll to the selected card
    if (!cards.isEmpty()) {
      // After selectCard() one card is always selected when the list is non-empty, so this loop
      // scrolls to it and returns.
      for (int i = 0; i < cards.size(); i++) {
        if (cards.get(i).selected) {
          viewHolder.cardsRecycler.scrollToPosition(i);
          return;
        }
      }
    }
  }

  /**
   * The whole card carousel is one row of the outer list.
   */
  @Override public int getRowCount() {
    return 1;
  }

  /**
   * At most one countdown runs per section; binding a new promo card with less than a day left
   * cancels the previous timer.
   */
  private CountDownTimer countDownTimer;
  @Override public void onAttach() {

  }

  @Override public void onDetach() {

  }

  /**
   * Stops the countdown when the row leaves the screen so it no longer writes into a recycled
   * view.
   */
  @Override public void onRecycle() {
    cancelTimer();
  }

  /**
   * Safe to call repeatedly; nulling the field lets the next bind start a fresh timer.
   */
  private void cancelTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * When the supercards feature flag is 1, collects cards off the main thread and reports the
   * result through the callback on the UI thread; any other flag value reports not-loaded at once.
   */
  @Override public void load(final BandCallback callback) {
    if (FeatureFlags.getValue(FeatureFlags.FeatureFlag.supercards) == 1) {

      // Clearing both collections lets a reload start with no cards and no excluded vintages.
      shownVintageIds.clear();
      cards.clear();

      // New adapters wrap the same cards list, so they see the cards added later by the thread
      // without being rebuilt.
      cardAdapter = new CardAdapter(cards);
      circleIndicatorAdapter = new CircleIndicatorAdapter(cards);

      // The add* methods make blocking network and database calls with execute(), so they must run
      // off the main thread.
      Thread thread = new Thread() {
        @Override public void run() {

          // Arrays.asList returns a fixed-size list that still supports set(), which is all
          // shuffle needs; the random order decides which types get the three slots.
          List<SuperCardType> superCardTypes = Arrays.asList(SuperCardType.values());
          Collections.shuffle(superCardTypes);
          for (SuperCardType superCardType : superCardTypes) {
            // Each add* method appends at most one card, so the loop stops once three of the six
            // types have succeeded; types that add nothing just pass to the next one.
            if (cards.size() == 3) break;

            switch (superCardType) {
              case NUMBER_ONE_WINE:
                addNumberOneWineCard(SuperCardSection.this, superCardType);
                break;
              case ML_RECOMMENDATION:
                addRecommendationCard(SuperCardSection.this, superCardType);
                break;
              case FAVOURITE_REGIONAL_STYLE:
                addFavouriteRegionalStyleCard(SuperCardSection.this, superCardType);
                break;
              case BEST_FROM_YOUR_WISH_LIST:
                addWishlistCard(SuperCardSection.this, superCardType);
                break;
              case WORTH_TASTING_AGAIN:
                addWorthTastingAgainCard(SuperCardSection.this, superCardType);
                break;
              case BEST_SOLTATOR_DEAL:
                addBestSoltatorDealCard(SuperCardSection.this, superCardType);
                break;
            }
          }

          // The band is only shown with three cards
          activity.runOnUiThread(new Runnable() {
            @Override public synchronized void run() {
              // With fewer than three cards the band is hidden. With three, it is still hidden
              // once the band is cancelled.
              if (cards.size() == 3) {
                if (!cancelled) {
                  callback.onLoaded();
                } else {
                  callback.onNotLoaded();
                }
              } else {
                callback.onNotLoaded();
              }
            }
          });
        }
      };

      // The thread is not kept; the cancelled flag checked on the UI thread decides whether a
      // finished load is still reported.
      thread.start();
    } else {
      // Feature off: the band is hidden without touching the previous cards.
      callback.onNotLoaded();
    }
  }

  /* ************************************************************************************************
   * Super card types
   * ***********************************************************************************************/
  static void addNumberOneWineCard(SuperCardSection context, SuperCardType superCardType) {
    // Picks the first top-list vintage not already shown, for the user's country and state, and
    // makes a card if it has a positive preferred retail price. The level to use comes from the
    // stored market toplist preference.
    int preferredLevelIndex;
    TopListBackend[] topLists = null;

    // Country and state come from the API client's preferences; an empty country still fetches top
    // lists but leaves the card without a title.
    String country = ApiClient.getInstance().getPreferences().getString("pref_key_country", "");
    String countryState = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);
    int validationLevels = 0;
    Response response = null;
    try {
      // IOException leaves response null, which the check below treats as no top lists.
      response = ApiClient.getInstance().soltatorGoApi.getTopLists(MainApplication.getUserId(), "computational", country, countryState).execute();
    } catch (IOException e) {
    }
    if (response != null && response.raw().isSuccessful()) {
      List<TopListBackend> topListBackends = (List<TopListBackend>) response.body();
      if (topListBackends != null && !topListBackends.isEmpty()) {
        // Four slots indexed by level minus one, so a list with level 2 lands in slot 1; lists
        // with a null or non-positive level are ignored.
        topLists = new TopListBackend[4];
        for (TopListBackend topListBackend : topListBackends) {
          if (topListBackend.getLevel() != null && topListBackend.getLevel() > 0) {
            // validationLevels counts how many lists were stored; zero means no card is attempted.
            topLists[topListBackend.getLevel() - 1] = topListBackend;
            validationLevels++;
          }
        }
      }
    }

    if (validationLevels != 0) {
      // The stored preference is used directly as the slot index, so the default of 1 selects the
      // list whose level is 2.
      preferredLevelIndex = MainApplication.getWineListPrefs().getInt("market_toplist_level", 1);
      TopListBackend topList = null;
      if (topLists != null) {
        // The slot can be null when no list of that level came back, which ends this card type.
        topList = topLists[preferredLevelIndex];
      }

      if (topList != null) {
        Response response1 = null;
        try {
          response1 = ApiClient.getInstance().soltatorGoApi.getTopList(Long.toString(topList.getId())).execute();
        } catch (IOException e) {
        }

        TopListItem numberOneItem = null;
        if (response1 != null && response1.raw().isSuccessful()) {
          TopListBackend topListBackend = (TopListBackend) response1.body();
          if (topListBackend != null && topListBackend.items != null && !topListBackend.items.isEmpty()) {

            for (TopListItem topListItem : topListBackend.items) {
              // Walks the list in its given order, so the highest-placed vintage not already on
              // another card is chosen.
              if (topListItem != null && topListItem.getVintage() != null && !context.shownVintageIds.contains(topListItem.getVintage().getId())) {
                numberOneItem = topListItem;
                break;
              }
            }

            if (numberOneItem != null) {
              Integer rank = numberOneItem.getRank();

              VintageBackend backend = numberOneItem.getVintage();
              Vintage vintage = VintageHelper.saveVintage(backend);
              if (vintage != null) {
                // Only vintages with a positive preferred retail price get a card, so every card
                // can show a buyable price.
                Map<Long, PriceAvailabilityBackend> priceAvailabilities = PriceAvailabilityManager.fetchPriceAvailability(vintage.getId());
                if (priceAvailabilities != null
                    && priceAvailabilities.containsKey(vintage.getId())
                    && priceAvailabilities.get(vintage.getId()) != null
                    && priceAvailabilities.get(vintage.getId()).retail_vc_prices_preferred > 0) {

                  CardData cardData = new CardData();
                  cardData.sourceType = superCardType;
                  cardData.vintage = vintage;
                  // Recorded before the title and extra lookups so later card types in this load
                  // skip this vintage.
                  context.shownVintageIds.add(cardData.vintage.getId());

                  //Title
                  if (!TextUtils.isEmpty(country)) {
                    // For the US with a state the title names the state; otherwise the country
                    // code is turned into a country name in the user's language, and an empty name
                    // leaves the title null.
                    if ("us".equals(country) && !TextUtils.isEmpty(countryState)) {
                      cardData.title = context.activity.getString(R.string.number_one_wine_in_country_or_state_right_now, UsStateNames.toStateName(countryState));
                    } else {
                      String countryName = new Locale(MainApplication.userLocale.getLanguage(), country).getDisplayCountry();
                      if (!TextUtils.isEmpty(countryName)) {
                        cardData.title = context.activity.getString(R.string.number_one_wine_in_country_or_state_right_now, countryName);
                      }
                    }
                  }

                  addRegionImage(vintage, cardData);
                  addReview(vintage, cardData);

                  // Ranks 1 to 3 show the position and list name; any other rank shows only the
                  // list name; a null rank leaves the footer empty.
                  if (rank != null) {
                    if (rank <= 3) {
                      cardData.footerText = context.activity.getString(R.string.highlights_toplist, rank, topList.getName());
                    } else {
                      cardData.footerText = context.activity.getString(R.string.highlights_toplist_featured, topList.getName());
                    }
                    cardData.iconRes = R.drawable.toplistsicon;
                  }

                  context.cards.add(cardData);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Fetches up to 20 recommendations within the market price range, orders them by local average
   * rating, drops at most one already-shown vintage and picks randomly among the top three.
   */
  static void addRecommendationCard(SuperCardSection context, SuperCardType superCardType) {
    Response response = null;
    PriceRange priceRange = MarketBand.getPriceRange();
    try {
      // When no price range is known the minimum and maximum are sent as null.
      response = ApiClient.getInstance().soltatorGoApi.getUserRecommendations(MainApplication.getUserId(), priceRange != null ? priceRange.defaults.minimum : null, priceRange != null ? priceRange.defaults.maximum: null, 20).execute();
    } catch (IOException e) {
    }
    if (response != null && response.raw().isSuccessful()) {

      List<VintageBackend> vintageBackends = (List<VintageBackend>) response.body();
      if (vintageBackends != null && !vintageBackends.isEmpty()) {

        // Sorts by local ratings average, highest first, with entries lacking a backend,
        // statistics or average placed after all others.
        Collections.sort(vintageBackends, new Comparator<VintageBackend>() {
          @Override public int compare(VintageBackend lhs, VintageBackend rhs) {
            if (lhs == null || lhs.getLocal_statistics() == null || lhs.getLocal_statistics().getRatings_average() == null) {
              return 1;
            } else if (rhs == null || rhs.getLocal_statistics() == null || rhs.getLocal_statistics().getRatings_average() == null) {
              return -1;
            } else if (rhs.getLocal_statistics().getRatings_average() > lhs.getLocal_statistics().getRatings_average()) {
              return 1;
            } else if (lhs.getLocal_statistics().getRatings_average() > rhs.getLocal_statistics().getRatings_average()) {
              return -1;
            }
            return 0;
          }
        });

        //Filter shown ids
        for (int i = 0, j = 0; i < vintageBackends.size(); i++, j++) {
          // Checks at most the first four positions; the first already-shown vintage found there
          // is removed and the scan stops, so any later shown vintage stays in the list.
          VintageBackend vintageBackend = vintageBackends.get(i);
          if (context.shownVintageIds.contains(vintageBackend.getId())) {
            vintageBackends.remove(i);
            break;
          } else if (j >= 3) break;
        }

        VintageBackend vintageBackend = null;
        if (!vintageBackends.isEmpty()) {
          // With three or more candidates one of the first three is chosen at random; with one or
          // two, one of those.
          if (vintageBackends.size() >= 3) {
            vintageBackend = vintageBackends.get(RANDOM.nextInt(3));
          } else {
            vintageBackend = vintageBackends.get(RANDOM.nextInt(vintageBackends.size()));
          }

          Vintage vintage = VintageHelper.saveVintage(vintageBackend);
          if (vintage != null) {
            // The card is dropped, not retried with another candidate, when the chosen vintage has
            // no positive preferred retail price.
            Map<Long, PriceAvailabilityBackend> priceAvailabilities = PriceAvailabilityManager.fetchPriceAvailability(vintage.getId());
            if (priceAvailabilities != null
                && priceAvailabilities.containsKey(vintage.getId())
                && priceAvailabilities.get(vintage.getId()) != null
                && priceAvailabilities.get(vintage.getId()).retail_vc_prices_preferred > 0) {

              CardData cardData = new CardData();
              cardData.sourceType = superCardType;
              cardData.vintage = vintage;
              context.shownVintageIds.add(cardData.vintage.getId());
              cardData.title = context.activity.getString(R.string.top_recommendation_for_you);
              addRegionImage(vintage, cardData);
              addReview(vintage, cardData);
              cardData.footerText = context.activity.getString(R.string.based_on_your_taste_and_the_magic_of_deep_soltator_knowledge);
              cardData.iconRes = R.drawable.recommendedicon;
              context.cards.add(cardData);
            }
          }
        }
      }
    }
  }

  /**
   * Builds a card from one of the user's well-rated styles: it runs an explore search for a style,
   * picks one of its first three results and stops after the first style whose search returns
   * vintages.
   */
  static void addFavouriteRegionalStyleCard(SuperCardSection context, SuperCardType superCardType) {
    List<UserWineStyle> userWineStyles = SoltatorDbHelper.userWineStyleDao.queryBuilder()
        .where(UserWineStyleDao.Properties.User_id.eq(MainApplication.getUserId())
            , UserWineStyleDao.Properties.Style_id.notEq(0)
            , UserWineStyleDao.Properties.Style_id.isNotNull()
            , UserWineStyleDao.Properties.Ratings_count.gt(3)
            , UserWineStyleDao.Properties.Ratings_average.gt(3.8f)
        ).limit(5).build().list();

    // The query above keeps up to five styles with a non-zero style id, more than three ratings
    // and an average above 3.8.
    if (!userWineStyles.isEmpty()) {
      List<Long> styleIds = new ArrayList<>();
      for (UserWineStyle userWineStyle : userWineStyles) styleIds.add(userWineStyle.getStyle_id());

      if (!styleIds.isEmpty()) {
        // Shuffling makes the chosen style vary between loads.
        Collections.shuffle(styleIds);

        PriceRange priceRange = MarketBand.getPriceRange();
        for (Long id: styleIds) {

          long wineStyleId = id;

          // Select the wine style
          WineStyle wineStyle = SoltatorDbHelper.wineStyleDao.queryBuilder().where(WineStyleDao.Properties.Id.eq(wineStyleId)).build().unique();

          // Execute explore search
          ExploreWinesJob exploreWinesJob = new ExploreWinesJob(wineStyleId);
          // resetSearch() is called before the price range is applied, so the explore job starts
          // from its default filters for this style.
          exploreWinesJob.resetSearch();
          if (priceRange != null) {
            exploreWinesJob.applyPriceRange(priceRange);
          }

          List<Vintage> explvintages = null;
          try {
            // Runs the explore job synchronously on this loading thread and reads the vintages it
            // collected.
            exploreWinesJob.onRun();
            explvintages = exploreWinesJob.vintages;

            // A null or empty result, or an IOException, moves on to the next style; any non-empty
            // result ends the method whether or not a card is made.
            if (explvintages != null && !explvintages.isEmpty()) {

              //Filter shown ids
              for (int i = 0, j = 0; i < explvintages.size(); i++, j++) {
                // Same scan as in the recommendation card: the first already-shown vintage among
                // the first four is removed and the scan stops.
                Vintage vintage = explvintages.get(i);
                if (context.shownVintageIds.contains(vintage.getId())) {
                  explvintages.remove(i);
                  break;
                } else if (j >= 3) break;
              }

              Vintage vintage = null;
              if (!explvintages.isEmpty()) {

                // Random pick among the first three results, or among all of them when fewer than
                // three remain.
                if (explvintages.size() >= 3) {
                  vintage = explvintages.get(RANDOM.nextInt(3));
                } else {
                  vintage = explvintages.get(RANDOM.nextInt(explvintages.size()));
                }

                if (vintage != null) {
                  Map<Long, PriceAvailabilityBackend> priceAvailabilities = PriceAvailabilityManager.fetchPriceAvailability(vintage.getId());
                  // The price check is split in two, but a missing key, a null entry or a
                  // non-positive preferred price each end the method without a card.
                  if (priceAvailabilities != null && priceAvailabilities.containsKey(vintage.getId())) {

                    if (priceAvailabilities.get(vintage.getId()) != null
                        && priceAvailabilities.get(vintage.getId()).retail_vc_prices_preferred > 0) {

                      CardData cardData = new CardData();
                      cardData.sourceType = superCardType;
                      cardData.vintage = vintage;
                      context.shownVintageIds.add(cardData.vintage.getId());
                      cardData.title = context.activity.getString(R.string.top_rated_style_name_x, wineStyle.getName());
                      addRegionImage(vintage, cardData);
                      addReview(vintage, cardData);

                      UserWineStyle userWineStyle = SoltatorDbHelper.userWineStyleDao.queryBuilder()
                          .where(UserWineStyleDao.Properties.User_id.eq(MainApplication.getUserId()), UserWineStyleDao.Properties.Style_id.eq(wineStyle.getId()))
                          .build().unique();

                      // The style footer and icon need at least two ratings and an average of at
                      // least 3.8 in the user's record for this style; otherwise the card keeps a
                      // null footer.
                      if (userWineStyle != null &&
                          (userWineStyle.getRatings_count() >= 2 && userWineStyle.getRatings_average() >= 3.8)) {
                        cardData.footerText = context.activity.getString(R.string.one_of_your_favorite_styles_x_ratings_with_an_average_rating_of_y, userWineStyle.getRatings_count(), userWineStyle.getRatings_average());
                        cardData.iconRes = R.drawable.regionalstyleicon;
                      }

                      context.cards.add(cardData);
                      // Returning here keeps this card type to one card even though more styles
                      // are left in the loop.
                      return;
                    }
                  }
                  // Only the first style with a usable vintage is tried
                  return;
                }
              } else {
                // Every result of this style was filtered out, and the method stops without trying
                // the remaining styles.
                return;
              }
            }
          } catch (IOException e) {
          }
        }
      }
    }
  }

  /**
   * Picks one of the user's wish-listed vintages that is purchasable and not already shown, and
   * shows its ranking or a wish-list footer.
   */
  static void addWishlistCard(SuperCardSection context, SuperCardType superCardType) {

    WhereCondition condition = UserVintageDao.Properties.Wishlisted.eq(true);
    // Only wish-list rows that point at a vintage are considered.
    QueryBuilder<UserVintage> builder = SoltatorDbHelper.userVintageDao.queryBuilder().where(condition, UserVintageDao.Properties.Vintage_id.isNotNull());
    // The inner join links the user vintage to its vintage row and the outer join links that
    // vintage to its statistics, so the raw ordering below can sort by the statistics column.
    builder.join((org.greenrobot.greendao.query.Join) builder.join(UserVintageDao.Properties.Vintage_id, Vintage.class, VintageDao.Properties.Id), VintageDao.Properties.Id, VintageStatistics.class, VintageStatisticsDao.Properties.Id);
    // Highest average rating first; the 50-row limit keeps the batch price request below bounded.
    builder.orderRaw(VintageStatisticsDao.Properties.Ratings_average.columnName + " DESC");
    List<UserVintage> userVintages = builder.limit(50).build().list();

    if (userVintages != null && !userVintages.isEmpty()) {

      // Create vintage list
      LongSparseArray<UserVintage> vintages = new LongSparseArray<>();
      // Keyed by vintage id, so duplicate rows for one vintage collapse into one entry; rows
      // without a local vintage are skipped.
      for (UserVintage userVintage : userVintages) {
        Vintage vintage = userVintage.getLocal_vintage();
        if (vintage != null) vintages.put(vintage.getId(), userVintage);
      }

      if (vintages.size() > 0) {

        List<Long> vintageIds = new ArrayList<>();
        for (int i = 0; i < vintages.size(); i++) vintageIds.add(vintages.keyAt(i));

        // One batched price lookup for all candidate ids.
        Map<Long, PriceAvailabilityBackend> priceAvailabilities = PriceAvailabilityManager.fetchPriceAvailability(vintageIds);
        if (!priceAvailabilities.isEmpty()) {

          List<Vintage> possibleVintages = new ArrayList<>();
          // Iterates the ids that came back from the price lookup, so the candidates follow that
          // map's order rather than the rating order of the query.
          for (Long vintageId : priceAvailabilities.keySet()) {
            if (!context.shownVintageIds.contains(vintageId)
                && priceAvailabilities.containsKey(vintageId)
                && priceAvailabilities.get(vintageId) != null
                && priceAvailabilities.get(vintageId).retail_vc_prices_preferred > 0) {
              // The sparse-array check skips ids the price lookup returned that were not among the
              // requested vintages.
              if (vintages.indexOfKey(vintageId) >= 0) possibleVintages.add(vintages.get(vintageId).getLocal_vintage());
            }
          }

          if (!possibleVintages.isEmpty()) {
            Vintage vintage = null;
            // Random pick among the first three candidates, or all of them when fewer remain.
            if (possibleVintages.size() >= 3) {
              vintage = (possibleVintages.get(RANDOM.nextInt(3)));
            } else {
              vintage = (possibleVintages.get(RANDOM.nextInt(possibleVintages.size())));
            }

            if (vintage != null) {

              CardData cardData = new CardData();
              cardData.sourceType = superCardType;
              cardData.vintage = vintage;
              context.shownVintageIds.add(cardData.vintage.getId());
              cardData.title = context.activity.getString(R.string.best_from_your_wish_list);

              addRegionImage(vintage, cardData);
              addReview(vintage, cardData);
              // addRanking() may set a footer and icon from the vintage's ranking; the wish-list
              // footer below is only a fallback.
              context.addRanking(vintage, cardData);

              // A null footer means no ranking reached the under-10-percent threshold.
              if (cardData.footerText == null) {
                cardData.iconRes = R.drawable.market_section_wishlisted;
                cardData.footerText = context.activity.getString(R.string.you_wish_listed_this_wine);
              }

              context.cards.add(cardData);
            }
          }
        }
      }
    }
  }

  /**
   * Picks one of the user's own highest-rated vintages that is purchasable and not already shown,
   * with its ranking or a "best you tasted" footer.
   */
  static void addWorthTastingAgainCard(SuperCardSection context, SuperCardType superCardType) {
    List<UserVintage> userVintages = UserVintageQueries.getTopRatedVintages();
    if (userVintages != null && !userVintages.isEmpty()) {

      // Sorts by the user's highest rating, highest first, with null entries or null ratings
      // placed after all others.
      Collections.sort(userVintages, new Comparator<UserVintage>() {
        @Override public int compare(UserVintage lhs, UserVintage rhs) {
          if (lhs == null || lhs.getHighest_rating() == null) {
            return 1;
          } else if (rhs == null || rhs.getHighest_rating() == null) {
            return -1;
          } else if (rhs.getHighest_rating() > lhs.getHighest_rating()) {
            return 1;
          } else if (lhs.getHighest_rating() > rhs.getHighest_rating()) {
            return -1;
          }
          return 0;
        }
      });

      // Create vintage list
      LongSparseArray<UserVintage> vintages = new LongSparseArray<>();
      // Counts vintages added to the map; after the fiftieth one the loop stops, so at most 50 ids
      // go to the price lookup.
      int size = 0;
      for (UserVintage userVintage : userVintages) {
        Vintage vintage = userVintage.getLocal_vintage();
        if (vintage != null) {
          vintages.put(vintage.getId(), userVintage);
          size++;
        }
        if (size > 49) break;
      }

      if (vintages.size() > 0) {

        List<Long> vintageIds = new ArrayList<>();
        for (int i = 0; i < vintages.size(); i++) vintageIds.add(vintages.keyAt(i));

        // Same batched price lookup and filtering as the wish-list card.
        Map<Long, PriceAvailabilityBackend> priceAvailabilities = PriceAvailabilityManager.fetchPriceAvailability(vintageIds);
        if (!priceAvailabilities.isEmpty()) {

          List<Vintage> possibleVintages = new ArrayList<>();
          for (Long vintageId : priceAvailabilities.keySet()) {
            if (!context.shownVintageIds.contains(vintageId)
                && priceAvailabilities.containsKey(vintageId)
                && priceAvailabilities.get(vintageId) != null
                && priceAvailabilities.get(vintageId).retail_vc_prices_preferred > 0) {
              if (vintages.indexOfKey(vintageId) >= 0) possibleVintages.add(vintages.get(vintageId).getLocal_vintage());
            }
          }

          if (!possibleVintages.isEmpty()) {
            Vintage vintage = null;
            if (possibleVintages.size() >= 3) {
              vintage = (possibleVintages.get(RANDOM.nextInt(3)));
            } else {
              vintage = (possibleVintages.get(RANDOM.nextInt(possibleVintages.size())));
            }

            if (vintage != null) {

              CardData cardData = new CardData();
              cardData.sourceType = superCardType;
              cardData.vintage = vintage;
              context.shownVintageIds.add(cardData.vintage.getId());
              cardData.title = context.activity.getString(R.string.one_of_your_favorites_worth_tasting_again);

              addRegionImage(vintage, cardData);
              addReview(vintage, cardData);
              // Ranking text, when it qualifies, takes priority over the default footer below.
              context.addRanking(vintage, cardData);

              if (cardData.footerText == null) {
                cardData.iconRes = R.drawable.bestvintageicon;
                cardData.footerText = context.activity.getString(R.string.best_of_the_wines_you_tasted);
              }

              context.cards.add(cardData);
            }
          }
        }
      }
    }
  }

  /**
   * Chooses a currently running promo for the user's country, and for US users their state, then
   * makes a card for its checkout vintage if that vintage is well rated, purchasable and not
   * already shown.
   */
  static void addBestSoltatorDealCard(SuperCardSection context, SuperCardType superCardType) {

    Promo partnerPromo = null;
    List<Promo> promos = null;
    // The country is read from the wine-list preferences here, unlike the other card types, which
    // read the API client's preferences; with no country no promos are fetched.
    String country = MainApplication.getWineListPrefs().getString("pref_key_country", null);
    String state = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);

    if (country != null) {
      Response response = null;
      try {
        // The country value is passed as the first two arguments of getPromos, and the state as
        // the third.
        response = ApiClient.getInstance().soltatorGoApi.getPromos(country, country, ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).execute();
      } catch (IOException e) {
      }
      if (response != null && response.raw().isSuccessful()) {
        promos = (List<Promo>) response.body();
      }
    }

    final Date now = new Date(System.currentTimeMillis());
    if (promos != null) {
      // With two or more promos each one is checked for a product URL and a megaphone window that
      // has started and not ended; a single promo only needs an end date in the future.
      if (!promos.isEmpty() && promos.size() > 1) {
        // partnerPromo keeps the last promo that passed the checks, so the loop stops on the first
        // promo whose checkout vintage is set and not already shown.
        for (Promo promo : promos) {
          if (promo.product != null && promo.product.url != null
              && promo.offer.megaphone_valid_from != null && now.after(promo.offer.megaphone_valid_from)
              && promo.offer.ends_at != null && now.before(promo.offer.ends_at)) {
            // In the US, only promos available in the user's state are used
            if (country.equals("us")) {
              // The stored state is turned into a state code, and the promo only qualifies when
              // its states list contains that code in upper case.
              String stateCode = Address.getStateCode(state, MainApplication.getAppContext());
              if (stateCode != null && promo.states.contains(stateCode.toUpperCase())) {
                partnerPromo = promo;
              }
            } else {
              partnerPromo = promo;
            }
          }
          if (partnerPromo != null
              && partnerPromo.soltator_checkout != null
              && partnerPromo.soltator_checkout.vintage_id != null
              && !context.shownVintageIds.contains(partnerPromo.soltator_checkout.vintage_id)) {
            break;
          }
        }
      } else if (!promos.isEmpty() && promos.size() == 1 && promos.get(0).offer.ends_at != null && now.before(promos.get(0).offer.ends_at)) {
        // The single-promo path skips the product URL, start-time and state checks.
        partnerPromo = promos.get(0);
      }
    }

    // A promo without a checkout vintage, or whose vintage is already on another card, gives no
    // card.
    if (partnerPromo != null
        && partnerPromo.soltator_checkout != null
        && partnerPromo.soltator_checkout.vintage_id != null
        && !context.shownVintageIds.contains(partnerPromo.soltator_checkout.vintage_id)) {

      Response response = null;
      try {
        // Full vintage details are fetched so the statistics and price can be checked and the
        // vintage saved locally.
        response = ApiClient.getInstance().soltatorGoApi.getVintageDetails(
                String.valueOf(partnerPromo.soltator_checkout.vintage_id),
                true,
                TopListInclude.reference,
                true,
                null,
                null,
                ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).execute();
      } catch (IOException e) {
      }

      if (response != null && response.raw().isSuccessful()) {
        VintageBackend vintageBackend = (VintageBackend) response.body();
        Vintage vintage = VintageHelper.saveVintage(vintageBackend);
        if (vintage != null) {
          if (vintage.getLocal_statistics() != null) {
            // The vintage needs an average of at least 3.8 from at least 15 ratings.
            if (vintage.getLocal_statistics().getRatings_average() != null && vintage.getLocal_statistics().getRatings_average() >= 3.8) {
              if (vintage.getLocal_statistics().getRatings_count() != null && vintage.getLocal_statistics().getRatings_count() >= 15) {
                Map<Long, PriceAvailabilityBackend> priceAvailabilities = PriceAvailabilityManager.fetchPriceAvailability(vintage.getId());
                if (priceAvailabilities != null
                    && priceAvailabilities.containsKey(vintage.getId())
                    && priceAvailabilities.get(vintage.getId()) != null
                    && priceAvailabilities.get(vintage.getId()).retail_vc_prices_preferred > 0) {

                  CardData cardData = new CardData();
                  cardData.sourceType = superCardType;
                  cardData.vintage = vintage;
                  context.shownVintageIds.add(cardData.vintage.getId());
                  // The card gets no review; CardAdapter then shows the promo's offer prices and
                  // countdown instead.
                  cardData.title = context.activity.getString(R.string.the_best_soltator_deal_right_now);
                  addRegionImage(vintage, cardData);
                  cardData.promo = partnerPromo;

                  context.cards.add(cardData);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Sets the card background from the vintage's region image, only for regions whose ids appear in
   * PriceDisplay.knownIds; other regions leave imageUri null.
   */
  private static void addRegionImage(Vintage vintage, CardData cardData) {
    //Region
    if (vintage.getLocal_wine() != null) {
      if (vintage.getLocal_wine().getLocal_region() != null) {
        if (vintage.getLocal_wine().getLocal_region().getId() != null) {
          if (PriceDisplay.knownIds.contains(vintage.getLocal_wine().getLocal_region().getId().intValue())) {
            // Fetch the region to get its background image
            Response response = null;
            try {
              // Blocking region fetch on the loading thread; a failure leaves the card without a
              // region image.
              response = ApiClient.getInstance().soltatorGoApi.getRegion(vintage.getLocal_wine().getLocal_region().getId()).execute();
            } catch (IOException e) {
            }
            if (response != null && response.raw().isSuccessful()) {
              RegionBackend regionBackend = (RegionBackend) response.body();
              if (regionBackend.background_image != null) {
                WineImageHelper.saveWineImage(regionBackend.background_image);
                // The image is saved first and its location is stored as the region's image id, so
                // getWineImage() below can resolve it from the database.
                vintage.getLocal_wine().getLocal_region().setBackground_image_id(regionBackend.background_image.getLocation());
                vintage.getLocal_wine().getLocal_region().update();
                // refresh() reloads the region from the database so the new image id is visible to
                // getWineImage().
                vintage.getLocal_wine().getLocal_region().refresh();

                // Set the image now
                WineImage backgroundImage = vintage.getLocal_wine().getLocal_region().getWineImage();
                if (backgroundImage != null) {
                  backgroundImage.refresh();
                  // The medium variation is the URI CardAdapter later loads as the card
                  // background.
                  cardData.imageUri = backgroundImage.getVariation_medium();
                }
                // Reloads the vintage so its cached related entities reflect the updated region.
                vintage.refresh();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Loads the most helpful community review for the vintage's wine and year and stores the first
   * one returned; errors or an empty list leave the review null.
   */
  private static void addReview(Vintage vintage, CardData cardData) {
    Integer year = null;
    Response response = null;
    try {
      if (!TextUtils.isEmpty(vintage.getYear())) {
        // "N.V." or "8888" map to year 8888 and "U.V." or "9999" to 9999, so both the label and
        // the number reach the API as the same year.
        if ("N.V.".equalsIgnoreCase(vintage.getYear()) || "8888".equals(vintage.getYear())) {
          year = 8888;
        } else if ("U.V.".equalsIgnoreCase(vintage.getYear()) || "9999".equals(vintage.getYear())) {
          year = 9999;
        } else {
          try {
            // A year that is not a number leaves year null, and the request is made without a
            // year.
            year = Integer.parseInt(vintage.getYear(), 10);
          } catch (NumberFormatException ignore) {
          }
        }
      }
      response = ApiClient.getInstance().soltatorGoApi.getHelpfulCommunityWineReviews(vintage.getLocal_wine().getId(), year, 0, 1).execute();
    } catch (IOException e) {
    }

    if (response != null && response.raw().isSuccessful()) {
      List<ReviewBackend> reviews = (List<ReviewBackend>) response.body();
      if (reviews != null && !reviews.isEmpty()) {
        // Only the first review is kept even if more are returned.
        cardData.review = reviews.get(0);
      }
    }
  }

  /**
   * Sets a "top rated" footer from the vintage's ranking, fetching vintage details first when no
   * ranking is stored locally. Order of preference is global, country, region, winery, each
   * needing a rank under 10 percent.
   */
  private void addRanking(Vintage vintage, CardData cardData) {
    // Only a vintage without a stored ranking triggers the network request.
    if (vintage.getVintageRanking() == null) {
      Response response = null;
      try {
        response = ApiClient.getInstance().soltatorGoApi.getVintageDetails(
                String.valueOf(vintage.getId()),
                true,
                TopListInclude.reference,
                true,
                null,
                null,
                ApiClient.getInstance().getPreferences().getString("pref_key_state", null)).execute();
      } catch (IOException e) {
      }

      if (response != null && response.raw().isSuccessful()) {
        VintageBackend backendVintage = (VintageBackend) response.body();
        // Rebinds only the local variable; the card keeps the vintage object it already holds.
        vintage = VintageHelper.saveVintage(backendVintage);
      }
    }

    VintageRanking vintageRanking = vintage.getVintageRanking();
    if (vintageRanking != null) {
      String country = null, region = null, winery = null;
      Wine wine = vintage.getLocal_wine();
      if (wine != null) {
        Region r = wine.getLocal_region();
        Winery w = wine.getLocal_winery();
        if (r != null) {
          // The region's country code is shown as a country name in the user's language.
          Locale language = new Locale(MainApplication.userLocale.getLanguage(), r.getCountry());
          country = language.getDisplayCountry();
          region = r.getName();
        }
        if (w != null) {
          winery = w.getName();
        }
      }

      // The global rank wins whenever it is under 10 percent; country and region also need a name
      // to show.
      if (vintageRanking.getGlobal() != null && rankPercent(vintageRanking.getGlobal()) < 10) {
        cardData.footerText = activity.getString(R.string.highlights_top_rated_global, rankPercent(vintageRanking.getGlobal()));
      } else if (vintageRanking.getCountry() != null && rankPercent(vintageRanking.getCountry()) < 10 && country != null) {
        cardData.footerText = activity.getString(R.string.highlights_top_rated, rankPercent(vintageRanking.getCountry()), country);
      } else if (vintageRanking.getRegion() != null && rankPercent(vintageRanking.getRegion()) < 10 && region != null) {
        cardData.footerText = activity.getString(R.string.highlights_top_rated, rankPercent(vintageRanking.getRegion()), region);
      } else if (vintageRanking.getWinery() != null && rankPercent(vintageRanking.getWinery()) < 10) {
        cardData.footerText = activity.getString(R.string.highlights_top_rated_winery, rankPercent(vintageRanking.getWinery()), winery);
      }

      // The top-rated icon appears only when one of the rankings produced a footer.
      if (cardData.footerText != null) {
        cardData.iconRes = R.drawable.topratedicon;
      }
    }
  }

  /**
   * Converts a rank and total into a whole percent clamped to 1..99: rank 3 of 200 gives 0.015,
   * which rounds to 2; rank 1 of 1000 rounds to 0 and becomes 1; rank 995 of 1000 rounds to 100
   * and becomes 99.
   */
  private static int rankPercent(VintageRankingItem ranked) {
    float rank = -1;
    long count = ranked.total;
    // A rank above the total, or a zero total, leaves rank at -1, so the method returns -100.
    if (ranked.rank <= count && count > 0) {
      rank = ((float) ranked.rank / (float) count);
      // Clamping on the rounded percent keeps the result from reading 0 or 100.
      if (Math.round(rank * 100.0f) <= 1) {
        rank = 0.01f;
      } else if (Math.round(rank * 100.0f) >= 99) {
        rank = 0.99f;
      }
    }
    return Math.round(rank * 100);
  }

  /* ************************************************************************************************
   * Interaction listeners
   * ***********************************************************************************************/

  static void trackActionBand(SuperCardType cardType) {
    // Action event for a card tap, tagged with the type of card that was tapped.
    Serializable[] args = {"Band type", "Supercard", "Card type", cardType.name()};
    MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND.code, args);
  }

  /**
   * Holds the two nested lists of the band row; the scroll listener keeps the selected card in
   * step with the page the user lands on.
   */
  public final class SuperCardViewHolder extends RecyclerView.ViewHolder {
    final RecyclerView cardsRecycler;
    final RecyclerView indicatorRecycler;

    SuperCardViewHolder(View itemView) {
      super(itemView);

      // Nested scrolling is turned off so the horizontal card list does not interfere with the
      // outer vertical list.
      cardsRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
      cardsRecycler.setNestedScrollingEnabled(false);
      // Snaps the list so one card is centred after each swipe.
      new PagerSnapHelper().attachToRecyclerView(cardsRecycler);

      indicatorRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view_circle_indicator);
      indicatorRecycler.setNestedScrollingEnabled(false);
      // bindViewHolder sets this adapter again, since load() replaces it on each reload.
      indicatorRecycler.setAdapter(circleIndicatorAdapter);

      cardsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // -1, when no card is fully visible, falls back to the first card inside selectCard().
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            selectCard(position);
          }
        }
      });
    }
  }

  /**
   * Used for strings, resources, starting activities and posting to the UI thread; set in the
   * constructor.
   */
  Activity activity;
  /**
   * Marks the card at position as the only selected one, redraws the dots and posts a band-shown
   * event; out-of-range positions select the first card. It does nothing before load() has created
   * the adapters or when there are no cards.
   */
  private void selectCard(int position) {

    if (circleIndicatorAdapter != null && !cards.isEmpty()) {

      // Deselect all
      for (int i = 0; i < cards.size(); i++) {
        cards.get(i).selected = false;
      }

      // Select the one in position
      CardData cardData;
      // For example position 5 with three cards selects card 0.
      if (position >= 0 && position < cards.size()) {
        cardData = cards.get(position);
      } else {
        cardData = cards.get(0);
      }
      cardData.selected = true;

      // Change the circle indicators
      circleIndicatorAdapter.notifyDataSetChanged();

      // Track this
      Serializable[] args = {"Band type", "Supercard", "Card type", cardData.sourceType.name()};
      // Sent each time a card becomes selected, tagged with its type.
      MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.code, args);
    }
  }

  /**
   * Renders each CardData into a card view; every bind resets the reusable views first, since
   * recycled holders keep the previous card's state.
   */
  public final class CardAdapter extends RecyclerView.Adapter {

    private final List<CardData> cards;

    public CardAdapter(List<CardData> superCards) {
      // Holds the section's own list, so cards added by load() show up in this adapter.
      cards = superCards;
    }

    @Override public int getItemCount() {
      return cards.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.super_card_item, parent, false));
    }

    /**
     * Fills the title, ratings, images, names, price or offer, review or promo block, footer or
     * countdown, and the tap handler, in that order.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final CardViewHolder cardViewHolder = (CardViewHolder) holder;
      final CardData cardData = cards.get(position);

      //Title
      if (!TextUtils.isEmpty(cardData.title)) {
        cardViewHolder.title.setText(cardData.title);
      } else {
        cardViewHolder.title.setText(null);
      }

      //Rating
      cardViewHolder.rating.setVisibility(View.INVISIBLE);
      // All rating views start hidden and are only shown when the matching statistic exists.
      cardViewHolder.ratingCount.setVisibility(View.INVISIBLE);
      cardViewHolder.starRating.setVisibility(View.INVISIBLE);
      if (cardData.vintage.getLocal_statistics() != null) {
        if (cardData.vintage.getLocal_statistics().getRatings_average() != null) {
          cardViewHolder.starRating.setVisibility(View.VISIBLE);
          cardViewHolder.rating.setVisibility(View.VISIBLE);
          cardViewHolder.starRating.setRating(cardData.vintage.getLocal_statistics().getRatings_average());
          // One decimal place: an average of 4.25 displays as 4.2 or 4.3 depending on rounding of
          // the float.
          cardViewHolder.rating.setText(String.format("%.1f", cardData.vintage.getLocal_statistics().getRatings_average()));
        }
        if (cardData.vintage.getLocal_statistics().getRatings_count() != null && cardData.vintage.getLocal_statistics().getRatings_count() > 0) {
          cardViewHolder.ratingCount.setVisibility(View.VISIBLE);
          // The plural form is chosen from the count, which is also passed as the text argument.
          cardViewHolder.ratingCount.setText(activity.getResources().getQuantityString(R.plurals.ratings_plural,
              cardData.vintage.getLocal_statistics().getRatings_count(), Integer.toString(cardData.vintage.getLocal_statistics().getRatings_count())));
        }
      }

      // The toning overlay is hidden by default and shown only when the vintage image stands in
      // for a region background.
      cardViewHolder.imageToning.setVisibility(View.INVISIBLE);

      //Background
      final ImageView backgroundImageView = cardViewHolder.backgroundImage;
      // A region image fills the background directly; otherwise the vintage image is used, with
      // the toning view made visible above it.
      if (cardData.imageUri != null) {
        RequestCreator backgroundRequest = Picasso.with(MainApplication.getAppContext())
            .load(cardData.imageUri)
            .centerCrop();
        backgroundRequest.fit();
        backgroundRequest.into(backgroundImageView, null);
      } else {
        cardViewHolder.imageToning.setVisibility(View.VISIBLE);
        RequestCreator backgroundRequest = Picasso.with(MainApplication.getAppContext())
            .load(VintageHelper.getImageUrl(cardData.vintage))
            .centerCrop();
        backgroundRequest.fit();
        backgroundRequest.into(backgroundImageView, null);
      }

      //Wine image
      boolean isPerfectBottle = false;
      cardViewHolder.wineImage.setVisibility(View.INVISIBLE);
      cardViewHolder.wineImagePerfectBottle.setVisibility(View.INVISIBLE);
      cardViewHolder.wineImagePerfectBottleShadow.setVisibility(View.INVISIBLE);
      final ImageView wineImageView;
      // A vintage with a large bottle image uses the perfect-bottle view and its shadow; otherwise
      // the thumbnail view is used with the grey-background and rounded-border transforms.
      if (cardData.vintage.getWineImage().getBottle_large() != null) {
        wineImageView = cardViewHolder.wineImagePerfectBottle;
        isPerfectBottle = true;
        cardViewHolder.wineImagePerfectBottle.setVisibility(View.VISIBLE);
        cardViewHolder.wineImagePerfectBottleShadow.setVisibility(View.VISIBLE);
        RequestCreator wineRequest = Picasso.with(MainApplication.getAppContext())
            .load(cardData.vintage.getWineImage().getBottle_large());
        wineRequest.noFade();
        wineRequest.fit();
        // The large bottle image is fitted with centerInside, so the whole bottle stays visible
        // without a transform.
        wineRequest.centerInside().into(wineImageView, null);
      } else {
        wineImageView = cardViewHolder.wineImage;
        cardViewHolder.wineImage.setVisibility(View.VISIBLE);
        RequestCreator wineRequest = Picasso.with(MainApplication.getAppContext())
            .load(VintageHelper.getImageUrl(cardData.vintage))
            .error(com.soltator.android.views.R.drawable.thumbnail_placeholder);
        wineRequest.noFade();
        wineRequest.fit();
        // The placeholder appears when the thumbnail fails to load.
        wineRequest.centerCrop().transform(transforms).into(wineImageView, null);
      }

      //Wine and winery name
      String wineryName;
      if (cardData.vintage.getLocal_wine() != null) {
        // A wine without a winery id but with a named light winery uses that name; otherwise the
        // winery is loaded from the database by id, and an empty string is used when nothing is
        // found.
        if (cardData.vintage.getLocal_wine().getWinery_id() == null && cardData.vintage.getLocal_wine().getLightWinery() != null
            && !TextUtils.isEmpty(cardData.vintage.getLocal_wine().getLightWinery().getName())) {
          wineryName = cardData.vintage.getLocal_wine().getLightWinery().getName();
        } else {
          Winery winery = null;
          if (cardData.vintage.getLocal_wine().getWinery_id() != null) {
            // Synchronous database read on the UI thread during binding.
            winery = SoltatorDbHelper.wineryDao.load(cardData.vintage.getLocal_wine().getWinery_id());
          }
          if (winery != null && !TextUtils.isEmpty(winery.getName())) {
            wineryName = winery.getName();
          } else {
            wineryName = "";
          }
        }
      } else {
        wineryName = "";
      }
      cardViewHolder.wineryName.setText(wineryName);

      String wineName = null;
      String year = cardData.vintage.getYear();
      if (cardData.vintage.getLocal_wine() != null) {
        wineName = cardData.vintage.getLocal_wine().getName();
      }
      // "N.V." appends the localised N.V. label; "U.V." appends nothing; any other year, or a null
      // year as an empty string, is appended after a space.
      if ("N.V.".equalsIgnoreCase(cardData.vintage.getYear())) {
        wineName = (wineName == null ? "" : wineName) + " " + activity.getString(R.string.n_v);
      } else if (!"U.V.".equalsIgnoreCase(year)) {
        // With a null wine name the text starts with a space, e.g. " 2015".
        wineName = (wineName == null ? "" : wineName) + " " + (year == null ? "" : year);
      }
      cardViewHolder.wineName.setText(wineName);

      //Price or promo information
      if (cardData.promo != null) {
        // Promo cards replace the price with a "show offer" label and open the promo landing
        // screen.
        cardViewHolder.symbolLeft.setText(null);
        cardViewHolder.price.setText(R.string.show_offer);
        cardViewHolder.symbolRight.setText(null);
        cardViewHolder.buyButtonContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final Intent intent = new Intent();
            // The activity is named by a class-name string, so this module needs no compile-time
            // reference to it; the promo travels as an extra.
            intent.setClassName(activity, "com.android.soltator.activities.PromosLandingActivity");
            intent.putExtra("arg_promo", cardData.promo);
            activity.startActivity(intent);

            Serializable[] args = {"Band type", "Supercard", "Action", "Open vintage"};
            EventPoster.postEvent(AnalyticsEvents.Event2.MARKET_ACTION_BAND, args);
          }
        });
      } else {
        // Without a stored price availability the price views keep whatever text they had.
        PriceAvailability priceAvailability = cardData.vintage.getPriceAvailability();
        if (priceAvailability != null) {
          PriceDisplay.bindAvailabilityPrice(cardViewHolder.symbolLeft, cardViewHolder.price, cardViewHolder.symbolRight, priceAvailability);
        }
        cardViewHolder.buyButtonContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The vintage id is passed twice to the quantity picker, which opens for the market
            // screen.
            BottomSheetDialogFragment bottomSheetDialogFragment = QuantityPickerBottomSheetDialogFragment.newInstance(null, cardData.vintage.getId(), cardData.vintage.getId(), null, TrackingScreen.MARKET);
            bottomSheetDialogFragment.show(fragmentManager, bottomSheetDialogFragment.getTag());
          }
        });
      }

      //Review
      cardViewHolder.reviewContainer.setVisibility(View.INVISIBLE);
      // Review, promo and both discount blocks start hidden, and the badges and review text are
      // reset, so a recycled holder shows nothing from its previous card.
      cardViewHolder.promoContainer.setVisibility(View.INVISIBLE);
      cardViewHolder.discountContainer.setVisibility(View.INVISIBLE);
      cardViewHolder.discountContainerPerfectBottle.setVisibility(View.INVISIBLE);
      cardViewHolder.featuredImageView.setVisibility(View.GONE);
      cardViewHolder.isProImageView.setVisibility(View.GONE);
      cardViewHolder.imageViewBadge.setImageResource(R.drawable.user_placeholder);
      cardViewHolder.review.setText(null);

      // A review takes priority; the promo block only appears on cards without a review, which is
      // the case for the deal card.
      if (cardData.review != null) {

        cardViewHolder.reviewContainer.setVisibility(View.VISIBLE);
        cardViewHolder.userRating.setRating(cardData.review.getRating());
        cardViewHolder.alias.setText(null);

        if (cardData.review.user != null) {
          cardViewHolder.alias.setText(cardData.review.user.getAlias());
          if (cardData.review.user.image != null) {
            if (cardData.review.user.image.variations != null && cardData.review.user.image.variations.large != null) {
              RequestCreator profileRequest = Picasso.with(activity)
                  .load(cardData.review.user.image.variations.large);
              profileRequest.fit();
              profileRequest.centerCrop().placeholder(R.drawable.user_placeholder).transform(roundedCornersTransform).error(R.drawable.user_placeholder).into(cardViewHolder.imageViewBadge, null);
            }
          }

          SubscriptionName subscriptionName = null;
          // Featured users get the featured badge; otherwise the pro badge appears when the
          // reviewer is the current user with a premium membership, or another user with a Premium
          // or Premium_Trial subscription.
          boolean isFeatured = cardData.review.user.getIs_featured();
          PremiumSubscription subscription = cardData.review.user.premium_subscription;
          if (subscription != null) {
            subscriptionName = subscription.getName();
          }

          if (isFeatured) {
            cardViewHolder.featuredImageView.setVisibility(View.VISIBLE);
            cardViewHolder.isProImageView.setVisibility(View.GONE);
          } else {
            // The user ids are compared with ==, so getId() returning a boxed Long is unboxed
            // against the primitive user id.
            if (cardData.review.user.getId() != null && cardData.review.user.getId() == MainApplication.getUserId()) {
              if (MainApplication.getMembership() == Membership.PREMIUM) {
                cardViewHolder.featuredImageView.setVisibility(View.GONE);
                cardViewHolder.isProImageView.setVisibility(View.VISIBLE);
              }
            } else if (subscriptionName != null && (subscriptionName == SubscriptionName.Premium || subscriptionName == SubscriptionName.Premium_Trial)) {
              cardViewHolder.featuredImageView.setVisibility(View.GONE);
              cardViewHolder.isProImageView.setVisibility(View.VISIBLE);
            }
          }
        }

        if (cardData.review.getNote() != null) {
          // Line breaks are removed so the review text stays on one line.
          cardViewHolder.review.setText(cardData.review.getNote().replaceAll("[\n\r]", ""));
        }

        // Shows how many days ago the review was written.
        cardViewHolder.daysAgo.setText(com.android.vivino.views.TextUtils.getLogManagerReviewsDaysPassed(activity, cardData.review.getCreated_at()));
      } else if (cardData.promo != null && cardData.promo.offer != null && cardData.promo.offer.price != null) {

        cardViewHolder.promoContainer.setVisibility(View.VISIBLE);

        cardViewHolder.offerTitle.setText(cardData.promo.offer.title);
        cardViewHolder.offerPrice.setText(com.android.vivino.views.TextUtils.avgPriceFormatter(cardData.promo.offer.price.price, cardData.promo.offer.price.currency_code, MainApplication.userLocale));
        cardViewHolder.offerOldPrice.setText(com.android.vivino.views.TextUtils.avgPriceFormatter(cardData.promo.offer.price.retail_price, cardData.promo.offer.price.currency_code, MainApplication.userLocale));
        cardViewHolder.offerOldPrice.setPaintFlags(cardViewHolder.offerOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Discount as a whole percent of the retail price: price 30 and retail 40 give round(75) =
        // 75, so 25%.
        int discount = 100 - Math.round( ((float) cardData.promo.offer.price.price * 100) / cardData.promo.offer.price.retail_price  );
        if (discount > 0) {
          // The ribbon is placed next to whichever bottle view was chosen above.
          if (isPerfectBottle) {
            cardViewHolder.discountContainerPerfectBottle.setVisibility(View.VISIBLE);
            cardViewHolder.discountRibbonPerfectBottle.setVisibility(View.VISIBLE);
            cardViewHolder.discountRibbonPerfectBottle.setText(discount + "%");
          } else {
            cardViewHolder.discountContainer.setVisibility(View.VISIBLE);
            cardViewHolder.discountRibbon.setText(discount + "%");
          }
        }
      }

      //Footer / timer
      cardViewHolder.timerContainer.setVisibility(View.INVISIBLE);
      cardViewHolder.footer.setVisibility(View.INVISIBLE);
      if (cardData.promo != null && cardData.promo.offer != null) {

        cardViewHolder.offerTitle.setText(cardData.promo.offer.title);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date now = new Date(calendar.getTimeInMillis());

        // Date holds an instant, so the UTC calendar does not shift the comparison; the timer only
        // shows for offers that have not ended.
        if (cardData.promo.offer.ends_at != null && cardData.promo.offer.ends_at.after(now)) {

          final String millisLeft = String.valueOf(cardData.promo.offer.ends_at.getTime()-now.getTime());
          cardViewHolder.timerContainer.setVisibility(View.VISIBLE);

          // A day or more left shows a formatted day count; less than a day starts a live
          // countdown.
          if (cardData.promo.offer.ends_at.getTime()-now.getTime() >= TimeUnit.DAYS.toMillis(1)) {
            final String formattedTimeDiff = DealOfWeekBand.formatTimeDiff(cardData.promo.offer.ends_at.getTime()-now.getTime());
            cardViewHolder.offerTimer.setVisibility(View.GONE);
            cardViewHolder.offerExpiresInDays.setText(formattedTimeDiff);
            cardViewHolder.offerExpiresInDays.setVisibility(View.VISIBLE);
          } else {
            cardViewHolder.offerTimer.setText(millisLeft);
            cardViewHolder.offerTimer.setVisibility(View.VISIBLE);
            cardViewHolder.offerExpiresInDays.setVisibility(View.GONE);

            // Only the most recently bound countdown runs, so an earlier timer stops writing into
            // its holder.
            cancelTimer();
            // Counts down from the remaining milliseconds in one-second ticks.
            countDownTimer = new CountDownTimer(Long.valueOf(millisLeft), timerTickMillis) {
              @Override public void onTick(long millisUntilFinished) {
                // The remaining milliseconds become a Date from the epoch and are formatted in
                // UTC, giving hours, minutes and seconds left.
                Date date = new Date(millisUntilFinished);
                cardViewHolder.offerTimer.setText(TIME_FORMAT.format(date));
                cardViewHolder.offerTimer.invalidate();
              }

              @Override public void onFinish() {

              }
            };

            countDownTimer.start();
          }
        }
      } else {
        // Non-promo cards show the footer row, with the icon only when the card has one.
        cardViewHolder.footer.setVisibility(View.VISIBLE);
        cardViewHolder.footerIcon.setVisibility(View.INVISIBLE);
        if (cardData.iconRes != null) { //Optional
          cardViewHolder.footerIcon.setVisibility(View.VISIBLE);
          cardViewHolder.footerIcon.setImageDrawable(ContextCompat.getDrawable(activity, cardData.iconRes));
        }
      }
      // Cleared first so a recycled holder does not keep another card's footer text.
      cardViewHolder.footerText.setText("");
      if (!TextUtils.isEmpty(cardData.footerText)) cardViewHolder.footerText.setText(cardData.footerText);

      //Interaction
      cardViewHolder.cardInfo.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          trackActionBand(cardData.sourceType);
          // The wine image view is passed as the shared element, with a flag telling whether it is
          // the perfect-bottle view.
          VintageNavigator.openVintageDetails(activity, null, cardData.vintage.getId(), wineImageView, ScreenSource.MARKET, null, null, false, wineImageView == cardViewHolder.wineImagePerfectBottle);
        }
      });
    }

    /**
     * Looks up every view of one card once, so binding needs no further lookups.
     */
    public final class CardViewHolder extends RecyclerView.ViewHolder {
      public final View cardInfo;
      public final View discountContainer;
      public final View discountContainerPerfectBottle;
      public final ImageView backgroundImage;
      public final ImageView wineImage;
      public final ImageView wineImagePerfectBottle;
      public final ImageView imageViewBadge;
      public final TextView title;
      public final TextView rating;
      public final TextView ratingCount;
      public final TextView wineryName;
      public final TextView wineName;
      public final TextView review;
      public final TextView alias;
      public final TextView daysAgo;
      public final TextView footerText;
      public final TextView offerTitle;
      public final TextView offerPrice;
      public final TextView offerOldPrice;
      public final TextView offerTimer;
      public final TextView offerDiscount;
      public final SpannableTextView offerExpiresInDays;
      public final TextView discountRibbon;
      public final TextView discountRibbonPerfectBottle;
      public final TextView symbolLeft;
      public final TextView price;
      public final TextView symbolRight;
      public final IndicatorRatingBar starRating;
      public final IndicatorRatingBar userRating;
      public final View buyButtonContainer;
      public final View reviewContainer;
      public final View featuredImageView;
      public final View isProImageView;
      public final View promoContainer;
      public final View wineImagePerfectBottleShadow;
      public final View footer;
      public final View timerContainer;
      public final ImageView footerIcon;
      public final View imageToning;

      public CardViewHolder(View root) {
        super(root);

        cardInfo = root.findViewById(R.id.card_info);
        discountContainer = root.findViewById(R.id.discount_container);
        discountContainerPerfectBottle = root.findViewById(R.id.discount_container_perfect_bottle);
        backgroundImage = (ImageView) root.findViewById(R.id.background_image);
        wineImage = (ImageView) root.findViewById(R.id.wine_image);
        wineImagePerfectBottle = (ImageView) root.findViewById(R.id.wine_image_perfect_bottle);
        imageViewBadge = (ImageView) root.findViewById(R.id.profile_image);
        title = (TextView) root.findViewById(R.id.title);
        rating = (TextView) root.findViewById(R.id.vintage_rating);
        ratingCount = (TextView) root.findViewById(R.id.rating_count);
        wineryName = (TextView) root.findViewById(R.id.winery_name);
        wineName = (TextView) root.findViewById(R.id.wine_name);
        review = (TextView) root.findViewById(R.id.review);
        alias = (TextView) root.findViewById(R.id.alias);
        daysAgo = (TextView) root.findViewById(R.id.days_ago);
        footerText = (TextView) root.findViewById(R.id.footer_text);
        offerTitle = (TextView) root.findViewById(R.id.offer_title);
        offerPrice = (TextView) root.findViewById(R.id.offer_price);
        offerOldPrice = (TextView) root.findViewById(R.id.offer_old_price);
        offerTimer = (TextView) root.findViewById(R.id.offer_timer);
        offerDiscount = (TextView) root.findViewById(R.id.offer_discount);
        offerExpiresInDays = (SpannableTextView) root.findViewById(R.id.offer_expires_in_days);
        discountRibbon = (TextView) root.findViewById(R.id.discount_ribbon);
        discountRibbonPerfectBottle = (TextView) root.findViewById(R.id.discount_ribbon_perfect_bottle);
        symbolLeft = (TextView) root.findViewById(R.id.symbol_left);
        price = (TextView) root.findViewById(R.id.price);
        symbolRight = (TextView) root.findViewById(R.id.symbol_right);
        starRating = (IndicatorRatingBar) root.findViewById(R.id.star_rating);
        userRating = (IndicatorRatingBar) root.findViewById(R.id.user_rating);
        buyButtonContainer = root.findViewById(R.id.buy_button_container);
        reviewContainer = root.findViewById(R.id.review_container);
        featuredImageView = root.findViewById(R.id.featured_image_view);
        isProImageView = root.findViewById(R.id.is_pro_image_view);
        promoContainer = root.findViewById(R.id.promo_container);
        wineImagePerfectBottleShadow = root.findViewById(R.id.wine_image_perfect_bottle_shadow);
        footer = root.findViewById(R.id.highlight_item_container);
        timerContainer = root.findViewById(R.id.timer_container);
        imageToning = root.findViewById(R.id.toning);
        // The footer icon is the view whose layout id is image_view_badge, not the profile image
        // used for reviewers.
        footerIcon = (ImageView)root.findViewById(R.id.image_view_badge);
      }
    }
  }

  /**
   * Draws one dot per card from the same list as the cards; a dot is filled when its card is
   * selected.
   */
  public final class CircleIndicatorAdapter extends RecyclerView.Adapter {

    private final List<CardData> cards;

    public CircleIndicatorAdapter(List<CardData> superCards) {
      this.cards = superCards;
    }

    @Override public int getItemCount() {
      return cards.size();
    }

    @Override public CircleIndicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CircleIndicatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.super_card_circle_indicator_item, parent, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      CircleIndicatorViewHolder viewHolder = (CircleIndicatorViewHolder) holder;
      CardData cardData = cards.get(position);

      // Picks the filled or plain circle shape from the selected flag set by selectCard().
      if (cardData.selected) {
        viewHolder.itemView.setBackgroundResource(R.drawable.super_card_selected_circle_shape);
      } else {
        viewHolder.itemView.setBackgroundResource(R.drawable.super_card_default_circle_shape);
      }
    }

    public final class CircleIndicatorViewHolder extends RecyclerView.ViewHolder {
      public CircleIndicatorViewHolder(View itemView) {
        super(itemView);
      }
    }
  }
}
