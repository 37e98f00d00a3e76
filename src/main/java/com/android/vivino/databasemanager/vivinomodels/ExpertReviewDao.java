/*
 * Maps `ExpertReview` objects to rows of the `EXPERT_REVIEW` table, which has four columns.
 * `createTable` and `dropTable` manage the table and its indexes, and the bind and read methods
 * convert fields by column position 0 to 3, which matches the `Properties` ordinals. A cached
 * query lists the reviews for one vintage id. The deep-load methods join `EXPERT_REVIEWER` so that
 * one query also fills each review's reviewer. Both that join and `attachEntity` rely on the
 * `daoSession` that only the two-argument constructor sets.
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
 * DAO for table EXPERT_REVIEW.
 */
public class ExpertReviewDao extends AbstractDao<ExpertReview, Long> {

    /**
     * The same table name is also written literally in the SQL strings below, so a rename has to
     * change all of them.
     */
    public static final String TABLENAME = "EXPERT_REVIEW";

    /**
     * Properties of entity ExpertReview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's ordinal is its column index in `CREATE TABLE` and its cursor offset.
         * `Id` is a nullable `Long` primary key, while `VintageId` and `ExpertId` use primitive
         * `long` and map to `NOT NULL` columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Points = new Property(1, Integer.class, "points", false, "POINTS");
        public final static Property VintageId = new Property(2, long.class, "vintageId", false, "VINTAGE_ID");
        public final static Property ExpertId = new Property(3, long.class, "expertId", false, "EXPERT_ID");
    };

    /**
     * Stays null under the one-argument constructor. Deep loading and `attachEntity` need the
     * session constructor.
     */
    private DaoSession daoSession;

    /**
     * The join `SELECT` text is built once by `getSelectDeep` and reused after that.
     */
    private String selectDeep;

    public ExpertReviewDao(DaoConfig config) {
        super(config);
    }
    
    public ExpertReviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same constraint string is reused for the index statements, so `ifNotExists` covers
        // them too.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EXPERT_REVIEW\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"POINTS\" INTEGER," + // 1: points
                "\"VINTAGE_ID\" INTEGER NOT NULL ," + // 2: vintageId
                "\"EXPERT_ID\" INTEGER NOT NULL );"); // 3: expertId
        // The `VINTAGE_ID` index serves the per-vintage lookup in
        // `_queryVintage_ExpertReviewList`.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXPERT_REVIEW_POINTS ON \"EXPERT_REVIEW\"" +
                " (\"POINTS\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXPERT_REVIEW_VINTAGE_ID ON \"EXPERT_REVIEW\"" +
                " (\"VINTAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXPERT_REVIEW\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ExpertReview entity) {
        // The statement is reused between rows, so old values are cleared first. A null id or null
        // points value is then left unbound, which SQLite treats as NULL. A NULL id lets SQLite
        // assign the `INTEGER PRIMARY KEY`. Bind indexes start at 1 and follow the column order: 1
        // id, 2 points, 3 vintage, 4 expert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(2, points);
        }
        // The two foreign ids are primitives, so they are always bound and satisfy `NOT NULL`.
        stmt.bindLong(3, entity.getVintageId());
        stmt.bindLong(4, entity.getExpertId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExpertReview entity) {
        // Same binding for the platform statement type. Both overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer points = entity.getPoints();
        if (points != null) {
            stmt.bindLong(2, points);
        }
        stmt.bindLong(3, entity.getVintageId());
        stmt.bindLong(4, entity.getExpertId());
    }

    @Override
    protected final void attachEntity(ExpertReview entity) {
        // The superclass handles the identity scope first, and then the entity is given this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // `offset` lets this read work on joined rows where this entity's columns do not start at
        // 0. The `isNull` check keeps a NULL key from being read as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExpertReview readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. For example, with offset 0, column 1
        // holding NULL gives null points rather than 0.
        ExpertReview entity = new ExpertReview(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // points
            cursor.getLong(offset + 2), // vintageId
            cursor.getLong(offset + 3) // expertId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExpertReview entity, int offset) {
        // Refreshes an existing object in place, using the same offsets and null rules as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoints(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setVintageId(cursor.getLong(offset + 2));
        entity.setExpertId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ExpertReview entity, long rowId) {
        // The id column is an `INTEGER PRIMARY KEY`, so the SQLite row id is the new key and is
        // written back onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExpertReview entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(ExpertReview entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */    
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built lazily on first use and shared by all threads. Each thread then works on its own copy.
     */
    private Query<ExpertReview> vintage_ExpertReviewListQuery;

    
    /** Internal query to resolve the expert review list of a Vintage. */
    public List<ExpertReview> _queryVintage_ExpertReviewList(long vintageId) {
        // The lock makes sure only one thread builds the query. `eq(null)` only reserves parameter
        // 0, which is filled per call.
        synchronized (this) {
            if (vintage_ExpertReviewListQuery == null) {
                QueryBuilder<ExpertReview> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VintageId.eq(null));
                vintage_ExpertReviewListQuery = queryBuilder.build();
            }
        }
        // `forCurrentThread` returns this thread's own instance, so `setParameter` cannot race
        // with another thread's call.
        Query<ExpertReview> query = vintage_ExpertReviewListQuery.forCurrentThread();
        query.setParameter(0, vintageId);
        return query.list();
    }
     
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The columns of `T` come first and those of `T0` follow. The trailing space lets
            // callers append a `WHERE` clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getExpertReviewerDao().getAllColumns());
            builder.append(" FROM EXPERT_REVIEW T");
            // A `LEFT JOIN` keeps reviews whose `EXPERT_ID` matches no reviewer row. The `T0`
            // columns are then NULL.
            builder.append(" LEFT JOIN EXPERT_REVIEWER T0 ON T.\"EXPERT_ID\"=T0.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ExpertReview loadCurrentDeep(Cursor cursor, boolean lock) {
        // The review's four columns sit at positions 0 to 3, so `offset` becomes 4, where the
        // reviewer's columns begin.
        ExpertReview entity = loadCurrent(cursor, 0, lock);

        int offset = getAllColumns().length;

        // Returns null when the join matched no reviewer, so the setter is skipped in that case.
        ExpertReviewer expertExpertReviewer = loadCurrentOther(daoSession.getExpertReviewerDao(), cursor, offset);
        if (expertExpertReviewer != null) {
            entity.setExpertReviewer(expertExpertReviewer);
        }
         
        return entity;    
    }
    
    public ExpertReview loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, which the single `?` built
        // below relies on.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound string argument rather than pasted into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null, and more than one row throws, so only a single match is
            // returned.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // `true` locks the identity scope for this single row. The list loader below locks
            // once itself and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ExpertReview objects. */
    public List<ExpertReview> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count. An empty cursor returns an empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<ExpertReview> list = new ArrayList<ExpertReview>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop and room is reserved for `count`
                // entries, so each row does not lock again.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in `finally` keeps a failing row from leaving the identity scope
                // locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ExpertReview> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed even when loading throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ExpertReview> queryDeep(String where, String... selectionArg) {
        // `where` is appended straight after the join `SELECT`, so it must start with `WHERE` and
        // use the `T` and `T0` aliases. For example, `queryDeep("WHERE T.\"VINTAGE_ID\"=?",
        // "42")`.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
