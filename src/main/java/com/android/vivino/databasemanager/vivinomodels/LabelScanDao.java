/*
 * Maps LabelScan entities to and from the LABEL_SCAN SQLite table through greenDAO's AbstractDao,
 * and adds deep loading that fills in the scan's linked wine image, user vintage and vintage from
 * one joined query. Writes go through the two bindValues overloads, which place each field at bind
 * index ordinal+1 and turn the three status enums into text with their converters. Reads go
 * through readEntity, which walks the same column order starting at a cursor offset. The deep path
 * builds one cached SELECT with three LEFT JOINs in getSelectDeep, and loadCurrentDeep then splits
 * each cursor row by column counts in that same table order. The column order must stay the same
 * in createTable, Properties, bindValues, readEntity and the joined SELECT.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.vivino.databasemanager.converters.MatchMessageConverter;
import com.android.vivino.databasemanager.converters.MatchStatusConverter;
import com.android.vivino.databasemanager.converters.UploadStatusConverter;
import com.android.vivino.databasemanager.othermodels.MatchMessage;
import com.android.vivino.databasemanager.othermodels.MatchStatus;
import com.android.vivino.databasemanager.othermodels.UploadStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "LABEL_SCAN".
*/
public class LabelScanDao extends AbstractDao<LabelScan, Long> {

    public static final String TABLENAME = "LABEL_SCAN";

