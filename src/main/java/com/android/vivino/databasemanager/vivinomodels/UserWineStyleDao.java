/*
 * Maps UserWineStyle entities to the USER_WINE_STYLE table through greenDAO's AbstractDao: it
 * creates and drops the table and its indexes, binds entity fields to statement parameters 1 to 8
 * for writes, and reads cursor columns at an offset back into entities. Deep loading builds one
 * cached SELECT that left-joins wine style, style level, two rankings and the user, then reads
 * each joined row block by block so that each related DAO parses only its own columns. The deep
 * readers reach the other DAOs through the DaoSession given to the two-argument constructor.
 * Column positions 0 to 7 in createTable, bindValues, readEntity and Properties must stay in step.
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

public class UserWineStyleDao extends AbstractDao<UserWineStyle, Long> {

    public static final String TABLENAME = "USER_WINE_STYLE";

    /**
     * Set only by the two-argument constructor; getSelectDeep and loadCurrentDeep dereference it,
     * so deep loading needs that constructor.
     */
    private DaoSession daoSession;


    /**
     * Built on first use and reused for the life of this DAO; it ends with a space so that a WHERE
     * clause can be appended directly.
     */
    private String selectDeep;

    public UserWineStyleDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public UserWineStyleDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on every index, so a repeated call with
        // ifNotExists true skips objects that already exist instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WINE_STYLE\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STYLE_ID\" INTEGER NOT NULL ," + // 1: style_id
                "\"LEVEL_ID\" INTEGER," + // 2: level_id
                "\"USER_ID\" INTEGER NOT NULL ," + // 3: user_id
                "\"RATINGS_COUNT\" INTEGER NOT NULL ," + // 4: ratings_count
                "\"RATINGS_AVERAGE\" REAL NOT NULL ," + // 5: ratings_average
                "\"RANKING_COUNTRY_ID\" INTEGER," + // 6: ranking_country_id
                "\"RANKING_FRIENDS_ID\" INTEGER);"); // 7: ranking_friends_id
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_WINE_STYLE_STYLE_ID ON \"USER_WINE_STYLE\"" +
                " (\"STYLE_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_WINE_STYLE_USER_ID ON \"USER_WINE_STYLE\"" +
                " (\"USER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_WINE_STYLE_RATINGS_COUNT ON \"USER_WINE_STYLE\"" +
                " (\"RATINGS_COUNT\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_WINE_STYLE_RATINGS_AVERAGE ON \"USER_WINE_STYLE\"" +
                " (\"RATINGS_AVERAGE\" ASC);");
        // Allows at most one row per (STYLE_ID, USER_ID) pair, so inserting a second row for the
        // same style and user fails with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_WINE_STYLE_STYLE_ID_USER_ID ON \"USER_WINE_STYLE\"" +
                " (\"STYLE_ID\" ASC,\"USER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WINE_STYLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserWineStyle entity) {
        // Clearing is needed because nullable columns are skipped when null; otherwise a reused
        // statement would keep the previous entity's value in that slot. An unbound slot is NULL,
        // so a null id lets SQLite assign the INTEGER PRIMARY KEY itself.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStyle_id());
 
        Long level_id = entity.getLevel_id();
        if (level_id != null) {
            stmt.bindLong(3, level_id);
        }
        stmt.bindLong(4, entity.getUser_id());
        stmt.bindLong(5, entity.getRatings_count());
        // ratings_average is a float property that is widened to double for the REAL column.
        stmt.bindDouble(6, entity.getRatings_average());
 
        Long ranking_country_id = entity.getRanking_country_id();
        if (ranking_country_id != null) {
            stmt.bindLong(7, ranking_country_id);
        }
 
        Long ranking_friends_id = entity.getRanking_friends_id();
        if (ranking_friends_id != null) {
            stmt.bindLong(8, ranking_friends_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserWineStyle entity) {
        // Same parameter order and null handling as the DatabaseStatement overload, so both must
        // be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStyle_id());
 
        Long level_id = entity.getLevel_id();
        if (level_id != null) {
            stmt.bindLong(3, level_id);
        }
        stmt.bindLong(4, entity.getUser_id());
        stmt.bindLong(5, entity.getRatings_count());
        stmt.bindDouble(6, entity.getRatings_average());
 
        Long ranking_country_id = entity.getRanking_country_id();
        if (ranking_country_id != null) {
            stmt.bindLong(7, ranking_country_id);
        }
 
        Long ranking_friends_id = entity.getRanking_friends_id();
        if (ranking_friends_id != null) {
            stmt.bindLong(8, ranking_friends_id);
        }
    }

    @Override
    protected final void attachEntity(UserWineStyle entity) {
        super.attachEntity(entity);
        // Hands this DAO's session to the entity after the base class attaches it; with the
        // one-argument constructor the session passed is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so offset is nonzero only when the
        // block sits inside a wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserWineStyle readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because getLong cannot return null. At
        // offset 0, column 4 is ratings_count; in a deep row the WineStyle block begins at offset
        // 8, after these eight columns.
        UserWineStyle entity = new UserWineStyle(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // style_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // level_id
            cursor.getLong(offset + 3), // user_id
            cursor.getInt(offset + 4), // ratings_count
            cursor.getFloat(offset + 5), // ratings_average
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // ranking_country_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // ranking_friends_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserWineStyle entity, int offset) {
        // Refresh variant that overwrites an existing entity's fields using the same column
        // positions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStyle_id(cursor.getLong(offset + 1));
        entity.setLevel_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUser_id(cursor.getLong(offset + 3));
        entity.setRatings_count(cursor.getInt(offset + 4));
        entity.setRatings_average(cursor.getFloat(offset + 5));
        entity.setRanking_country_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRanking_friends_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserWineStyle entity, long rowId) {
        // After an insert the rowid becomes the id, since an INTEGER PRIMARY KEY column holds the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserWineStyle entity) {
        // Returns null for a null entity, whereas hasKey below calls entity.getId() directly and
        // needs a non-null argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserWineStyle entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh for this entity.
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column blocks are listed in the order T, T0, T1, T2, T3, T4, the same order in which
            // loadCurrentDeep advances its offset, so the two must change together.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getWineStyleDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWineStyleLevelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getRankingDao().getAllColumns());
            builder.append(',');
            // RANKING is selected twice under the aliases T2 and T3, once for the country ranking
            // and once for the friends ranking.
            SqlUtils.appendColumns(builder, "T3", daoSession.getRankingDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM USER_WINE_STYLE T");
            // LEFT JOINs keep the base row when a related row is missing; that block's columns
            // then come back NULL.
            builder.append(" LEFT JOIN WINE_STYLE T0 ON T.\"STYLE_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN WINE_STYLE_LEVEL T1 ON T.\"LEVEL_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN RANKING T2 ON T.\"RANKING_COUNTRY_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN RANKING T3 ON T.\"RANKING_FRIENDS_ID\"=T3.\"_id\"");
            builder.append(" LEFT JOIN USER T4 ON T.\"USER_ID\"=T4.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserWineStyle loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the base entity from offset 0; lock is passed through to the identity scope
        // handling in loadCurrent.
        UserWineStyle entity = loadCurrent(cursor, 0, lock);
        // This entity has eight columns, so the WineStyle block starts at 8; if WineStyle had n
        // columns, the level block would start at 8 + n.
        int offset = getAllColumns().length;

        WineStyle wineStyle = loadCurrentOther(daoSession.getWineStyleDao(), cursor, offset);
        // WineStyle and User are set only when found, so an existing value is kept, whereas level
        // and both rankings are set even when null.
        if (wineStyle != null) {
            entity.setWineStyle(wineStyle);
        }
        // The offset advances even when no row was found, because the block's columns are present
        // in every joined row regardless.
        offset += daoSession.getWineStyleDao().getAllColumns().length;

        WineStyleLevel wineStyleLevel = loadCurrentOther(daoSession.getWineStyleLevelDao(), cursor, offset);
        entity.setWineStyleLevel(wineStyleLevel);
        offset += daoSession.getWineStyleLevelDao().getAllColumns().length;

        Ranking countryRanking = loadCurrentOther(daoSession.getRankingDao(), cursor, offset);
        entity.setCountryRanking(countryRanking);
        offset += daoSession.getRankingDao().getAllColumns().length;

        // Same DAO as the country ranking, reading the T3 block that follows T2.
        Ranking friendsRanking = loadCurrentOther(daoSession.getRankingDao(), cursor, offset);
        entity.setFriendsRanking(friendsRanking);
        offset += daoSession.getRankingDao().getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        if (user != null) {
            entity.setUser(user);
        }

        return entity;    
    }

    public UserWineStyle loadDeep(Long key) {
        // The base class throws here unless the entity has exactly one primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on the T-aliased id column, filled from
        // keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row throws with the row count; exactly one row is
            // loaded deeply.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because a single load holds no outer identity-scope lock, unlike
            // loadAllDeepFromCursor, which locks once and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UserWineStyle objects. */
    public List<UserWineStyle> loadAllDeepFromCursor(Cursor cursor) {
        // The count presizes the list and reserves room in the identity scope before the rows are
        // read.
        int count = cursor.getCount();
        List<UserWineStyle> list = new ArrayList<UserWineStyle>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            // The finally block pairs identityScope.unlock() with the calls before the loop, so it
            // still runs if a row fails to load.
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
    
    /** Reads the rows of a cursor that selects this table's columns only. */
    @Override
    public List<UserWineStyle> loadAllFromCursor(Cursor cursor) {
        // Only delegates to the base class, which reads just this table's eight columns, so it
        // does not fill the joined relations.
        return super.loadAllFromCursor(cursor);
    }

    /**
     * The cursor is closed even when reading a row throws.
     */
    protected List<UserWineStyle> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserWineStyle> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space of the deep SELECT, so it must start
        // with its own keyword and name columns through the aliases, e.g. "WHERE T.\"USER_ID\"=?"
        // with the user id as the argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
 
    /** Properties of entity UserWineStyle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the column's cursor offset within this entity's block and is one
         * less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Style_id = new Property(1, long.class, "style_id", false, "STYLE_ID");
        public final static Property Level_id = new Property(2, Long.class, "level_id", false, "LEVEL_ID");
        public final static Property User_id = new Property(3, long.class, "user_id", false, "USER_ID");
        public final static Property Ratings_count = new Property(4, int.class, "ratings_count", false, "RATINGS_COUNT");
        public final static Property Ratings_average = new Property(5, float.class, "ratings_average", false, "RATINGS_AVERAGE");
        public final static Property Ranking_country_id = new Property(6, Long.class, "ranking_country_id", false, "RANKING_COUNTRY_ID");
        public final static Property Ranking_friends_id = new Property(7, Long.class, "ranking_friends_id", false, "RANKING_FRIENDS_ID");
    };


}
