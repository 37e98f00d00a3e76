/*
 * Maps LatestReview rows, each pairing a wine ID with a review ID under a local autoincrement key,
 * to and from the LATEST_REVIEW table through greenDAO's AbstractDao. bindValues and readEntity
 * share the column order LOCAL_ID, WINE_ID, REVIEW_ID, and both IDs are primitive values that are
 * always bound. Deep loading runs one cached SELECT that left-joins REVIEW and WINE.
 * loadCurrentDeep then splits each row by column counts in that same order to attach the Review
 * and the Wine.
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
 * DAO for table "LATEST_REVIEW".
*/
public class LatestReviewDao extends AbstractDao<LatestReview, Long> {

    public static final String TABLENAME = "LATEST_REVIEW";

    /**
     * Properties of entity LatestReview, for referencing column names.
     */
    public static class Properties {
        /**
         * Only Local_id is nullable and it is the key. WineId and ReviewId use primitive long,
         * matching their NOT NULL columns.
         */
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "LOCAL_ID");
        public final static Property WineId = new Property(1, long.class, "wineId", false, "WINE_ID");
        public final static Property ReviewId = new Property(2, long.class, "reviewId", false, "REVIEW_ID");
    };


    /**
     * Set only by the two-argument constructor. The deep-load methods use it to reach the REVIEW
     * and WINE DAOs.
     */
    private DaoSession daoSession;

    private String selectDeep;

    public LatestReviewDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public LatestReviewDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both IDs are NOT NULL and each gets its own index for lookups by wine or by review. The
        // same IF NOT EXISTS prefix covers the table and both indexes, so rerunning this on an
        // existing schema does not fail.
        db.execSQL("CREATE TABLE " + constraint + "\"LATEST_REVIEW\" (" +
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"WINE_ID\" INTEGER NOT NULL ," + // 1: wineId
                "\"REVIEW_ID\" INTEGER NOT NULL );"); // 2: reviewId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_LATEST_REVIEW_WINE_ID" +
                " ON \"LATEST_REVIEW\"" +
                " (\"WINE_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_LATEST_REVIEW_REVIEW_ID" +
                " ON \"LATEST_REVIEW\"" +
                " (\"REVIEW_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LATEST_REVIEW\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LatestReview entity) {
        stmt.clearBindings();
 
        // A null local_id leaves bind 1 as NULL, so AUTOINCREMENT assigns the key on insert.
        // wineId and reviewId are always bound.
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
        stmt.bindLong(2, entity.getWineId());
        stmt.bindLong(3, entity.getReviewId());
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LatestReview entity) {
        stmt.clearBindings();
 
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
        stmt.bindLong(2, entity.getWineId());
        stmt.bindLong(3, entity.getReviewId());
    }

    @Override
    protected final void attachEntity(LatestReview entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LatestReview readEntity(Cursor cursor, int offset) {
        // The offset is nonzero when these three columns follow other tables' columns in a joined
        // row.
        LatestReview entity = new LatestReview(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // local_id
            cursor.getLong(offset + 1), // wineId
            cursor.getLong(offset + 2) // reviewId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LatestReview entity, int offset) {
        entity.setLocal_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWineId(cursor.getLong(offset + 1));
        entity.setReviewId(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LatestReview entity, long rowId) {
        // Copies the new rowid into local_id, which equals it because LOCAL_ID is the INTEGER
        // PRIMARY KEY.
        entity.setLocal_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LatestReview entity) {
        if(entity != null) {
            return entity.getLocal_id();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(LatestReview entity) {
        // Reads the entity without a null check, unlike getKey, so a non-null entity is expected.
        return entity.getLocal_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        // Built once and cached. The column groups LATEST_REVIEW, REVIEW, WINE must match the
        // offsets in loadCurrentDeep, and the trailing space lets a WHERE clause follow.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getReviewDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWineDao().getAllColumns());
            builder.append(" FROM LATEST_REVIEW T");
            // REVIEW is joined on its LOCAL_ID, but WINE is joined on its ID column. Unmatched
            // joins leave those columns NULL.
            builder.append(" LEFT JOIN REVIEW T0 ON T.\"REVIEW_ID\"=T0.\"LOCAL_ID\"");
            builder.append(" LEFT JOIN WINE T1 ON T.\"WINE_ID\"=T1.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected LatestReview loadCurrentDeep(Cursor cursor, boolean lock) {
        LatestReview entity = loadCurrent(cursor, 0, lock);
        // LATEST_REVIEW has 3 columns, so the Review columns start at index 3. The Wine columns
        // start 3 plus the REVIEW column count further on.
        int offset = getAllColumns().length;

        Review review = loadCurrentOther(daoSession.getReviewDao(), cursor, offset);
         // A missing joined row yields null, and the setter is then skipped, so the entity keeps
         // whatever reference it already holds.
         if(review != null) {
            entity.setReview(review);
        }
        offset += daoSession.getReviewDao().getAllColumns().length;

        Wine wine = loadCurrentOther(daoSession.getWineDao(), cursor, offset);
         if(wine != null) {
            entity.setWine(wine);
        }

        return entity;    
    }

    public LatestReview loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Matches T's LOCAL_ID against one ? bound to the key's text form, for example "7" for key
        // 7.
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
    
    /** Reads all available rows from the given cursor and returns a list of new LatestReview objects. */
    public List<LatestReview> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<LatestReview> list = new ArrayList<LatestReview>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The lock is held across the whole loop, hence lock false for each row. It is
                // released in finally even if a row fails.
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
     * Closes the cursor it is given once reading ends or throws.
     */
    protected List<LatestReview> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<LatestReview> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the joined SELECT, so it supplies its own WHERE keyword
        // and uses T for this table, for example "WHERE T.WINE_ID=?".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