    /**
     * Properties of entity LabelScan, for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is the column's position: readEntity uses it as the
         * cursor offset, and bindValues uses it plus one as the bind index. Only LOCAL_ID is
         * flagged as the primary key.
         */
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "LOCAL_ID");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Processing_id = new Property(2, String.class, "processing_id", false, "PROCESSING_ID");
        public final static Property Upload_status = new Property(3, String.class, "upload_status", false, "UPLOAD_STATUS");
        public final static Property Match_status = new Property(4, String.class, "match_status", false, "MATCH_STATUS");
        public final static Property Match_message = new Property(5, String.class, "match_message", false, "MATCH_MESSAGE");
        public final static Property User_id = new Property(6, Long.class, "user_id", false, "USER_ID");
        public final static Property Location_id = new Property(7, Long.class, "location_id", false, "LOCATION_ID");
        public final static Property Vintage_id = new Property(8, Long.class, "vintage_id", false, "VINTAGE_ID");
        public final static Property User_vintage_id = new Property(9, Long.class, "user_vintage_id", false, "USER_VINTAGE_ID");
        public final static Property Image_id = new Property(10, String.class, "image_id", false, "IMAGE_ID");
    };

    private final UploadStatusConverter upload_statusConverter = new UploadStatusConverter();
    private final MatchStatusConverter match_statusConverter = new MatchStatusConverter();
    private final MatchMessageConverter match_messageConverter = new MatchMessageConverter();

    /**
     * Set only by the two-argument constructor. The deep-load methods use it to reach the
     * WINE_IMAGE, USER_VINTAGE and VINTAGE DAOs.
     */
    private DaoSession daoSession;

    /**
     * Joined SELECT text, built on the first call to getSelectDeep and reused after that.
     */
    private String selectDeep;

    public LabelScanDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public LabelScanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The prefix is used only when ifNotExists is true, so the call can be repeated on an
        // existing schema without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID and PROCESSING_ID are UNIQUE, so SQLite rejects a second row with the same non-null
        // value but lets several rows leave them NULL. USER_ID is the only NOT NULL column besides
        // the key.
        db.execSQL("CREATE TABLE " + constraint + "\"LABEL_SCAN\" (" +
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"ID\" INTEGER UNIQUE ," + // 1: id
                "\"PROCESSING_ID\" TEXT UNIQUE ," + // 2: processing_id
                "\"UPLOAD_STATUS\" TEXT," + // 3: upload_status
                "\"MATCH_STATUS\" TEXT," + // 4: match_status
                "\"MATCH_MESSAGE\" TEXT," + // 5: match_message
                "\"USER_ID\" INTEGER NOT NULL ," + // 6: user_id
                "\"LOCATION_ID\" INTEGER," + // 7: location_id
                "\"VINTAGE_ID\" INTEGER," + // 8: vintage_id
                "\"USER_VINTAGE_ID\" INTEGER," + // 9: user_vintage_id
                "\"IMAGE_ID\" TEXT);"); // 10: image_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LABEL_SCAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelScan entity) {
        // Clearing first matters because a compiled statement can be reused between entities. Any
        // field left unbound below is then written as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();
 
        Long local_id = entity.getLocal_id();
        // A null local_id leaves bind 1 as NULL, so on insert SQLite's AUTOINCREMENT picks the
        // key, which updateKeyAfterInsert then copies back into the entity.
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String processing_id = entity.getProcessing_id();
        if (processing_id != null) {
            stmt.bindString(3, processing_id);
        }
 
        UploadStatus upload_status = entity.getUpload_status();
        if (upload_status != null) {
            // Enum values are stored as text through the converter's toName, and readEntity
            // reverses this with fromName, so changing either side changes how stored rows are
            // read.
            stmt.bindString(4, UploadStatusConverter.toName(upload_status));
        }
 
        MatchStatus match_status = entity.getMatch_status();
        if (match_status != null) {
            stmt.bindString(5, MatchStatusConverter.toName(match_status));
        }
 
        MatchMessage match_message = entity.getMatch_message();
        if (match_message != null) {
            stmt.bindString(6, MatchMessageConverter.toName(match_message));
        }
        // user_id is bound without a null check, matching the NOT NULL USER_ID column.
        stmt.bindLong(7, entity.getUser_id());
 
        Long location_id = entity.getLocation_id();
        if (location_id != null) {
            stmt.bindLong(8, location_id);
        }
 
        Long vintage_id = entity.getVintage_id();
        if (vintage_id != null) {
            stmt.bindLong(9, vintage_id);
        }
 
        Long user_vintage_id = entity.getUser_vintage_id();
        if (user_vintage_id != null) {
            stmt.bindLong(10, user_vintage_id);
        }
 
        String image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindString(11, image_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelScan entity) {
        stmt.clearBindings();
 
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String processing_id = entity.getProcessing_id();
        if (processing_id != null) {
            stmt.bindString(3, processing_id);
        }
 
        UploadStatus upload_status = entity.getUpload_status();
        if (upload_status != null) {
            stmt.bindString(4, UploadStatusConverter.toName(upload_status));
        }
 
        MatchStatus match_status = entity.getMatch_status();
        if (match_status != null) {
            stmt.bindString(5, MatchStatusConverter.toName(match_status));
        }
 
        MatchMessage match_message = entity.getMatch_message();
        if (match_message != null) {
            stmt.bindString(6, MatchMessageConverter.toName(match_message));
        }
        stmt.bindLong(7, entity.getUser_id());
 
        Long location_id = entity.getLocation_id();
        if (location_id != null) {
            stmt.bindLong(8, location_id);
        }
 
        Long vintage_id = entity.getVintage_id();
        if (vintage_id != null) {
            stmt.bindLong(9, vintage_id);
        }
 
        Long user_vintage_id = entity.getUser_vintage_id();
        if (user_vintage_id != null) {
            stmt.bindLong(10, user_vintage_id);
        }
 
        String image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindString(11, image_id);
        }
    }

    @Override
    protected final void attachEntity(LabelScan entity) {
        super.attachEntity(entity);
        // Hands the entity the session this DAO holds. With the one-argument constructor that
        // session is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // LOCAL_ID is the first column of this entity's block, so the key sits at the offset
        // itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LabelScan readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. The offset is nonzero when this table's columns
        // follow another table's columns in a joined row.
        LabelScan entity = new LabelScan(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // local_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // processing_id
            cursor.isNull(offset + 3) ? null : UploadStatusConverter.fromName(cursor.getString(offset + 3)), // upload_status
            cursor.isNull(offset + 4) ? null : MatchStatusConverter.fromName(cursor.getString(offset + 4)), // match_status
            cursor.isNull(offset + 5) ? null : MatchMessageConverter.fromName(cursor.getString(offset + 5)), // match_message
            cursor.getLong(offset + 6), // user_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // location_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // vintage_id
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // user_vintage_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // image_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LabelScan entity, int offset) {
        // Fills an existing instance in place, using the same positions and null handling as the
        // overload above that builds a new entity.
        entity.setLocal_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setProcessing_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpload_status(cursor.isNull(offset + 3) ? null : UploadStatusConverter.fromName(cursor.getString(offset + 3)));
        entity.setMatch_status(cursor.isNull(offset + 4) ? null : MatchStatusConverter.fromName(cursor.getString(offset + 4)));
        entity.setMatch_message(cursor.isNull(offset + 5) ? null : MatchMessageConverter.fromName(cursor.getString(offset + 5)));
        entity.setUser_id(cursor.getLong(offset + 6));
        entity.setLocation_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setVintage_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUser_vintage_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setImage_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LabelScan entity, long rowId) {
        // rowId is the SQLite rowid of the new row, and because LOCAL_ID is the INTEGER PRIMARY
        // KEY it is the same value. For example, the first insert into a fresh table gives rowId 1
        // and local_id 1.
        entity.setLocal_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LabelScan entity) {
        if(entity != null) {
            return entity.getLocal_id();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(LabelScan entity) {
        // Unlike getKey, this reads the entity without a null check, so callers pass a non-null
        // entity.
        return entity.getLocal_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        // The text depends only on column lists, so it is built once. The trailing space lets
        // callers append a WHERE clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column groups appear in the order LABEL_SCAN, WINE_IMAGE, USER_VINTAGE, VINTAGE, and
            // loadCurrentDeep relies on this order to compute its offsets.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getWineImageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserVintageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getVintageDao().getAllColumns());
            // LEFT JOINs keep scans that have no matching image, user vintage or vintage; the
            // joined columns are then NULL. Images are matched by IMAGE_ID against
            // WINE_IMAGE.LOCATION, user vintages by LOCAL_ID, and vintages by the VINTAGE ID
            // column.
            builder.append(" FROM LABEL_SCAN T");
            builder.append(" LEFT JOIN WINE_IMAGE T0 ON T.\"IMAGE_ID\"=T0.\"LOCATION\"");
            builder.append(" LEFT JOIN USER_VINTAGE T1 ON T.\"USER_VINTAGE_ID\"=T1.\"LOCAL_ID\"");
            builder.append(" LEFT JOIN VINTAGE T2 ON T.\"VINTAGE_ID\"=T2.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected LabelScan loadCurrentDeep(Cursor cursor, boolean lock) {
        // The scan's own columns start at index 0, and the lock flag is passed through to
        // greenDAO's loadCurrent.
        LabelScan entity = loadCurrent(cursor, 0, lock);
        // LABEL_SCAN has 11 columns, so the WineImage columns start at index 11. Each later group
        // starts after the previous group's column count.
        int offset = getAllColumns().length;

        // When the left join found no image the joined key is NULL, loadCurrentOther yields null,
        // and that null is stored as is.
        WineImage wineImage = loadCurrentOther(daoSession.getWineImageDao(), cursor, offset);
        entity.setWineImage(wineImage);
        offset += daoSession.getWineImageDao().getAllColumns().length;

        UserVintage userVintage = loadCurrentOther(daoSession.getUserVintageDao(), cursor, offset);
        entity.setUserVintage(userVintage);
        offset += daoSession.getUserVintageDao().getAllColumns().length;

        Vintage vintage = loadCurrentOther(daoSession.getVintageDao(), cursor, offset);
        entity.setVintage(vintage);

        return entity;    
    }

    public LabelScan loadDeep(Long key) {
        // Deep loading by key needs exactly one primary-key column, because only one value is
        // bound below.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's LOCAL_ID with a ? placeholder, bound to the key as text;
        // for example, key 42 is passed as "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no outer identity-scope lock is held, unlike in the list
            // loader.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the empty and multiple-row cases.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new LabelScan objects. */
    public List<LabelScan> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without touching the identity scope.
        int count = cursor.getCount();
        List<LabelScan> list = new ArrayList<LabelScan>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop, so each row is loaded with lock
                // false. reserveRoom sizes the scope for count entries up front.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if a row fails to load, so the scope is never left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Takes over the cursor and closes it after reading, whether reading succeeds or throws.
     */
    protected List<LabelScan> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<LabelScan> queryDeep(String where, String... selectionArg) {
        // where is appended right after the joined SELECT, so it must bring its own WHERE keyword
        // and refer to this table as T, for example "WHERE T.USER_ID=?". An empty string returns
        // every row.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
