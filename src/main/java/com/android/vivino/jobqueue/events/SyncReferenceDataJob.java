/*
 * Refreshes locally cached reference data from the server: countries, currencies, wine style
 * levels, grapes, foods, wine styles with their link tables, and volumes. It then posts a
 * WineDetailsRefreshEvent. Each data set has its own next-update time in the wine list
 * preferences, and a set is fetched when that time has passed or its table is empty. Every set is
 * written inside a database transaction. A new next-update time is saved only when the response
 * was successful and its rows were written. An IOException is logged inside each set, so the later
 * sets still run. resetUpdateTimes makes every set due on the next run.
 */
package com.android.vivino.jobqueue.events;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.vivino.MainApplication;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.vivinomodels.DbCurrency;
import com.android.vivino.databasemanager.vivinomodels.Food;
import com.android.vivino.databasemanager.vivinomodels.FoodToWineStyle;
import com.android.vivino.databasemanager.vivinomodels.Grape;
import com.android.vivino.databasemanager.vivinomodels.GrapeToRegion;
import com.android.vivino.databasemanager.vivinomodels.GrapeToRegionDao;
import com.android.vivino.databasemanager.vivinomodels.GrapeToWineStyle;
import com.android.vivino.databasemanager.vivinomodels.Volume;
import com.android.vivino.databasemanager.vivinomodels.WineStyleFacts;
import com.android.vivino.databasemanager.vivinomodels.WineStyleRelated;
import com.android.vivino.jobqueue.BaseJob;
import com.android.vivino.jsonModels.CountryHelper;
import com.android.vivino.restmanager.vivinomodels.CountryBackend;
import com.android.vivino.restmanager.vivinomodels.WineStyleBackend;
import com.android.vivino.restmanager.vivinomodels.WineStyleLevelBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.soltator.winedetails.data.WineDetailsRefreshEvent;
import de.greenrobot.event.EventBus;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;

public class SyncReferenceDataJob extends BaseJob {

    private static final String TAG = SyncReferenceDataJob.class.getSimpleName();

    public SyncReferenceDataJob() {
        super(SyncReferenceDataJob.class.getSimpleName());
    }

    @Override
    public final void runJob() throws Throwable {

        // getLong below defaults to this same value, so a missing key gives next == current and
        // counts as due.
        long current = System.currentTimeMillis();

        {
            long next = MainApplication.getWineListPrefs().getLong("countries_next_update", current);
            // Example: a stored next of 1000 against a current of 900, with countries present,
            // skips the fetch. A current of 1000, or an empty country table, fetches.
            if (next <= current || SoltatorDbHelper.countryDao.count() == 0) {
                try {
                    retrofit2.Response response = ApiClient.getInstance().api.getCountries(false, true).execute();

                    if (response.raw().isSuccessful()) {
                        // All countries are saved in one transaction; if saveCountry throws,
                        // endTransaction runs without the success mark and the batch is not
                        // committed.
                        SoltatorDbHelper.beginTransaction();
                        try {
                            CountryBackend[] countries = (CountryBackend[]) response.body();
                            for (CountryBackend countryBackend : countries) {
                                CountryHelper.saveCountry(countryBackend);
                            }

                            SoltatorDbHelper.setTransactionSuccessful();
                        } finally {
                            SoltatorDbHelper.endTransaction();
                        }

                        // The next check is pushed 432000000 ms ahead, written only after the
                        // transaction has ended.
                        MainApplication.getWineListPrefs().edit().putLong("countries_next_update", System.currentTimeMillis() + 432000000L).apply();                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e);
                }
            }


        }


        // Sets are refreshed one after another in this order. An exception other than IOException
        // from any of them leaves runJob, and the remaining sets are not refreshed in this run.
        fetchCurrencies();

        fetchWineStyleLevels();

        fetchGrapes();

        fetchFoods();

        fetchWineStyles();

        fetchVolumes();

        // Reached only when no exception escaped the fetches, and posted whether or not anything
        // was downloaded.
        EventBus.getDefault().post(new WineDetailsRefreshEvent());
    }

