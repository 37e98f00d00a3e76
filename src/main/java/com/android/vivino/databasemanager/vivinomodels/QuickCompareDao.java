/*
 * Maps QuickCompare objects to rows of the QUICK_COMPARE table through greenDAO's AbstractDao,
 * which calls the bind methods on write and the read methods on load. Each row holds an id key,
 * two optional references and a creation time. Deep loading builds one SELECT that left-joins the
 * referenced USER_VINTAGE and LABEL_SCAN rows. It then reads each cursor row by column offset, so
 * a QuickCompare, its UserVintage and its LabelScan come from a single query. The column order in
 * getSelectDeep and the offsets in loadCurrentDeep must stay in step.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table QUICK_COMPARE.
*/
public class QuickCompareDao extends AbstractDao<QuickCompare, Long> {

    public static final String TABLENAME = "QUICK_COMPARE";

    /**
     * Properties of entity QuickCompare.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal that the read methods use, and the last is the
         * SQL column name. Id is the only primary-key property, and its column is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_vintage_id = new Property(1, Long.class, "user_vintage_id", false, "USER_VINTAGE_ID");
        public final static Property Label_id = new Property(2, Long.class, "label_id", false, "LABEL_ID");
        /**
         * Stored in an INTEGER column as epoch milliseconds: written with Date.getTime() and read
         * back with new Date(long).
         */
        public final static Property CreatedOn = new Property(3, Date.class, "createdOn", false, "CREATED_ON");
    }

    /**
     * Set only by the two-argument constructor and null otherwise. attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, so deep loading needs a DAO built with a session.
     */
    private DaoSession daoSession;


    public QuickCompareDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public QuickCompareDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The UNIQUE constraints allow no two rows to point at the same user vintage or the same
        // label. Rows may still leave either column NULL, because SQLite treats NULLs as distinct.
        // CREATED_ON is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"QUICK_COMPARE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_VINTAGE_ID\" INTEGER UNIQUE ," + // 1: user_vintage_id
                "\"LABEL_ID\" INTEGER UNIQUE ," + // 2: label_id
                "\"CREATED_ON\" INTEGER NOT NULL );"); // 3: createdOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUICK_COMPARE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, QuickCompare entity) {
        // The statement is reused, and a null field skips its bind. Clearing first makes such a
        // slot bind NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_vintage_id = entity.getUser_vintage_id();
        if (user_vintage_id != null) {
            stmt.bindLong(2, user_vintage_id);
        }
 
        Long label_id = entity.getLabel_id();
        if (label_id != null) {
            stmt.bindLong(3, label_id);
        }
        // Dereferenced without a null check, so a QuickCompare needs a creation date before it is
        // bound. This matches the NOT NULL column.
        stmt.bindLong(4, entity.getCreatedOn().getTime());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, QuickCompare entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_vintage_id = entity.getUser_vintage_id();
        if (user_vintage_id != null) {
            stmt.bindLong(2, user_vintage_id);
        }
 
        Long label_id = entity.getLabel_id();
        if (label_id != null) {
            stmt.bindLong(3, label_id);
        }
        stmt.bindLong(4, entity.getCreatedOn().getTime());
    }

    /** @inheritdoc */
    @Override
    protected final void attachEntity(QuickCompare entity) {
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
    public QuickCompare readEntity(Cursor cursor, int offset) {
        QuickCompare entity = new QuickCompare( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_vintage_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // label_id
            new Date(cursor.getLong(offset + 3)) // createdOn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuickCompare entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_vintage_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLabel_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCreatedOn(new Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(QuickCompare entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid. The row id returned by the
        // insert is therefore the key, and it is written back onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuickCompare entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QuickCompare entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;
    
    /**
     * Builds the joined SELECT once and caches it in selectDeep. Columns come in the order
     * QuickCompare (T), UserVintage (T0), LabelScan (T1). LEFT JOIN keeps a row whose reference is
     * NULL or unmatched; the joined columns then read as NULL. The trailing space lets a WHERE
     * clause be appended directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserVintageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getLabelScanDao().getAllColumns());
            builder.append(" FROM QUICK_COMPARE T");
            builder.append(" LEFT JOIN USER_VINTAGE T0 ON T.\"USER_VINTAGE_ID\"=T0.\"LOCAL_ID\"");
            builder.append(" LEFT JOIN LABEL_SCAN T1 ON T.\"LABEL_ID\"=T1.\"LOCAL_ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row by moving an offset past each table's columns. QuickCompare has four
     * columns, so the UserVintage columns start at 4 and the LabelScan columns start at 4 plus the
     * UserVintageDao column count.
     */
    protected QuickCompare loadCurrentDeep(Cursor cursor, boolean lock) {
        QuickCompare entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        UserVintage userVintage = loadCurrentOther(daoSession.getUserVintageDao(), cursor, offset);
        entity.setUserVintage(userVintage);
        offset += daoSession.getUserVintageDao().getAllColumns().length;

        LabelScan labelScan = loadCurrentOther(daoSession.getLabelScanDao(), cursor, offset);
        entity.setLabelScan(labelScan);

        return entity;    
    }

    /**
     * Loads one QuickCompare with both related objects in a single query. A null key returns null
     * without querying and no match returns null. More than one match throws
     * IllegalStateException, and the cursor is closed on every path.
     */
    public QuickCompare loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? so the key goes in as a bound argument rather than being spliced into
        // the SQL.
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
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new QuickCompare objects. */
    public List<QuickCompare> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor gives an empty list without touching identityScope. Once lock() and
        // reserveRoom(count) have run, unlock() runs in finally even if loading a row throws. The cursor is left
        // open; loadDeepAllAndCloseCursor closes it.
        int count = cursor.getCount();
        List<QuickCompare> list = new ArrayList<QuickCompare>(count);
        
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
     * Closes the cursor even when loading throws.
     */
    protected List<QuickCompare> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<QuickCompare> queryDeep(String where, String... selectionArg) {
        // where follows the select's trailing space directly, so it should start with WHERE or be
        // empty, and it must name columns by the aliases T, T0 and T1.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
