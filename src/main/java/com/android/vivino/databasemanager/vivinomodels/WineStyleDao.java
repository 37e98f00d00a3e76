/*
 * Maps WineStyle entities to and from rows of the WINE_STYLE table for greenDAO. It creates and
 * drops the table, binds an entity's fourteen fields to statement slots 1 to 14, and rebuilds
 * entities from cursor columns that start at a given offset. The wine type passes through
 * WineTypeConverter in both directions. Deep loads LEFT JOIN the REGION table, so each WineStyle
 * comes back with its local region set. A cached query lists the styles linked through
 * WineStyleRelated. The DaoSession given at construction is handed to each attached entity, and
 * the deep methods read the region DAO from it.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.vivino.databasemanager.converters.WineTypeConverter;
import com.android.vivino.databasemanager.othermodels.WineType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Entities are keyed by the Long ID column, which is the table's primary key.
 */
public class WineStyleDao extends AbstractDao<WineStyle, Long> {
    public static final String TABLENAME = "WINE_STYLE";
    /**
     * Cached SQL prefix for deep loads, built by getSelectDeep on first use and kept for the life
     * of the DAO.
     */
    private String selectDeep;
    /**
     * Built once under the DAO's lock and then reused, with each thread getting its own copy
     * through forCurrentThread.
     */
    private Query<WineStyle> wineStyle_WineStyleListQuery;
    // Maps WineType to the integer stored in WINE_TYPE_ID and back
    private final WineTypeConverter wine_type_idConverter = new WineTypeConverter();
    /**
     * Stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Each ordinal equals the cursor offset used in readEntity and is one less than the bind slot
     * in bindValues. For example, Wine_type_id has ordinal 12, is read at i + 12 and is bound to
     * slot 13, so these three places must change together.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "ID");
        public static final Property Seo_name = new Property(1, String.class, "seo_name", false, "SEO_NAME");
        public static final Property Regional_name = new Property(2, String.class, "regional_name", false, "REGIONAL_NAME");
        public static final Property Varietal_name = new Property(3, String.class, "varietal_name", false, "VARIETAL_NAME");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property Blurb = new Property(5, String.class, "blurb", false, "BLURB");
        public static final Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public static final Property Body = new Property(7, Integer.class, "body", false, "BODY");
        public static final Property Body_description = new Property(8, String.class, "body_description", false, "BODY_DESCRIPTION");
        public static final Property Acidity = new Property(9, Integer.class, "acidity", false, "ACIDITY");
        public static final Property Acidity_description = new Property(10, String.class, "acidity_description", false, "ACIDITY_DESCRIPTION");
        public static final Property Country = new Property(11, String.class, "country", false, "COUNTRY");
        public static final Property Wine_type_id = new Property(12, Integer.class, "wine_type_id", false, "WINE_TYPE_ID");
        public static final Property Region_id = new Property(13, Long.class, "region_id", false, "REGION_ID");
    }

    /**
     * Leaves daoSession null, so attached entities get a null session and getSelectDeep cannot
     * reach the region DAO.
     */
    public WineStyleDao(DaoConfig config) {
        super(config);
    }

