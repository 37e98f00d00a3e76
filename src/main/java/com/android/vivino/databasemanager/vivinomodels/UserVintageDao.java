/*
 * Maps UserVintage entities to rows of the USER_VINTAGE SQLite table through greenDAO's
 * AbstractDao, keyed by the auto-incremented LOCAL_ID column rather than the separate ID column.
 * Every path addresses columns by position, so the Properties ordinals, the CREATE TABLE column
 * order, the bind indices (ordinal plus one) and the cursor offsets in readEntity must all stay in
 * step. Writes go through bindValues, reads go through readEntity, and after an insert
 * updateKeyAfterInsert copies the new row id back into the entity. The deep-load methods build one
 * SELECT with eight LEFT JOINs, then walk the joined row's columns in the same order to fill the
 * related objects on the entity. The DaoSession given to the two-argument constructor is the
 * shared state that attachEntity and each deep-load step read.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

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
 * DAO for table "USER_VINTAGE".
*/
public class UserVintageDao extends AbstractDao<UserVintage, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable and the FROM clause of the deep
     * SELECT; a rename has to reach all of them.
     */
    public static final String TABLENAME = "USER_VINTAGE";

    /**
     * Properties of entity UserVintage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key, so readKey, getKey and
         * loadDeep's single-key lookup all work on LOCAL_ID.
         */
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "LOCAL_ID");
        /**
         * Declared UNIQUE in createTable, so two rows cannot share a non-null value, while any
         * number of rows may leave it NULL.
         */
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Label_id = new Property(2, Long.class, "label_id", false, "LABEL_ID");
        public final static Property Vintage_id = new Property(3, Long.class, "vintage_id", false, "VINTAGE_ID");
        public final static Property Image_id = new Property(4, String.class, "image_id", false, "IMAGE_ID");
        public final static Property Price_id = new Property(5, Long.class, "price_id", false, "PRICE_ID");
        public final static Property Scan_location_id = new Property(6, Long.class, "scan_location_id", false, "SCAN_LOCATION_ID");
        /**
         * Stored as INTEGER NOT NULL holding epoch milliseconds: a Date whose getTime() is
         * 1500000000000 is written as that long and read back into an equal Date.
         */
        public final static Property Created_at = new Property(7, java.util.Date.class, "created_at", false, "CREATED_AT");
        /**
         * A primitive int, so it is never null and is bound and read without a null check.
         */
        public final static Property Cellar_count = new Property(8, int.class, "cellar_count", false, "CELLAR_COUNT");
        public final static Property Personal_note = new Property(9, String.class, "personal_note", false, "PERSONAL_NOTE");
        /**
         * Stored as an INTEGER holding 1 for true and 0 for false.
         */
        public final static Property Wishlisted = new Property(10, boolean.class, "wishlisted", false, "WISHLISTED");
        public final static Property Review_id = new Property(11, Long.class, "review_id", false, "REVIEW_ID");
        public final static Property Drinking_window_id = new Property(12, Long.class, "drinking_window_id", false, "DRINKING_WINDOW_ID");
        /**
         * Last ordinal, 13, which makes its bind index 14 and its cursor offset offset + 13.
         */
        public final static Property Local_label_id = new Property(13, Long.class, "local_label_id", false, "LOCAL_LABEL_ID");
    };

    /**
     * Built on first use by _queryVintage_UserVintageList and then reused; only the bound
     * parameter changes between calls.
     */
    private Query<UserVintage> vintage_UserVintageListQuery;
    /**
     * Assigned only by the two-argument constructor, so it stays null when the one-argument
     * constructor is used; attachEntity and every deep-load method read it.
     */
    private DaoSession daoSession;

    public UserVintageDao(DaoConfig config) {
        super(config);
    }
    
    public UserVintageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes into the table statement and each index statement, so calling with
        // true against an existing schema creates nothing and raises no SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here mirrors the Properties ordinals, and the UNIQUE columns reject a
        // second row with the same non-null value.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_VINTAGE\" (" + //
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"ID\" INTEGER UNIQUE ," + // 1: id
                "\"LABEL_ID\" INTEGER," + // 2: label_id
                "\"VINTAGE_ID\" INTEGER," + // 3: vintage_id
                "\"IMAGE_ID\" TEXT," + // 4: image_id
                "\"PRICE_ID\" INTEGER UNIQUE ," + // 5: price_id
                "\"SCAN_LOCATION_ID\" INTEGER," + // 6: scan_location_id
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 7: created_at
                "\"CELLAR_COUNT\" INTEGER NOT NULL ," + // 8: cellar_count
                "\"PERSONAL_NOTE\" TEXT," + // 9: personal_note
                "\"WISHLISTED\" INTEGER NOT NULL ," + // 10: wishlisted
                "\"REVIEW_ID\" INTEGER UNIQUE ," + // 11: review_id
                "\"DRINKING_WINDOW_ID\" INTEGER," + // 12: drinking_window_id
                "\"LOCAL_LABEL_ID\" INTEGER);"); // 13: local_label_id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_VINTAGE_VINTAGE_ID ON \"USER_VINTAGE\"" +
                " (\"VINTAGE_ID\" ASC);");
        // The VINTAGE_ID index above backs the equality filter in _queryVintage_UserVintageList;
        // this one and the two below serve lookups on their single columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_VINTAGE_SCAN_LOCATION_ID ON \"USER_VINTAGE\"" +
                " (\"SCAN_LOCATION_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_VINTAGE_PERSONAL_NOTE ON \"USER_VINTAGE\"" +
                " (\"PERSONAL_NOTE\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_VINTAGE_WISHLISTED ON \"USER_VINTAGE\"" +
                " (\"WISHLISTED\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error; in SQLite the
        // table's indexes are dropped along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_VINTAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserVintage entity) {
        // A reused prepared statement would keep the previous entity's values in any slot skipped
        // below for a null field; clearing first makes those slots bind as NULL.
        stmt.clearBindings();
 
        // A null local_id leaves slot 1 NULL, so on insert SQLite's AUTOINCREMENT picks the key,
        // which updateKeyAfterInsert then stores in the entity.
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long label_id = entity.getLabel_id();
        if (label_id != null) {
            stmt.bindLong(3, label_id);
        }
 
        Long vintage_id = entity.getVintage_id();
        if (vintage_id != null) {
            stmt.bindLong(4, vintage_id);
        }
 
        String image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindString(5, image_id);
        }
 
        Long price_id = entity.getPrice_id();
        if (price_id != null) {
            stmt.bindLong(6, price_id);
        }
 
        Long scan_location_id = entity.getScan_location_id();
        if (scan_location_id != null) {
            stmt.bindLong(7, scan_location_id);
        }
        // Bound with no null check to match the NOT NULL column; a null created_at makes getTime()
        // throw NullPointerException before anything is written.
        stmt.bindLong(8, entity.getCreated_at().getTime());
        stmt.bindLong(9, entity.getCellar_count());
 
        String personal_note = entity.getPersonal_note();
        if (personal_note != null) {
            stmt.bindString(10, personal_note);
        }
        // Converts the boolean to 1 or 0, which readEntity turns back into a boolean by testing
        // for nonzero.
        stmt.bindLong(11, entity.getWishlisted() ? 1L: 0L);
 
        Long review_id = entity.getReview_id();
        if (review_id != null) {
            stmt.bindLong(12, review_id);
        }
 
        Long drinking_window_id = entity.getDrinking_window_id();
        if (drinking_window_id != null) {
            stmt.bindLong(13, drinking_window_id);
        }
 
        Long local_label_id = entity.getLocal_label_id();
        if (local_label_id != null) {
            stmt.bindLong(14, local_label_id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserVintage entity) {
        // Same binding as the DatabaseStatement overload, but on Android's SQLiteStatement; when a
        // column is added or moved, both overloads need the same change.
        stmt.clearBindings();
 
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long label_id = entity.getLabel_id();
        if (label_id != null) {
            stmt.bindLong(3, label_id);
        }
 
        Long vintage_id = entity.getVintage_id();
        if (vintage_id != null) {
            stmt.bindLong(4, vintage_id);
        }
 
        String image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindString(5, image_id);
        }
 
        Long price_id = entity.getPrice_id();
        if (price_id != null) {
            stmt.bindLong(6, price_id);
        }
 
        Long scan_location_id = entity.getScan_location_id();
        if (scan_location_id != null) {
            stmt.bindLong(7, scan_location_id);
        }
        stmt.bindLong(8, entity.getCreated_at().getTime());
        stmt.bindLong(9, entity.getCellar_count());
 
        String personal_note = entity.getPersonal_note();
        if (personal_note != null) {
            stmt.bindString(10, personal_note);
        }
        stmt.bindLong(11, entity.getWishlisted() ? 1L: 0L);
 
        Long review_id = entity.getReview_id();
        if (review_id != null) {
            stmt.bindLong(12, review_id);
        }
 
        Long drinking_window_id = entity.getDrinking_window_id();
        if (drinking_window_id != null) {
            stmt.bindLong(13, drinking_window_id);
        }
 
        Long local_label_id = entity.getLocal_label_id();
        if (local_label_id != null) {
            stmt.bindLong(14, local_label_id);
        }
    }

    /**
     * Runs the base attach first, then hands the entity this DAO's session, so entities loaded
     * through the one-argument constructor receive a null session.
     */
    @Override
    protected final void attachEntity(UserVintage entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this table's columns start within the cursor row, so the key is always
        // the first column of that window; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserVintage readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, so NULL becomes a null reference
        // instead of a number; created_at, cellar_count and wishlisted are read directly because
        // their columns are NOT NULL.
        UserVintage entity = new UserVintage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // local_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // label_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // vintage_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // price_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // scan_location_id
            new java.util.Date(cursor.getLong(offset + 7)), // created_at
            cursor.getInt(offset + 8), // cellar_count
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // personal_note
            cursor.getShort(offset + 10) != 0, // wishlisted
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // review_id
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // drinking_window_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // local_label_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserVintage entity, int offset) {
        // Fills an existing instance instead of allocating one, using the same offsets and null
        // handling as the constructor form above.
        entity.setLocal_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLabel_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setVintage_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setImage_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setScan_location_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCreated_at(new java.util.Date(cursor.getLong(offset + 7)));
        entity.setCellar_count(cursor.getInt(offset + 8));
        entity.setPersonal_note(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWishlisted(cursor.getShort(offset + 10) != 0);
        entity.setReview_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setDrinking_window_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocal_label_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserVintage entity, long rowId) {
        // The row id SQLite assigned becomes local_id, so the first insert into a fresh
        // AUTOINCREMENT table sets local_id to 1 and returns 1 as the key.
        entity.setLocal_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserVintage entity) {
        // Tolerates a null entity by returning null rather than throwing.
        if(entity != null) {
            return entity.getLocal_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserVintage entity) {
        // Unlike getKey this dereferences the entity, so it expects a non-null argument; it
        // reports whether local_id has been set yet.
        return entity.getLocal_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update statements for UserVintage entities.
        return true;
    }
    
    /** Internal query to resolve the "userVintageList" to-many relationship of Vintage. */
    public List<UserVintage> _queryVintage_UserVintageList(Long vintage_id) {
        // The lock covers only the lazy build, so two threads cannot both create and assign the
        // cached Query; the null placeholder in eq creates the parameter slot that setParameter(0,
        // ...) fills later.
        synchronized (this) {
            if (vintage_UserVintageListQuery == null) {
                QueryBuilder<UserVintage> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Vintage_id.eq((Object)null));
                vintage_UserVintageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter here does
        // not race with another thread running the same query.
        Query<UserVintage> query = vintage_UserVintageListQuery.forCurrentThread();
        query.setParameter(0, vintage_id);
        return query.list();
    }

    /**
     * The deep SELECT text, built once by getSelectDeep and reused for every deep load.
     */
    private String selectDeep;

    /**
     * The column order fixes where each related entity's columns begin: this table's columns under
     * alias T, then T0 through T7 in the order listed, which loadCurrentDeep must follow when
     * advancing its offset.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getDrinkingWindowDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWineImageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getReviewDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getPriceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getCorrectionsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T5", daoSession.getVintageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T6", daoSession.getLabelScanDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T7", daoSession.getPlaceDao().getAllColumns());
            builder.append(" FROM USER_VINTAGE T");
            // LEFT JOIN keeps the user vintage row when no related row matches; that relation's
            // columns then come back NULL.
            builder.append(" LEFT JOIN DRINKING_WINDOW T0 ON T.\"DRINKING_WINDOW_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN WINE_IMAGE T1 ON T.\"IMAGE_ID\"=T1.\"LOCATION\"");
            builder.append(" LEFT JOIN REVIEW T2 ON T.\"REVIEW_ID\"=T2.\"LOCAL_ID\"");
            builder.append(" LEFT JOIN PRICE T3 ON T.\"PRICE_ID\"=T3.\"_id\"");
            // This join runs the other way, matching CORRECTIONS rows that point at this row's
            // LOCAL_ID; two matching correction rows yield the user vintage twice, and loadDeep
            // then throws its unique-result exception.
            builder.append(" LEFT JOIN CORRECTIONS T4 ON T.\"LOCAL_ID\"=T4.\"USER_VINTAGE_ID\"");
            builder.append(" LEFT JOIN VINTAGE T5 ON T.\"VINTAGE_ID\"=T5.\"ID\"");
            builder.append(" LEFT JOIN LABEL_SCAN T6 ON T.\"LOCAL_LABEL_ID\"=T6.\"LOCAL_ID\"");
            builder.append(" LEFT JOIN PLACE T7 ON T.\"SCAN_LOCATION_ID\"=T7.\"LOCAL_ID\"");
            // The trailing space lets callers append a clause such as "WHERE ..." directly, as
            // loadDeep and queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserVintage loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the main entity from offset 0; the lock flag is passed through so a single load
        // locks the identity scope itself.
        UserVintage entity = loadCurrent(cursor, 0, lock);
        // USER_VINTAGE has 14 columns, so the drinking-window columns start at offset 14, and each
        // later block starts after the previous DAO's column count is added.
        int offset = getAllColumns().length;

        DrinkingWindow local_drinking_window = loadCurrentOther(daoSession.getDrinkingWindowDao(), cursor, offset);
        entity.setDrinkingWindow(local_drinking_window);
        offset += daoSession.getDrinkingWindowDao().getAllColumns().length;

        WineImage wineImage = loadCurrentOther(daoSession.getWineImageDao(), cursor, offset);
        entity.setWineImage(wineImage);
        offset += daoSession.getWineImageDao().getAllColumns().length;

        Review local_review = loadCurrentOther(daoSession.getReviewDao(), cursor, offset);
        entity.setLocal_review(local_review);
        offset += daoSession.getReviewDao().getAllColumns().length;

        Price local_price = loadCurrentOther(daoSession.getPriceDao(), cursor, offset);
        entity.setLocal_price(local_price);
        offset += daoSession.getPriceDao().getAllColumns().length;

        Corrections local_corrections = loadCurrentOther(daoSession.getCorrectionsDao(), cursor, offset);
        entity.setLocal_corrections(local_corrections);
        offset += daoSession.getCorrectionsDao().getAllColumns().length;

        Vintage local_vintage = loadCurrentOther(daoSession.getVintageDao(), cursor, offset);
        entity.setLocal_vintage(local_vintage);
        offset += daoSession.getVintageDao().getAllColumns().length;

        LabelScan labelScan = loadCurrentOther(daoSession.getLabelScanDao(), cursor, offset);
        entity.setLabelScan(labelScan);
        offset += daoSession.getLabelScanDao().getAllColumns().length;

        // Place is the last block in the SELECT, so the offset is not advanced after it.
        Place place = loadCurrentOther(daoSession.getPlaceDao(), cursor, offset);
        entity.setPlace(place);

        return entity;    
    }

    public UserVintage loadDeep(Long key) {
        // The key is bound as one string argument, so only a single-column primary key is
        // supported; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on the primary-key column under alias T with a placeholder that
        // keyArray fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row raises IllegalStateException carrying the row
            // count, and exactly one row is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single row is loaded outside any batch lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the empty result and the thrown
            // exception.
            cursor.close();
        }
    }
    
    public List<UserVintage> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes both the list and the identity-scope reservation before any row is read.
        int count = cursor.getCount();
        List<UserVintage> list = new ArrayList<UserVintage>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            // Release the identity scope lock even if loading a row fails
            try {
                do {
                    // The scope lock is already held for the whole loop, so each row is loaded
                    // with lock false.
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
     * Closes the cursor even when loading throws, whereas loadAllDeepFromCursor leaves closing to
     * its caller.
     */
    protected List<UserVintage> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserVintage> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the SELECT's trailing space, so it must begin
        // with its own keyword and name this table's columns through alias T, as in
        // queryDeep("WHERE T.\"WISHLISTED\"=?", "1").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
