/*
 * Builds a storefront band of vintages from one wine style that the current user has rated highly.
 * The constructor rebuilds the inner BandStyleVintageAdapter from this section's source and id.
 * load then runs a local style query and an ExploreVintagesJob on a worker thread. On success it
 * stores the prices, the vintages and the style name on the band before calling onLoaded;
 * otherwise it calls onNotLoaded.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.android.vivino.databasemanager.vivinomodels.Vintage;
import com.android.vivino.jobqueue.ExploreVintagesJob;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.adapters.BandStyleVintageAdapter;
import com.soltator.android.marketsection.band.BestOfStyleBand;
import com.soltator.android.marketsection.band.MarketBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class BestYouLikeSection extends BestOfStyleBand
{

    /**
     * Serves both as the default style id returned by getDefaultStyleId and as the id given to
     * each ExploreVintagesJob.
     */
    private final long sectionId;

    private ScreenSource storefront = ScreenSource.MERCHANT_STOREFRONT;


    /**
     * The screenSource argument always replaces the field's initial value.
     */
    public BestYouLikeSection(DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager, long sectionId, int sectionIndex, ScreenSource screenSource)
    {
        super(adapter, activity, fragmentManager, sectionIndex);
        this.sectionId = sectionId;
        this.storefront = screenSource;
        // MarketBand set its list up before these fields were set: set it up again with them.
        innerAdapter = new BandStyleVintageAdapter(activity, fragmentManager, getSource(), sectionIndex);
        // The fresh adapter is given the band type and this section's id as its default style
        // before any row is bound.
        innerAdapter.bandType = getBandType();
        innerAdapter.setDefaultStyleId(getDefaultStyleId());
    }


    private static String logTag = BestYouLikeSection.class.getSimpleName();


    @Override
    public final String getBandType()
    {
        return "Best you like";
    }

    @Override public final ScreenSource getSource()
    {
        return storefront;
    }

    @Override public final Long getDefaultStyleId()
    {
        return sectionId;
    }

    @Override
    public final void load(final BandCallback bandCallback)
    {
        // All of the work, including the blocking job call, runs on this new thread, and
        // bandCallback is invoked from it rather than from the main thread.
        new Thread()
        {
            @Override
            public final void run()
            {
                //Randomly pick one of the styles the user rated often and highly
                long userId = MainApplication.getUserId();
                // A row qualifies only if it belongs to the current user, has a non-zero, non-null
                // style, more than three ratings and an average above 3.8; at most five rows come
                // back. For example, a style rated four times at 4.0 qualifies, but one rated
                // three times at 4.5 does not.
                List<UserWineStyle> userStyles =
                        SoltatorDbHelper.userWineStyleDao.queryBuilder()
                        .where(
                                UserWineStyleDao.Properties.User_id.eq(userId),
                                new WhereCondition[]{UserWineStyleDao.Properties.Style_id.notEq(0),
                                UserWineStyleDao.Properties.Style_id.isNotNull(),
                                UserWineStyleDao.Properties.Ratings_count.gt(3),
                                UserWineStyleDao.Properties.Ratings_average.gt(3.8f)})
                        .limit(5)
                        .build().list();

                if(!userStyles.isEmpty())
                {
                    //create job
                    final ExploreVintagesJob job = new ExploreVintagesJob(sectionId);


                    //pick one randomly
                    Collections.shuffle(userStyles);
                    for(UserWineStyle userStyle: userStyles)
                    {
                        new StringBuilder("style id: ").append(userStyle.getStyle_id());
                        // If cancelled is already set, the loop exits without calling either
                        // callback.
                        if(!cancelled)
                        {
                            job.setWineId(userStyle.getStyle_id());

                            //apply price
                            PriceRange priceRange = MarketBand.getPriceRange();
                            if (priceRange != null)
                            {
                                job.applyPriceRange(priceRange);
                            }

                            job.setPaging(50, 5);

                            try
                            {
                                // onRun makes the request on this worker thread; job.vintages and
                                // job.pricesByVintage are read after it returns, and an
                                // IOException thrown here reports the band as not loaded.
                                job.onRun();

                                //filter out vintages already in the cart
                                List<Vintage> vintages = filterOutCartVintages(job.vintages);

                                // A null or empty result reports onNotLoaded, for instance when
                                // every vintage found is already in the cart.
                                if(vintages != null && !vintages.isEmpty())
                                {
                                    // These fields are written before onLoaded, so they are
                                    // already in place when the callback fires.
                                    checkoutPrices = job.pricesByVintage;
                                    BestYouLikeSection.this.vintages = vintages;
                                    styleName = userStyle.getWineStyle().getName();
                                    EventPoster.postEvent(AnalyticsEvents.Event2.MERCHANT_STOREFRONT_SHOW_BAND,new Serializable[]{"Band type",getBandType()});
                                    // cancelled is checked again because it may have changed
                                    // during the network call. If it is now set, neither callback
                                    // fires.
                                    if(!cancelled)
                                    {
                                        bandCallback.onLoaded();
                                    }
                                }
                                else
                                {
                                    bandCallback.onNotLoaded();
                                }

                            }
                            catch (IOException e)
                            {
                                bandCallback.onNotLoaded();
                            }
                        }
                        // only the first shuffled style is tried
                        break;
                    }
                }
                else
                {
                    // When no style qualifies, for example for a user with no ratings, no request
                    // is made at all.
                    bandCallback.onNotLoaded();
                }
            }
        }.start();
    }
}
