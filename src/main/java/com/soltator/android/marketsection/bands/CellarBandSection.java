/*
 * Shows a market band for a wine style the user has often stocked but has nearly used up in the
 * cellar. load queries the local database on a worker thread for one such style and stores its
 * name and current cellar count. It then hands the style id to loadBand and requests friends'
 * reviews for the band's vintages. getBandTitle uses the stored count to choose between the out
 * and almost-out titles.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.android.vivino.cart.ScreenSource;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.CellarHistoryDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.WineDao;
import com.android.vivino.databasemanager.vivinomodels.WineStyleDao;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.BandCallback;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.band.BaseBand;
import com.soltator.android.marketsection.band.BestOfStyleBand;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

import java.util.ArrayList;
import java.util.List;

public class CellarBandSection extends BestOfStyleBand
{



    public CellarBandSection(DataBindAdapter adapter, final Activity activity, FragmentManager fragmentManager)
    {
        // The analytics event code goes into the slot that other bands use for their section
        // index.
        super(adapter, activity, fragmentManager, AnalyticsEvents.Event2.MARKET_ACTION_BAND.code);
    }


    @Override
    public final String getBandType()
    {
        return "Cellar Band";
    }

    @Override public final ScreenSource getSource()
    {
        return ScreenSource.MARKET;
    }

    @Override
    public final String getBandTitle(String imageUrl)
    {
        // A count of 0 picks you_are_out, and any other count (at most 2, given the query) picks
        // you_are_almost_out; both titles are formatted with styleName.
        return activity.getString(currentCellarCount == 0 ? R.string.you_are_out : R.string.you_are_almost_out, styleName);
    }


    private static String TAG = CellarBandSection.class.getSimpleName();
    /**
     * Written by the load thread before loadBand runs, like styleName, and read by getBandTitle.
     */
    private int currentCellarCount ;

    @Override
    public final void load(final BandCallback bandCallback)
    {
        new Thread()
        {
            @Override
            public final void run()
            {

                Long styleId = null;
                // For each style, CURRENT sums the cellar counts of its vintages, and HISTORY sums
                // the 'add' entries and takes their latest date. HAVING keeps only styles with at
                // most 2 bottles now and more than 3 ever added; ordering puts the least recently
                // updated first, and LIMIT 1 keeps one. For example, cellar counts 1 and 0 with 2
                // and 3 added give sums of 1 and 5, so the style qualifies as almost out.
                Cursor query = SoltatorDbHelper.query("SELECT " +
                        "WS." + WineStyleDao.Properties.Id.columnName + ", " +
                        "WS." + WineStyleDao.Properties.Name.columnName + ", " +
                        "SUM(CURRENT.CELLAR_COUNT) current_cellar_count, " +
                        "SUM(HISTORY.added), " +
                        "MAX(HISTORY.LAST_UPDATED_AT) " +
                        "FROM VINTAGE V " +
                        "JOIN( " +
                        "    SELECT V." + VintageDao.Properties.Id.columnName + ", " +
                        "UV." + UserVintageDao.Properties.Cellar_count.columnName +
                        "    FROM USER_VINTAGE UV " +
                        "    JOIN VINTAGE V ON V." + VintageDao.Properties.Id.columnName + " = UV." + UserVintageDao.Properties.Vintage_id.columnName +
                        "    GROUP BY V." + VintageDao.Properties.Id.columnName +
                        ")  AS CURRENT ON V." + VintageDao.Properties.Id.columnName + " = CURRENT.ID " +
                        "JOIN(" +
                        "    SELECT V." + VintageDao.Properties.Id.columnName + ", " +
                        "SUM(CASE WHEN CH." + CellarHistoryDao.Properties.Type.columnName + " = 'add' THEN count ELSE 0 END) added, " +
                        "SUM(CASE WHEN CH." + CellarHistoryDao.Properties.Type.columnName + " = 'consume' THEN count ELSE 0 END) consumed, " +
                        "MAX(CH." + CellarHistoryDao.Properties.Date.columnName + ") as LAST_UPDATED_AT " +
                        "    FROM VINTAGE V" +
                        "    JOIN CELLAR_HISTORY CH ON CH." + CellarHistoryDao.Properties.Local_cellar_id.columnName + " = V." + VintageDao.Properties.Id.columnName +
                        "    GROUP BY V." + VintageDao.Properties.Id.columnName +
                        ") AS HISTORY ON V." + VintageDao.Properties.Id.columnName + " = HISTORY.ID " +
                        "JOIN WINE W ON  W." + WineDao.Properties.Id.columnName + " = V." + VintageDao.Properties.Wine_id.columnName + " " +
                        "JOIN WINE_STYLE WS ON WS." + WineStyleDao.Properties.Id.columnName + " = W." + WineDao.Properties.Style_id.columnName + " " +
                        "GROUP BY WS." + WineStyleDao.Properties.Id.columnName + " " +
                        "HAVING SUM(CURRENT.CELLAR_COUNT) <= 2 AND SUM(HISTORY.added) > 3 ORDER BY MAX(HISTORY.LAST_UPDATED_AT) " +
                        "LIMIT 1"
                );
                // With LIMIT 1 the loop runs at most once, and the cursor is closed in finally
                // even if reading a column throws.
                try
                {
                    if (query.moveToFirst())
                    {
                        do
                        {
                            styleId = query.getLong(query.getColumnIndex(WineStyleDao.Properties.Id.columnName));
                            styleName = query.getString(query.getColumnIndex(WineStyleDao.Properties.Name.columnName));
                            currentCellarCount = query.getInt(query.getColumnIndex("current_cellar_count"));
                            new StringBuilder("style id: ").append(styleId);
                            new StringBuilder("style name: ").append(styleName);
                            new StringBuilder("currentCellarCount: ").append(currentCellarCount);
                        } while (query.moveToNext());
                    }
                }
                finally
                {
                    query.close();
                }

                // loadBand takes a list, so the one style id is wrapped in a single-element list.
                // loadFriendsReviews runs right after loadBand returns, using the band's vintages
                // field at that moment.
                if (styleId != null)
                {
                    List<Long> styleIds = new ArrayList<>(1);
                    styleIds.add(styleId);
                    loadBand(styleIds, bandCallback);
                    BaseBand.loadFriendsReviews(innerAdapter, vintages);
                }
                else
                {
                    // When no style matches, for example with an empty cellar history, the band is
                    // reported as not loaded.
                    bandCallback.onNotLoaded();
                }
            }

        }.start();
    }

}
