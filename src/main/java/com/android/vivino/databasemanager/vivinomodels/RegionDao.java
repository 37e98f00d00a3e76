/*
 * Maps Region objects to rows of the REGION table through greenDAO's AbstractDao, with nine
 * columns written and read by position. Deep loading joins each region to two WINERY rows, its
 * best-rated and its largest winery, and to one WINE_IMAGE row matched on location text, all in
 * one SELECT. getSelectDeep fixes the column order and loadCurrentDeep walks it by offset, so the
 * two must change together. loadDeep and queryDeep close their cursors, and rows read in bulk
 * share one identity-scope lock.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table REGION.
*/
public class RegionDao extends AbstractDao<Region, Long> {

    public static final String TABLENAME = "REGION";

    /**
     * Properties of entity Region.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 8 match the cursor positions read by readKey and readEntity. Id is the
         * only key property, and its column is named "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Seo_name = new Property(2, String.class, "seo_name", false, "SEO_NAME");
        /**
         * The counts are Integer fields stored in INTEGER columns: written with bindLong and read
         * back with getInt.
         */
        public final static Property Sub_regions_count = new Property(3, Integer.class, "sub_regions_count", false, "SUB_REGIONS_COUNT");
        public final static Property Wineries_count = new Property(4, Integer.class, "wineries_count", false, "WINERIES_COUNT");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property Best_rated_winery_id = new Property(6, Long.class, "best_rated_winery_id", false, "BEST_RATED_WINERY_ID");
        public final static Property Largest_winery_id = new Property(7, Long.class, "largest_winery_id", false, "LARGEST_WINERY_ID");
        /**
         * A text value, not a number. The deep select matches it against WINE_IMAGE's LOCATION
         * column.
         */
        public final static Property Background_image_id = new Property(8, String.class, "background_image_id", false, "BACKGROUND_IMAGE_ID");
    }

    /**
     * Null when the one-argument constructor is used. attachEntity, getSelectDeep and
     * loadCurrentDeep read it, so joined loading needs the session constructor.
     */
    private DaoSession daoSession;


    public RegionDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public RegionDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except ID may be NULL, which is why each bind and read below checks for
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"REGION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SEO_NAME\" TEXT," + // 2: seo_name
                "\"SUB_REGIONS_COUNT\" INTEGER," + // 3: sub_regions_count
                "\"WINERIES_COUNT\" INTEGER," + // 4: wineries_count
                "\"COUNTRY\" TEXT," + // 5: country
                "\"BEST_RATED_WINERY_ID\" INTEGER," + // 6: best_rated_winery_id
                "\"LARGEST_WINERY_ID\" INTEGER," + // 7: largest_winery_id
                "\"BACKGROUND_IMAGE_ID\" TEXT);"); // 8: background_image_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REGION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Region entity) {
        // The statement is reused, so bindings are cleared first. Fields left null below then bind
        // as NULL instead of keeping a previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String seo_name = entity.getSeo_name();
        if (seo_name != null) {
            stmt.bindString(3, seo_name);
        }
 
        Integer sub_regions_count = entity.getSub_regions_count();
        if (sub_regions_count != null) {
            // The Integer widens to long for binding, so no range is lost.
            stmt.bindLong(4, sub_regions_count);
        }
 
        Integer wineries_count = entity.getWineries_count();
        if (wineries_count != null) {
            stmt.bindLong(5, wineries_count);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        Long best_rated_winery_id = entity.getBest_rated_winery_id();
        if (best_rated_winery_id != null) {
            stmt.bindLong(7, best_rated_winery_id);
        }
 
        Long largest_winery_id = entity.getLargest_winery_id();
        if (largest_winery_id != null) {
            stmt.bindLong(8, largest_winery_id);
        }
 
        String background_image_id = entity.getBackground_image_id();
        if (background_image_id != null) {
            stmt.bindString(9, background_image_id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Region entity) {
        // Mirrors the DatabaseStatement overload field for field, so a column change must be made
        // in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String seo_name = entity.getSeo_name();
        if (seo_name != null) {
            stmt.bindString(3, seo_name);
        }
 
        Integer sub_regions_count = entity.getSub_regions_count();
        if (sub_regions_count != null) {
            stmt.bindLong(4, sub_regions_count);
        }
 
        Integer wineries_count = entity.getWineries_count();
        if (wineries_count != null) {
            stmt.bindLong(5, wineries_count);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(6, country);
        }
 
        Long best_rated_winery_id = entity.getBest_rated_winery_id();
        if (best_rated_winery_id != null) {
            stmt.bindLong(7, best_rated_winery_id);
        }
 
        Long largest_winery_id = entity.getLargest_winery_id();
        if (largest_winery_id != null) {
            stmt.bindLong(8, largest_winery_id);
        }
 
        String background_image_id = entity.getBackground_image_id();
        if (background_image_id != null) {
            stmt.bindString(9, background_image_id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void attachEntity(Region entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after the base class attaches it to the identity scope.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Region readEntity(Cursor cursor, int offset) {
        // Builds a new Region from nine columns starting at offset. The offset lets the same code
        // read a Region that sits partway through a joined row.
        Region entity = new Region( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // seo_name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sub_regions_count
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // wineries_count
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // country
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // best_rated_winery_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // largest_winery_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // background_image_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Region entity, int offset) {
        // Overwrites every field of an existing Region in place, setting a field to null wherever
        // its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeo_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSub_regions_count(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setWineries_count(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBest_rated_winery_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLargest_winery_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBackground_image_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Region entity, long rowId) {
        // ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid. The insert's row id is the
        // key and is stored back on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Region entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Region entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;
    
    /**
     * Builds the joined SELECT once and caches it. WINERY is joined twice under separate aliases,
     * T0 for the best-rated winery and T1 for the largest, so its columns appear twice. LEFT JOIN
     * keeps regions whose references are NULL or unmatched. The trailing space lets a WHERE clause
     * be appended directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getWineryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWineryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getWineImageDao().getAllColumns());
            builder.append(" FROM REGION T");
            builder.append(" LEFT JOIN WINERY T0 ON T.\"BEST_RATED_WINERY_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN WINERY T1 ON T.\"LARGEST_WINERY_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN WINE_IMAGE T2 ON T.\"BACKGROUND_IMAGE_ID\"=T2.\"LOCATION\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Walks one joined row by offset. With Region's nine columns and W winery columns, the
     * best-rated winery starts at 9, the largest at 9 + W and the image at 9 + 2W; W = 10 puts the
     * image at 29. The winery column count is added twice because WINERY appears twice in
     * getSelectDeep.
     */
    protected Region loadCurrentDeep(Cursor cursor, boolean lock) {
        Region entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Winery bestRatedWinery = loadCurrentOther(daoSession.getWineryDao(), cursor, offset);
        entity.setBestRatedWinery(bestRatedWinery);
        offset += daoSession.getWineryDao().getAllColumns().length;

        Winery largestWinery = loadCurrentOther(daoSession.getWineryDao(), cursor, offset);
        entity.setLargestWinery(largestWinery);
        offset += daoSession.getWineryDao().getAllColumns().length;

        WineImage wineImage = loadCurrentOther(daoSession.getWineImageDao(), cursor, offset);
        entity.setWineImage(wineImage);

        return entity;    
    }

    /**
     * Loads one Region with its two wineries and its image in one query. A null key or no matching
     * row returns null, two or more rows throw IllegalStateException, and the cursor is closed on
     * every path. The key is bound as a string to T."ID"=?.
     */
    public Region loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // If moveToFirst returns false, there is no row. If isLast is then false, at least a
            // second row exists.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Region objects. */
    public List<Region> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized from the cursor count, and an empty cursor returns an empty list
        // without touching identityScope. unlock() runs in finally once lock() and reserveRoom(count) have been
        // called. Rows load with lock false, unlike loadDeep, and the cursor stays open for the
        // caller.
        int count = cursor.getCount();
        List<Region> list = new ArrayList<Region>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Makes sure the cursor is closed even if a row fails to load.
     */
    protected List<Region> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Region> queryDeep(String where, String... selectionArg) {
        // where follows the cached select's trailing space, so it should start with WHERE or be
        // empty and name columns with the aliases T, T0, T1 or T2. selectionArg fills its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
