/*
 * Maps Review objects to rows of the REVIEW SQLite table through greenDAO's AbstractDao: it
 * creates and drops the schema, binds entity fields to statement parameters and rebuilds entities
 * from cursor rows. Every column position comes from the Properties ordinals, so createTable, both
 * bindValues methods and both readEntity methods must keep the same column order. Three queries
 * that reach reviews through join tables are built once on first use and reused with a new
 * parameter on each call. Deep loading builds one SELECT that LEFT JOINs vintage, user and
 * activity, then reads each related entity from its own consecutive range of cursor columns using
 * the other DAOs from the shared daoSession.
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
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.Property;

/** 
 * 
 * DAO for table REVIEW.
*/
public class ReviewDao extends AbstractDao<Review, Long> {

    public static final String TABLENAME = "REVIEW";

    /**
     * Cached join queries, each built on its first call while this DAO is locked and reused
     * afterwards with only the parameter replaced.
     */
    private Query<Review> vintage_WineryReviewsQuery;
    private Query<Review> vintage_ReviewListQuery;
    private Query<Review> wine_FollowingReviewsQuery;
    /**
     * Cached SELECT prefix for deep loads, built once by getSelectDeep.
     */
    private String selectDeep;
    
    public ReviewDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    /**
     * Deep loading and attachEntity read daoSession, so they need this constructor; with the
     * single-argument one the field stays null.
     */
    public ReviewDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }        

    /**
     * Properties of entity Review.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the 0-based column ordinal, which fixes the bind index (ordinal
         * plus 1) and the cursor offset (ordinal). For example, Rating has ordinal 2, is bound at
         * index 3 and is read at offset + 2. Only Local_id passes true, which marks it as the
         * primary key.
         */
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "LOCAL_ID");
        public final static Property Id = new  Property(1, Long.class, "id", false, "ID");
        public final static Property Rating = new  Property(2, float.class, "rating", false, "RATING");
        public final static Property Note = new  Property(3, String.class, "note", false, "NOTE");
        public final static Property Language = new  Property(4, String.class, "language", false, "LANGUAGE");
        public final static Property Created_at = new  Property(5, Date.class, "created_at", false, "CREATED_AT");
        public final static Property User_vintage_id = new  Property(6, Long.class, "user_vintage_id", false, "USER_VINTAGE_ID");
        public final static Property UserId = new  Property(7, Long.class, "userId", false, "USER_ID");
        public final static Property VintageId = new  Property(8, Long.class, "vintageId", false, "VINTAGE_ID");
        public final static Property ActivityId = new  Property(9, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    private DaoSession daoSession;

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same optional clause is applied to the table and to both indexes.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCAL_ID is the local autoincrement key. ID and USER_VINTAGE_ID are UNIQUE, so two rows
        // cannot share a non-null value, although SQLite still allows several NULLs.
        db.execSQL("CREATE TABLE " + constraint + "\"REVIEW\" (" + //
                "\"LOCAL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"ID\" INTEGER UNIQUE ," + // 1: id
                "\"RATING\" REAL NOT NULL ," + // 2: rating
                "\"NOTE\" TEXT," + // 3: note
                "\"LANGUAGE\" TEXT," + // 4: language
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 5: created_at
                "\"USER_VINTAGE_ID\" INTEGER UNIQUE ," + // 6: user_vintage_id
                "\"USER_ID\" INTEGER," + // 7: userId
                "\"VINTAGE_ID\" INTEGER," + // 8: vintageId
                "\"ACTIVITY_ID\" INTEGER);"); // 9: activityId
        // Indexes on rating and creation time help queries that filter or sort by them.
        db.execSQL("CREATE INDEX " + constraint + "IDX_REVIEW_RATING ON \"REVIEW\"" +
                " (\"RATING\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_REVIEW_CREATED_AT ON \"REVIEW\"" +
                " (\"CREATED_AT\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REVIEW\"";
        db.execSQL(sql);
    }
        
    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Review entity) {
        // Clearing first matters because a null field skips its bind call; without it a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            // When local_id is null the slot stays NULL, so on insert SQLite assigns the next row
            // id.
            stmt.bindLong(1, local_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        // Rating is a primitive float and is always bound, matching the column's NOT NULL
        // constraint.
        stmt.bindDouble(3, entity.getRating());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }
        // created_at is stored as epoch milliseconds, so it must be non-null here; a null value
        // makes getTime throw a NullPointerException.
        stmt.bindLong(6, entity.getCreated_at().getTime());
 
        Long user_vintage_id = entity.getUser_vintage_id();
        if (user_vintage_id != null) {
            stmt.bindLong(7, user_vintage_id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(8, userId);
        }
 
        Long vintageId = entity.getVintageId();
        if (vintageId != null) {
            stmt.bindLong(9, vintageId);
        }
 
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(10, activityId);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Review entity) {
        // Same mapping for Android's SQLiteStatement; any column change must be made in both
        // bindValues methods.
        stmt.clearBindings();
 
        Long local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindLong(1, local_id);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
        stmt.bindDouble(3, entity.getRating());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(5, language);
        }
        stmt.bindLong(6, entity.getCreated_at().getTime());
 
        Long user_vintage_id = entity.getUser_vintage_id();
        if (user_vintage_id != null) {
            stmt.bindLong(7, user_vintage_id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(8, userId);
        }
 
        Long vintageId = entity.getVintageId();
        if (vintageId != null) {
            stmt.bindLong(9, vintageId);
        }
 
        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(10, activityId);
        }
    }

    @Override
    protected final void attachEntity(Review entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session so it can reach the other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0 because LOCAL_ID is the first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * @inheritdoc
     */
    @Override
    public Review readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work when the Review columns do not start at 0. Rating
        // and created_at are read without null checks because their columns are NOT NULL, and
        // created_at turns stored milliseconds back into a Date.
        Review entity = new Review( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // local_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.getFloat(offset + 2), // rating
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // note
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // language
            new Date(cursor.getLong(offset + 5)), // created_at
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // user_vintage_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // userId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // vintageId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // activityId
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Review entity, int offset) {
        // Overwrites an existing instance in place, using the same offsets as the constructor form
        // above.
        entity.setLocal_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRating(cursor.getFloat(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLanguage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreated_at(new Date(cursor.getLong(offset + 5)));
        entity.setUser_vintage_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setVintageId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setActivityId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Review entity, long rowId) {
        // LOCAL_ID is an INTEGER PRIMARY KEY and so aliases SQLite's rowid, which makes the row id
        // returned by the insert the entity's key.
        entity.setLocal_id(rowId);
        return rowId;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Review entity) {
        if(entity != null) {
            return entity.getLocal_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Review entity) {
        // Unlike getKey, this dereferences the entity directly, so the caller must pass a non-null
        // Review.
        return entity.getLocal_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Loads the reviews joined through WineryReview for the given vintage. */
    public List<Review> _queryVintage_WineryReviews(long vintageId) {
        // The lock covers only the lazy build, so two threads cannot both build the query.
        synchronized (this) {
            if (vintage_WineryReviewsQuery == null) {
                QueryBuilder<Review> queryBuilder = queryBuilder();
                // eq(vintageId) bakes in the first caller's id, which is only a starting value:
                // setParameter(0, ...) below replaces it on every call. A first call with 5 builds
                // the query with 5, and a later call with 9 sets parameter 0 to 9.
                queryBuilder.join(WineryReview.class, WineryReviewDao.Properties.ReviewId)
                    .where(WineryReviewDao.Properties.VintageId.eq(vintageId));
                vintage_WineryReviewsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter does not
        // interfere with other threads using the shared cached query.
        Query<Review> query = vintage_WineryReviewsQuery.forCurrentThread();
        query.setParameter(0, vintageId);
        return query.list();
    }

    /** Loads the reviews joined through VintageReview for the given vintage. */
    public List<Review> _queryVintage_ReviewList(long vintageId) {
        synchronized (this) {
            if (vintage_ReviewListQuery == null) {
                QueryBuilder<Review> queryBuilder = queryBuilder();
                // Same build-once pattern as above, joining through VintageReview on its ReviewId.
                queryBuilder.join(VintageReview.class, VintageReviewDao.Properties.ReviewId)
                    .where(VintageReviewDao.Properties.VintageId.eq(vintageId));
                vintage_ReviewListQuery = queryBuilder.build();
            }
        }
        Query<Review> query = vintage_ReviewListQuery.forCurrentThread();
        query.setParameter(0, vintageId);
        return query.list();
    }

    /** Loads the reviews joined through FollowingReview for the given wine. */
    public List<Review> _queryWine_FollowingReviews(long wineId) {
        synchronized (this) {
            if (wine_FollowingReviewsQuery == null) {
                QueryBuilder<Review> queryBuilder = queryBuilder();
                // Same pattern again, filtering the FollowingReview join by WineId rather than
                // VintageId.
                queryBuilder.join(FollowingReview.class, FollowingReviewDao.Properties.ReviewId)
                    .where(FollowingReviewDao.Properties.WineId.eq(wineId));
                wine_FollowingReviewsQuery = queryBuilder.build();
            }
        }
        Query<Review> query = wine_FollowingReviewsQuery.forCurrentThread();
        query.setParameter(0, wineId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The select list order T, T0, T1, T2 must match the order in which loadCurrentDeep
            // advances its offset.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getVintageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getActivityDao().getAllColumns());
            builder.append(" FROM REVIEW T");
            // LEFT JOIN keeps reviews that have no matching vintage, user or activity; the columns
            // of those entities come back NULL.
            builder.append(" LEFT JOIN VINTAGE T0 ON T.\"VINTAGE_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN USER T1 ON T.\"USER_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN ACTIVITY T2 ON T.\"ACTIVITY_ID\"=T2.\"ID\"");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Review loadCurrentDeep(Cursor cursor, boolean lock) {
        // The Review columns come first in getSelectDeep, so they are read from offset 0.
        Review entity = loadCurrent(cursor, 0, lock);
        // Each related entity starts where the previous one ends. The Review has 10 columns, so
        // Vintage starts at 10; if Vintage has V columns, User starts at 10 + V.
        int offset = getAllColumns().length;

        Vintage review_vintage = loadCurrentOther(daoSession.getVintageDao(), cursor, offset);
        entity.setReview_vintage(review_vintage);
        offset += daoSession.getVintageDao().getAllColumns().length;

        User review_user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        entity.setReview_user(review_user);
        offset += daoSession.getUserDao().getAllColumns().length;

        Activity review_activity = loadCurrentOther(daoSession.getActivityDao(), cursor, offset);
        entity.setReview_activity(review_activity);

        return entity;    
    }

    public Review loadDeep(Long key) {
        // Only a single-column primary key is supported; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality on the LOCAL_ID column with a ? placeholder, which keyArray fills
        // below.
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
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Review objects. */
    public List<Review> loadAllDeepFromCursor(Cursor cursor) {
        // The row count presizes the list and the identity-scope reservation below.
        int count = cursor.getCount();
        List<Review> list = new ArrayList<Review>(count);
        
        // An empty cursor returns an empty list and never touches the identity scope.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch, so loadCurrentDeep is called with lock
            // set to false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            boolean moveToNext;
            do {
                try {
                    list.add(loadCurrentDeep(cursor, false));
                    moveToNext = cursor.moveToNext();
                } catch (Throwable e) {
                    // identityScope.unlock() runs on both the exception path and the normal path, so
                    // the calls made before the loop are always matched.
                    if(identityScope != null) {
                        identityScope.unlock();
                    }
                    throw e;
                }
            } while (moveToNext);
            if (identityScope != null) {
                identityScope.unlock();
            }
        }
        return list;
    }    
    
    /**
     * This method takes ownership of the cursor and closes it even if loading throws.
     */
    protected List<Review> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Review> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the trailing space of the deep select, so it should
        // begin with a clause such as WHERE; selectionArg fills its ? placeholders in order. For
        // example, queryDeep("WHERE T.\"VINTAGE_ID\"=?", "42") returns the reviews of vintage 42
        // with their related entities.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
