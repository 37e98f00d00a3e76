/*
 * Builds a market band from the wine styles the current user rates highly. load reads up to five
 * of the user's style records from the local database and hands their style ids to the inherited
 * loadBand, which picks one and fills the band. When none qualify, the callback is told the band
 * was not loaded.
 */
package com.soltator.android.marketsection.band;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.vivino.MainApplication;
import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;

import java.util.ArrayList;
import java.util.List;

public class BestOfStyleBand extends MarketBand {
    private static String TAG = BestOfStyleBand.class.getSimpleName();

    public BestOfStyleBand(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager, int bandPosition) {
        super(adapter, activity, fragmentManager, bandPosition);
    }

    @Override
    public String getBandTitle(String s) {
        // An empty or null style name gives a null heading; otherwise the name fills the
        // because_you_like_wine string.
        return !TextUtils.isEmpty(s) ? activity.getString(R.string.because_you_like_wine, s) : null;
    }

    @Override
    public String getBandType() {
        return "Best of the style you like";
    }

    @Override
    public ScreenSource getSource() {
        return ScreenSource.MARKET;
    }

    @Override
    public Long getDefaultStyleId() {
        // The constructor passes this null to the inner adapter's setDefaultStyleId.
        return null;
    }

    @Override
    public void load(BandCallback callback) {
        // A row qualifies when it belongs to the current user, has a non-null, non-zero style id,
        // more than three ratings and an average above 3.8; at most five rows are taken.
        List<UserWineStyle> userWineStyles = SoltatorDbHelper.userWineStyleDao.queryBuilder()
                .where(UserWineStyleDao.Properties.User_id.eq(MainApplication.getUserId()),
                        UserWineStyleDao.Properties.Style_id.notEq(0),
                        UserWineStyleDao.Properties.Style_id.isNotNull(),
                        UserWineStyleDao.Properties.Ratings_count.gt(3),
                        UserWineStyleDao.Properties.Ratings_average.gt(3.8f)
                )
                .limit(5)
                .build().list();

        if (!userWineStyles.isEmpty()) {
            List<Long> styleIds = new ArrayList<>();
            for (UserWineStyle uws : userWineStyles) {
                styleIds.add(uws.getStyle_id());
            }
            // loadBand shuffles this list in place and keeps the first style whose search yields
            // vintages.
            loadBand(styleIds, callback);
        } else {
            callback.onNotLoaded();
        }
    }
}