    public WineStyleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so a repeat call does not fail on an existing table. Because
     * ID is declared INTEGER PRIMARY KEY, it aliases SQLite's rowid, and an insert without an ID
     * gets the rowid that updateKeyAfterInsert copies back.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"WINE_STYLE\" (\"ID\" INTEGER PRIMARY KEY ,\"SEO_NAME\" TEXT,\"REGIONAL_NAME\" TEXT,\"VARIETAL_NAME\" TEXT,\"NAME\" TEXT,\"BLURB\" TEXT,\"DESCRIPTION\" TEXT,\"BODY\" INTEGER,\"BODY_DESCRIPTION\" TEXT,\"ACIDITY\" INTEGER,\"ACIDITY_DESCRIPTION\" TEXT,\"COUNTRY\" TEXT,\"WINE_TYPE_ID\" INTEGER,\"REGION_ID\" INTEGER);");
    }

    /**
     * ifExists adds IF EXISTS, so dropping a table that is absent does not raise an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WINE_STYLE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement statement, WineStyle wineStyle) {
        // Bindings are cleared first because the statement is reused. Null fields are skipped
        // below, so their slots bind as NULL instead of keeping the previous entity's values.
        statement.clearBindings();
        Long id = wineStyle.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String seo_name = wineStyle.getSeo_name();
        if (seo_name != null) {
            statement.bindString(2, seo_name);
        }
        String regional_name = wineStyle.getRegional_name();
        if (regional_name != null) {
            statement.bindString(3, regional_name);
        }
        String varietal_name = wineStyle.getVarietal_name();
        if (varietal_name != null) {
            statement.bindString(4, varietal_name);
        }
        String name = wineStyle.getName();
        if (name != null) {
            statement.bindString(5, name);
        }
        String blurb = wineStyle.getBlurb();
        if (blurb != null) {
            statement.bindString(6, blurb);
        }
        String description = wineStyle.getDescription();
        if (description != null) {
            statement.bindString(7, description);
        }
        Integer body = wineStyle.getBody();
        if (body != null) {
            // The Integer widens to long for bindLong and is read back with getInt in readEntity.
            statement.bindLong(8, body.intValue());
        }
        String body_description = wineStyle.getBody_description();
        if (body_description != null) {
            statement.bindString(9, body_description);
        }
        Integer acidity = wineStyle.getAcidity();
        if (acidity != null) {
            statement.bindLong(10, acidity.intValue());
        }
        String acidity_description = wineStyle.getAcidity_description();
        if (acidity_description != null) {
            statement.bindString(11, acidity_description);
        }
        String country = wineStyle.getCountry();
        if (country != null) {
            statement.bindString(12, country);
        }
        WineType wine_type_id = wineStyle.getWine_type_id();
        if (wine_type_id != null) {
            // Wine type is stored as the converter's integer. readEntity must decode it with the
            // matching fromInteger.
            statement.bindLong(13, WineTypeConverter.toInteger(wine_type_id).intValue());
        }
        Long region_id = wineStyle.getRegion_id();
        if (region_id != null) {
            statement.bindLong(14, region_id.longValue());
        }
    }

    /**
     * Same binding for the platform SQLiteStatement. Its slot numbers must stay in step with the
     * DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement statement, WineStyle wineStyle) {
        statement.clearBindings();
        Long id = wineStyle.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String seo_name = wineStyle.getSeo_name();
        if (seo_name != null) {
            statement.bindString(2, seo_name);
        }
        String regional_name = wineStyle.getRegional_name();
        if (regional_name != null) {
            statement.bindString(3, regional_name);
        }
        String varietal_name = wineStyle.getVarietal_name();
        if (varietal_name != null) {
            statement.bindString(4, varietal_name);
        }
        String name = wineStyle.getName();
        if (name != null) {
            statement.bindString(5, name);
        }
        String blurb = wineStyle.getBlurb();
        if (blurb != null) {
            statement.bindString(6, blurb);
        }
        String description = wineStyle.getDescription();
        if (description != null) {
            statement.bindString(7, description);
        }
        Integer body = wineStyle.getBody();
        if (body != null) {
            statement.bindLong(8, body.intValue());
        }
        String body_description = wineStyle.getBody_description();
        if (body_description != null) {
            statement.bindString(9, body_description);
        }
        Integer acidity = wineStyle.getAcidity();
        if (acidity != null) {
            statement.bindLong(10, acidity.intValue());
        }
        String acidity_description = wineStyle.getAcidity_description();
        if (acidity_description != null) {
            statement.bindString(11, acidity_description);
        }
        String country = wineStyle.getCountry();
        if (country != null) {
            statement.bindString(12, country);
        }
        WineType wine_type_id = wineStyle.getWine_type_id();
        if (wine_type_id != null) {
            // Same integer encoding as the DatabaseStatement version, decoded by
            // WineTypeConverter.fromInteger in both readEntity methods.
            statement.bindLong(13, WineTypeConverter.toInteger(wine_type_id).intValue());
        }
        Long region_id = wineStyle.getRegion_id();
        if (region_id != null) {
            statement.bindLong(14, region_id.longValue());
        }
    }

    @Override
    protected final void attachEntity(WineStyle wineStyle) {
        super.attachEntity(wineStyle);
        // Gives the entity this DAO's session, which is null when the one-argument constructor was
        // used.
        wineStyle.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int i) {
        // The key is the first column at offset i. A NULL ID yields a null key.
        return cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0));
    }

    @Override
    public WineStyle readEntity(Cursor cursor, int i) {
        // Offset i lets the same reader parse columns that begin mid-row, as loadCurrentDeep does
        // for joined rows. Each column is checked with isNull first, so a NULL BODY becomes null
        // rather than the 0 that getInt would return.
        return new WineStyle(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)),
                cursor.isNull(i + 1) ? null : cursor.getString(i + 1),
                cursor.isNull(i + 2) ? null : cursor.getString(i + 2),
                cursor.isNull(i + 3) ? null : cursor.getString(i + 3),
                cursor.isNull(i + 4) ? null : cursor.getString(i + 4),
                cursor.isNull(i + 5) ? null : cursor.getString(i + 5),
                cursor.isNull(i + 6) ? null : cursor.getString(i + 6),
                cursor.isNull(i + 7) ? null : Integer.valueOf(cursor.getInt(i + 7)),
                cursor.isNull(i + 8) ? null : cursor.getString(i + 8),
                cursor.isNull(i + 9) ? null : Integer.valueOf(cursor.getInt(i + 9)),
                cursor.isNull(i + 10) ? null : cursor.getString(i + 10),
                cursor.isNull(i + 11) ? null : cursor.getString(i + 11),
                cursor.isNull(i + 12) ? null : WineTypeConverter.fromInteger(Integer.valueOf(cursor.getInt(i + 12))),
                cursor.isNull(i + 13) ? null : Long.valueOf(cursor.getLong(i + 13)));
    }

    @Override
    public void readEntity(Cursor cursor, WineStyle wineStyle, int i) {
        Long regionId = null;
        int i2 = i + 0;
        wineStyle.setId(cursor.isNull(i2) ? null : Long.valueOf(cursor.getLong(i2)));
        i2 = i + 1;
        wineStyle.setSeo_name(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 2;
        wineStyle.setRegional_name(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 3;
        wineStyle.setVarietal_name(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 4;
        wineStyle.setName(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 5;
        wineStyle.setBlurb(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 6;
        wineStyle.setDescription(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 7;
        wineStyle.setBody(cursor.isNull(i2) ? null : Integer.valueOf(cursor.getInt(i2)));
        i2 = i + 8;
        wineStyle.setBody_description(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 9;
        wineStyle.setAcidity(cursor.isNull(i2) ? null : Integer.valueOf(cursor.getInt(i2)));
        i2 = i + 10;
        wineStyle.setAcidity_description(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 11;
        wineStyle.setCountry(cursor.isNull(i2) ? null : cursor.getString(i2));
        i2 = i + 12;
        wineStyle.setWine_type_id(cursor.isNull(i2) ? null : WineTypeConverter.fromInteger(Integer.valueOf(cursor.getInt(i2))));
        i2 = i + 13;
        // regionId is never assigned, so a NULL REGION_ID sets the field to null.
        wineStyle.setRegion_id(!cursor.isNull(i2) ? Long.valueOf(cursor.getLong(i2)) : regionId);
    }

    @Override
    protected final Long updateKeyAfterInsert(WineStyle wineStyle, long rowId) {
        // The rowId returned by the insert becomes the ID, because ID aliases the rowid.
        wineStyle.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(WineStyle wineStyle) {
        // A null entity gives a null key instead of throwing. hasKey below dereferences its
        // argument, so it needs a non-null entity.
        return wineStyle != null ? wineStyle.getId() : null;
    }

    @Override
    public boolean hasKey(WineStyle wineStyle) {
        return wineStyle.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on WINE_STYLE rows.
        return true;
    }

    /**
     * Returns the styles whose ID appears as Related_id in WineStyleRelated rows whose Style_id
     * equals styleId. The query is built with the first styleId seen, so parameter 0 is reset on
     * every call.
     */
    public List<WineStyle> _queryWineStyle_WineStyleList(Long styleId) {
        // Only the lazy build is synchronized. Running the query works on a per-thread copy and
        // needs no lock.
        synchronized (this) {
            if (this.wineStyle_WineStyleListQuery == null) {
                QueryBuilder<WineStyle> queryBuilder = queryBuilder();
                // The join matches this DAO's primary key ID against WineStyleRelated.Related_id,
                // and the where clause becomes parameter 0.
                queryBuilder.join(WineStyleRelated.class, WineStyleRelatedDao.Properties.Related_id).where(WineStyleRelatedDao.Properties.Style_id.eq(styleId));
                this.wineStyle_WineStyleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by this thread, so setParameter does not change the
        // query another thread is running.
        Query<WineStyle> query = this.wineStyle_WineStyleListQuery.forCurrentThread();
        query.setParameter(0, styleId);
        return query.list();
    }

    // Selects the wine style columns followed by the columns of its local region
    protected String getSelectDeep() {
        // There is no lock here, so two threads may each build the string; both produce the same
        // text.
        if (this.selectDeep == null) {
            StringBuilder stringBuilder = new StringBuilder("SELECT ");
            // Wine style columns use alias T and region columns use alias T0, which matches the
            // JOIN clause below.
            SqlUtils.appendColumns(stringBuilder, "T", getAllColumns());
            stringBuilder.append(',');
            SqlUtils.appendColumns(stringBuilder, "T0", this.daoSession.getRegionDao().getAllColumns());
            stringBuilder.append(" FROM WINE_STYLE T");
            // The LEFT JOIN keeps styles without a matching region; their T0 columns come back
            // NULL.
            stringBuilder.append(" LEFT JOIN REGION T0 ON T.\"REGION_ID\"=T0.\"ID\"");
            // The trailing space lets callers append a WHERE clause directly.
            stringBuilder.append(' ');
            this.selectDeep = stringBuilder.toString();
        }
        return this.selectDeep;
    }

    /**
     * Expects a cursor from a getSelectDeep query. lock is passed on to loadCurrent for the wine
     * style part.
     */
    protected WineStyle loadCurrentDeep(Cursor cursor, boolean lock) {
        WineStyle loadCurrent = loadCurrent(cursor, 0, lock);
        // The region columns start right after the wine style columns
        int length = getAllColumns().length;
        // With fourteen wine style columns, the region is read from cursor index 14 onward through
        // the region DAO's own reader.
        Region region = loadCurrentOther(this.daoSession.getRegionDao(), cursor, length);
        loadCurrent.setLocal_region(region);
        return loadCurrent;
    }

    public WineStyle loadDeep(Long key) {
        WineStyle wineStyle = null;
        // Throws unless the entity has exactly one primary key column, here ID.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key != null) {
            StringBuilder stringBuilder = new StringBuilder(getSelectDeep());
            stringBuilder.append("WHERE ");
            // Appends an equality test on T's ID with a ? placeholder, filled by key.toString().
            SqlUtils.appendColumnsEqValue(stringBuilder, "T", getPkColumns());
            Cursor cursor = this.db.rawQuery(stringBuilder.toString(), new String[]{key.toString()});
            try {
                // No row gives null. Exactly one row loads with lock true. More than one row
                // throws with the row count.
                if (cursor.moveToFirst()) {
                    if (cursor.isLast()) {
                        wineStyle = loadCurrentDeep(cursor, true);
                    } else {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                }
            } finally {
                // The cursor is closed on every path, including the exception above.
                cursor.close();
            }
        }
        return wineStyle;
    }

    /**
     * Does not close the cursor; the caller owns it. An empty cursor yields an empty list, and the
     * list's capacity is preset to the row count.
     */
    public List<WineStyle> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<WineStyle> arrayList = new ArrayList<>(count);
        if (count != 0) {
            if (cursor.moveToFirst()) {
                // identityScope is null when the DAO was configured without an identity scope, and
                // then no locking is done.
                if (this.identityScope != null) {
                    // This call is paired with identityScope.unlock() on both the normal path and the
                    // exception path. reserveRoom sizes the scope for count entities.
                    this.identityScope.lock();
                    this.identityScope.reserveRoom(count);
                }
                boolean moveToNext;
                do {
                    try {
                        // lock is false because the scope is already locked once for the whole
                        // batch.
                        arrayList.add(loadCurrentDeep(cursor, false));
                        moveToNext = cursor.moveToNext();
                    } catch (Throwable th) {
                        // Runs before the rethrow so the pairing with identityScope.lock() still
                        // holds when a row fails to load.
                        if (this.identityScope != null) {
                            this.identityScope.unlock();
                        }
                        throw th;
                    }
                } while (moveToNext);
                if (this.identityScope != null) {
                    this.identityScope.unlock();
                }
            }
        }
        return arrayList;
    }

    /**
     * Closes the cursor whether loading succeeds or throws.
     */
    protected List<WineStyle> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            List<WineStyle> loadAllDeepFromCursor = loadAllDeepFromCursor(cursor);
            return loadAllDeepFromCursor;
        } finally {
            cursor.close();
        }
    }

    /**
     * where is appended right after the trailing space of the deep select, so it should start with
     * a clause such as WHERE. Each ? in it is filled from selectionArg in order. For example,
     * queryDeep("WHERE T.\"COUNTRY\"=?", "fr") returns the French styles, each with its region
     * attached.
     */
    public List<WineStyle> queryDeep(String where, String... selectionArg) {
        return loadDeepAllAndCloseCursor(this.db.rawQuery(getSelectDeep() + where, selectionArg));
    }
}