    private static void fetchVolumes() {

        final long current = System.currentTimeMillis();
        // The fetch is skipped only when the stored time is still ahead and rows exist; an empty
        // table always forces it.
        if (MainApplication.getWineListPrefs().getLong("volumes_next_update", System.currentTimeMillis()) > current && SoltatorDbHelper.volumeDao.count() != 0) {
            // Still valid: nothing to fetch before the stored next update time.
        } else {
            try {
                retrofit2.Response response = ApiClient.getInstance().api.getVolumes().execute();
                if (response.raw().isSuccessful()) {
                    SoltatorDbHelper.beginTransaction();
                    try {
                        // The table is cleared and refilled in one transaction, so volumes the
                        // server no longer returns disappear locally. A failure before
                        // setTransactionSuccessful leaves the batch uncommitted.
                        SoltatorDbHelper.volumeDao.deleteAll();
                        for (Volume volume : (List<Volume>) response.body()) {
                            SoltatorDbHelper.volumeDao.insert(volume);
                        }
                        SoltatorDbHelper.setTransactionSuccessful();
                        // In this method the next update time is written before endTransaction,
                        // but only after the rows were marked successful.
                        MainApplication.getWineListPrefs().edit().putLong("volumes_next_update", System.currentTimeMillis() + 432000000L).apply();

                    } finally {
                        SoltatorDbHelper.endTransaction();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
            }
        }
    }

    /**
     * Sets each of the seven next-update keys to one millisecond in the past, so every set is due
     * on the next runJob even when its table has rows.
     */
    public static void resetUpdateTimes() {
        SharedPreferences.Editor editor = MainApplication.getWineListPrefs().edit();
        editor.putLong("winestyle_level_next_update", System.currentTimeMillis() - 1);
        editor.putLong("winestyles_next_update", System.currentTimeMillis() - 1);
        editor.putLong("foods_next_update", System.currentTimeMillis() - 1);
        editor.putLong("grapes_next_update", System.currentTimeMillis() - 1);
        editor.putLong("volumes_next_update", System.currentTimeMillis() - 1);
        editor.putLong("currencies_next_update", System.currentTimeMillis() - 1);
        editor.putLong("countries_next_update", System.currentTimeMillis() - 1);
        editor.apply();
    }


    private static void fetchWineStyleLevels() {

        final long current = System.currentTimeMillis();
        if (MainApplication.getWineListPrefs().getLong("winestyle_level_next_update", System.currentTimeMillis()) > current && SoltatorDbHelper.wineStyleLevelDao.count() != 0) {
            // Still valid: nothing to fetch before the stored next update time.
        } else {
            try {
                retrofit2.Response response = ApiClient.getInstance().api.getWineStyleLevels().execute();
                if (response.raw().isSuccessful()) {
                    SoltatorDbHelper.beginTransaction();
                    try {
                        // Levels are upserted without clearing the table, so levels missing from
                        // the response stay.
                        for (WineStyleLevelBackend wineStyleLevelBackend : (List<WineStyleLevelBackend>) response.body()) {
                            // The ratings-count threshold is copied from the nested thresholds
                            // object into its own field, so it is stored with the level row.
                            wineStyleLevelBackend.setThresholds_ratings_count(wineStyleLevelBackend.thresholds.ratings_count);
                            SoltatorDbHelper.wineStyleLevelDao.insertOrReplace(wineStyleLevelBackend);
                        }
                        SoltatorDbHelper.setTransactionSuccessful();
                    } finally {
                        SoltatorDbHelper.endTransaction();
                    }
                    MainApplication.getWineListPrefs().edit().putLong("winestyle_level_next_update", System.currentTimeMillis() + 432000000L).apply();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
            }

        }
    }

    /**
     * It is the only non-static fetch. It is synchronized on the job instance, so two calls on the
     * same job cannot interleave their transactions.
     */
    private synchronized void fetchWineStyles() {

        final long current = System.currentTimeMillis();
        if (MainApplication.getWineListPrefs().getLong("winestyles_next_update", System.currentTimeMillis()) > current && SoltatorDbHelper.wineStyleDao.count() != 0) {
            // Still valid: nothing to fetch before the stored next update time.
        } else {
            // clear all style related data; the deletion only persists when the new styles have been stored
            SoltatorDbHelper.beginTransaction();
            try {
                SoltatorDbHelper.wineStyleFactsDao.deleteAll();
                SoltatorDbHelper.grapeToWineStyleDao.deleteAll();
                SoltatorDbHelper.wineStyleRelatedDao.deleteAll();
                SoltatorDbHelper.foodToWineStyleDao.deleteAll();

                // The request runs while the transaction is open; an unsuccessful status goes
                // straight to endTransaction without the success mark.
                retrofit2.Response response = ApiClient.getInstance().api.getWineStyles().execute();
                if (response.raw().isSuccessful()) {

                    okhttp3.ResponseBody result = (okhttp3.ResponseBody) response.body();
                    try {
                    // The body is read as a stream, one style object at a time, instead of parsing
                    // the whole array into memory.
                    JsonReader streamReader = new JsonReader(result.charStream());
                    streamReader.beginArray();

                    while (streamReader.hasNext()) {
                        // The shared Gson instance binds each array element to a WineStyleBackend
                        // and leaves the reader at the next element.
                        WineStyleBackend wineStyle = ApiClient.gson.fromJson(streamReader, WineStyleBackend.class);

                        if (wineStyle.grapes != null) {
                            for (WineStyleBackend.MyGrape mygrape : wineStyle.grapes) {
                                Boolean typically = mygrape.typically;
                                long grapeId = mygrape.getId();
                                long winestyleId = wineStyle.getId();

                                // The null first argument leaves the key for the DAO to assign.
                                GrapeToWineStyle gtws = new GrapeToWineStyle(null, typically, grapeId, winestyleId);
                                SoltatorDbHelper.grapeToWineStyleDao.insertOrReplace(gtws);
                            }
                        }


                        if (wineStyle.interesting_facts != null) {
                            for (String interesting_fact : wineStyle.interesting_facts) {
                                WineStyleFacts wineStyleFacts = new WineStyleFacts(null, wineStyle.getId(), interesting_fact);
                                SoltatorDbHelper.wineStyleFactsDao.insertOrReplace(wineStyleFacts);

                            }
                        }

                        if (wineStyle.related_wine_styles != null) {
                            for (Long related_wine_style : wineStyle.related_wine_styles) {
                                // A plain insert, unlike the insertOrReplace used for the other
                                // links, so a pair that fails throws and is caught per pair, and
                                // the loop continues.
                                try {
                                    WineStyleRelated styleRelation = new WineStyleRelated(wineStyle.getId(), related_wine_style);
                                    SoltatorDbHelper.wineStyleRelatedDao.insert(styleRelation);
                                } catch (Exception e) {
                                    // a relation that cannot be inserted is skipped
                                }
                            }
                        }

                        if (wineStyle.food != null) {
                            for (Food food : wineStyle.food) {
                                Long foodId = food.getId();
                                Long styleId = wineStyle.getId();

                                FoodToWineStyle ftws = new FoodToWineStyle(null, foodId, styleId);
                                SoltatorDbHelper.foodToWineStyleDao.insertOrReplace(ftws);

                            }
                        }

                        // The embedded region is upserted first, and its id is copied onto the
                        // style so the stored style row refers to it.
                        if (wineStyle.region != null) {
                            SoltatorDbHelper.regionDao.insertOrReplace(wineStyle.region);
                            wineStyle.setRegion_id(wineStyle.region.getId());

                            if (wineStyle.region.grapes != null) {
                                // This region's existing grape links are deleted before the new
                                // ones are inserted, so the region ends with the grapes from this
                                // response. Entities already loaded in memory are not detached.
                                SoltatorDbHelper.grapeToRegionDao.queryBuilder().where(GrapeToRegionDao.Properties.RegionId.eq(wineStyle.region.getId())).buildDelete().executeDeleteWithoutDetachingEntities();

                                for (Long grapeId : wineStyle.region.grapes) {
                                    GrapeToRegion gtr = new GrapeToRegion(null, grapeId, wineStyle.region.getId());
                                    SoltatorDbHelper.grapeToRegionDao.insertOrReplace(gtr);
                                }
                            }
                        }

                        // The style row is stored after its links, with region_id already set.
                        SoltatorDbHelper.wineStyleDao.insertOrReplace(wineStyle);
                    }

                    // The transaction is marked successful and the next update time saved once
                    // every element has been stored; the array end is read and the reader closed
                    // afterwards.
                    SoltatorDbHelper.setTransactionSuccessful();
                    MainApplication.getWineListPrefs().edit().putLong("winestyles_next_update", System.currentTimeMillis() + 432000000L).apply();
                    streamReader.endArray();
                    streamReader.close();
                    } finally {
                        // The response body is closed even if parsing throws.
                        result.close();
                    }
                }

            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
            } finally {
                // Ends the transaction on every path; it is committed only when
                // setTransactionSuccessful was reached.
                SoltatorDbHelper.endTransaction();
            }
        }
    }

    private static void fetchCurrencies() {

        long current = System.currentTimeMillis();
        {
            long next = MainApplication.getWineListPrefs().getLong("currencies_next_update", System.currentTimeMillis());
            // Currencies are upserted without clearing the table, so rows missing from the
            // response stay.
            if (next <= current || SoltatorDbHelper.dbCurrencyDao.count() == 0) {
                try {
                    retrofit2.Response response = ApiClient.getInstance().api.getDbCurrencies().execute();

                    if (response.raw().isSuccessful()) {
                        SoltatorDbHelper.beginTransaction();
                        try {
                            for (DbCurrency dbCurrency : (List<DbCurrency>) response.body()) {
                                SoltatorDbHelper.dbCurrencyDao.insertOrReplace(dbCurrency);
                            }

                            SoltatorDbHelper.setTransactionSuccessful();
                        } finally {
                            SoltatorDbHelper.endTransaction();
                        }

                        MainApplication.getWineListPrefs().edit().putLong("currencies_next_update", System.currentTimeMillis() + 432000000L).apply();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e);
                }
            }
        }
    }

    private static void fetchFoods() {

        final long current = System.currentTimeMillis();
        // Here getLong defaults to current, so a missing key is not greater and the fetch runs. A
        // stored 1000 against a current of 900, with foods present, skips.
        if (MainApplication.getWineListPrefs().getLong("foods_next_update", current) > current && SoltatorDbHelper.foodDao.count() != 0) {
            // Still valid: nothing to fetch before the stored next update time.
        } else {
            try {
                retrofit2.Response response = ApiClient.getInstance().api.getFoods().execute();
                if (response.raw().isSuccessful()) {
                    SoltatorDbHelper.beginTransaction();
                    try {

                        SoltatorDbHelper.foodDao.deleteAll();
                        for (Food food : (List<Food>) response.body()) {
                            SoltatorDbHelper.foodDao.insert(food);
                        }
                        SoltatorDbHelper.setTransactionSuccessful();

                    } finally {
                        SoltatorDbHelper.endTransaction();
                    }
                    // Written after endTransaction; an IOException from execute skips it, so the
                    // next run tries again.
                    MainApplication.getWineListPrefs().edit().putLong("foods_next_update", System.currentTimeMillis() + 432000000L).apply();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
            }
        }
    }

    private static void fetchGrapes() {

        final long current = System.currentTimeMillis();
        if (MainApplication.getWineListPrefs().getLong("grapes_next_update", current) > current && SoltatorDbHelper.grapeDao.count() != 0) {
            // Still valid: nothing to fetch before the stored next update time.
        } else {
            try {
                retrofit2.Response response = ApiClient.getInstance().api.getAllGrapes().execute();
                if (response.raw().isSuccessful()) {
                    SoltatorDbHelper.beginTransaction();
                    try {
                        SoltatorDbHelper.grapeDao.deleteAll();
                        // This body is read as an array, unlike the lists returned for volumes and
                        // foods.
                        for (Grape grape : (Grape[]) response.body()) {
                            SoltatorDbHelper.grapeDao.insert(grape);
                        }
                        SoltatorDbHelper.setTransactionSuccessful();
                    } finally {
                        SoltatorDbHelper.endTransaction();
                    }
                    MainApplication.getWineListPrefs().edit().putLong("grapes_next_update", System.currentTimeMillis() + 432000000L).apply();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e);
            }
        }
    }
}
