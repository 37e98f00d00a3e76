/*
 * Finds the user's newest wine entry from the last 90 days whose joined review is rated above 4,
 * then fetches wines similar to that vintage and shows them as a band titled after the rated wine.
 * It inherits binding, the adapter and the scroll handling from SimilarWinesBand and replaces only
 * the title, the band name and the loading query. load() must run before binding, because the
 * parent's bindHolder skips binding until lastScannedUserVintage and similarVintages are both set.
 * The similar-wine lookup runs on a new thread, so the BandCallback is called from that thread.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.Review;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.Wine;
import com.android.vivino.jobqueue.SimilarVintagesJob;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Based on the last wine the user rated, display a list of similar wines.
 */
public final class LastRatedWinesBand extends SimilarWinesBand {

    public LastRatedWinesBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager) {
        super(adapter, activity, fragmentManager);
    }

    @Override
    protected final String getTitle() {
        // Stays empty when the local vintage or its wine is missing, so the band can still show
        // with a blank title.
        String title = "";
        if (lastScannedUserVintage.getLocal_vintage() != null
                && lastScannedUserVintage.getLocal_vintage().getLocal_wine() != null) {
            Wine wine = lastScannedUserVintage.getLocal_vintage().getLocal_wine();
            String wineName = wine.getName();
            // A wine without a local winery gives an empty winery name, so the formatted argument
            // is just a leading space followed by the wine name.
            String wineryName = wine.getLocal_winery() != null ? wine.getLocal_winery().getName() : "";
            title = String.format(activity.getString(R.string.because_you_liked), wineryName + " " + wineName);
        }
        return title;
    }

    @Override
    public final String getBandName() {
        return "Similar wines for last rated wine";
    }

    @Override
    public final void load(final BandCallback callback) {
        QueryBuilder<UserVintage> userVintageQueryBuilder = SoltatorDbHelper.userVintageDao.queryBuilder();
        // A 90-day window, measured back from now in milliseconds; gt keeps only entries created
        // strictly after that moment.
        long timeIntervalInDays = 90;
        userVintageQueryBuilder.where(
                UserVintageDao.Properties.Created_at.gt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(timeIntervalInDays)));
        // Joins each entry's Review_id to a review's Local_id and keeps only ratings strictly
        // greater than 4, so a rating of exactly 4 is excluded.
        userVintageQueryBuilder.join(UserVintageDao.Properties.Review_id, Review.class, ReviewDao.Properties.Local_id)
                .where(ReviewDao.Properties.Rating.gt(4));
        userVintageQueryBuilder.orderDesc(UserVintageDao.Properties.Id);
        lastScannedUserVintage = (UserVintage) userVintageQueryBuilder.limit(1).build().unique();

        // Without a vintage id there is nothing to pass to SimilarVintagesJob, so the band reports
        // itself as not loaded.
        if (lastScannedUserVintage == null || lastScannedUserVintage.getVintage_id() == null) {
            callback.onNotLoaded();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SimilarVintagesJob job = new SimilarVintagesJob(lastScannedUserVintage.getVintage_id());
                    try {
                        job.findSimilarVintages();
                    } catch (IOException e) {
                        // ignored
                    }
                    // Unlike the parent, there is no cancelled check, so the result is always
                    // stored and a callback is always made.
                    similarVintages = job.vintages;
                    // The show event is posted only when the band will actually appear, and it
                    // uses this subclass's band name.
                    if (!similarVintages.isEmpty()) {
                        MainApplication.getApplicationInstance().postEvent(AnalyticsEvents.Event2.MARKET_SHOW_BAND.code, "Band type", getBandName(), "Position of the band", getBandPosition(0));
                        callback.onLoaded();
                    } else {
                        callback.onNotLoaded();
                    }
                }
            }).start();
        }
    }
}
