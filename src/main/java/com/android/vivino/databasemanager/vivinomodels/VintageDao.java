/*
 * Maps Vintage objects to rows of the VINTAGE table and back through greenDAO's AbstractDao.
 * bindValues writes the ten fields into statement parameters in column order, and readEntity reads
 * them back from a cursor starting at a given offset; the ratings distribution is kept as JSON
 * text through RatingsDistributionConverter. For deep loads, getSelectDeep builds one SELECT with
 * eight LEFT JOINs, and loadCurrentDeep walks each cursor row block by block, handing each block
 * to the matching DAO from the shared DaoSession. Those deep paths and attachEntity need the
 * constructor that takes a DaoSession.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.vivino.databasemanager.converters.RatingsDistributionConverter;
import com.android.vivino.databasemanager.othermodels.RatingsDistribution;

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
 * DAO for table "VINTAGE".
*/
public class VintageDao extends AbstractDao<Vintage, Long> {

    public static final String TABLENAME = "VINTAGE";

    /**
     * Properties of entity Vintage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its column position in createTable, its cursor offset in
         * readEntity, and one less than its bind index in bindValues, so all four must move
         * together.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Seo_name = new Property(1, String.class, "seo_name", false, "SEO_NAME");
        public final static Property Year = new Property(2, String.class, "year", false, "YEAR");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Image_id = new Property(5, String.class, "image_id", false, "IMAGE_ID");
        public final static Property Wine_id = new Property(6, long.class, "wine_id", false, "WINE_ID");
        public final static Property Drinking_window_id = new Property(7, Long.class, "drinking_window_id", false, "DRINKING_WINDOW_ID");
        public final static Property Verified_price_id = new Property(8, Long.class, "verified_price_id", false, "VERIFIED_PRICE_ID");
        /**
         * Declared as String because the column holds JSON text, while the entity holds a
         * RatingsDistribution object.
         */
        public final static Property Ratings_distribution = new Property(9, String.class, "ratings_distribution", false, "RATINGS_DISTRIBUTION");
    }

    private final RatingsDistributionConverter ratings_distributionConverter = new RatingsDistributionConverter();
    /**
     * Set only by the two-argument constructor; with the config-only constructor it stays null,
     * and attachEntity, getSelectDeep and loadCurrentDeep then pass or dereference null.
     */
    private DaoSession daoSession;

    /**
     * Cached SQL prefix for the joined select, built on the first call to getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;
    /**
     * Built once, on the first call to _queryWine_VintageList, then shared; each thread works on
     * its own copy from forCurrentThread.
     */
    private Query<Vintage> wine_VintageListQuery;

    public VintageDao(DaoConfig config) {
        super(config);
    }
    
    public VintageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the layout that Properties, bindValues and readEntity index
        // into; ID and WINE_ID are the only NOT NULL columns, matching the two primitive long
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"VINTAGE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"SEO_NAME\" TEXT," + // 1: seo_name
                "\"YEAR\" TEXT," + // 2: year
                "\"NAME\" TEXT," + // 3: name
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"IMAGE_ID\" TEXT," + // 5: image_id
                "\"WINE_ID\" INTEGER NOT NULL ," + // 6: wine_id
                "\"DRINKING_WINDOW_ID\" INTEGER," + // 7: drinking_window_id
                "\"VERIFIED_PRICE_ID\" INTEGER," + // 8: verified_price_id
                "\"RATINGS_DISTRIBUTION\" TEXT);"); // 9: ratings_distribution
        db.execSQL("CREATE INDEX " + constraint + "IDX_VINTAGE_NAME ON \"VINTAGE\"" +
                " (\"NAME\" ASC);");
        // Indexes WINE_ID, the column _queryWine_VintageList filters on and the deep select joins
        // WINE through.
        db.execSQL("CREATE INDEX " + constraint + "IDX_VINTAGE_WINE_ID ON \"VINTAGE\"" +
                " (\"WINE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VINTAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Vintage entity) {
        // Clearing first resets every parameter to NULL, so a field skipped below because it is
        // null is written as NULL and no value left over from the previous entity is reused.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so the id column (ordinal 0) binds at index 1, seo_name
        // (ordinal 1) at 2, and so on up to 10.
        stmt.bindLong(1, entity.getId());
 
        String seo_name = entity.getSeo_name();
        if (seo_name != null) {
            stmt.bindString(2, seo_name);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(3, year);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindString(6, image_id);
        }
        // wine_id is a primitive long, so it is always bound, which keeps the NOT NULL constraint
        // on WINE_ID satisfied.
        stmt.bindLong(7, entity.getWine_id());
 
        Long drinking_window_id = entity.getDrinking_window_id();
        if (drinking_window_id != null) {
            stmt.bindLong(8, drinking_window_id);
        }
 
        Long verified_price_id = entity.getVerified_price_id();
        if (verified_price_id != null) {
            stmt.bindLong(9, verified_price_id);
        }
 
        RatingsDistribution ratings_distribution = entity.getRatings_distribution();
        if (ratings_distribution != null) {
            // The object is stored as its JSON string form; readEntity turns it back with
            // fromJson.
            stmt.bindString(10, RatingsDistributionConverter.toJson(ratings_distribution));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Vintage entity) {
        // Same mapping as the DatabaseStatement overload, for a raw SQLiteStatement; any column
        // change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String seo_name = entity.getSeo_name();
        if (seo_name != null) {
            stmt.bindString(2, seo_name);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(3, year);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String image_id = entity.getImage_id();
        if (image_id != null) {
            stmt.bindString(6, image_id);
        }
        stmt.bindLong(7, entity.getWine_id());
 
        Long drinking_window_id = entity.getDrinking_window_id();
        if (drinking_window_id != null) {
            stmt.bindLong(8, drinking_window_id);
        }
 
        Long verified_price_id = entity.getVerified_price_id();
        if (verified_price_id != null) {
            stmt.bindLong(9, verified_price_id);
        }
 
        RatingsDistribution ratings_distribution = entity.getRatings_distribution();
        if (ratings_distribution != null) {
            stmt.bindString(10, RatingsDistributionConverter.toJson(ratings_distribution));
        }
    }

    @Override
    protected final void attachEntity(Vintage entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it also receives this DAO's session so its
        // own code can reach the other DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's block, counted from offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Vintage readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader parse the VINTAGE block inside a wider joined row; a
        // NULL column becomes null for object fields, while id and wine_id are read with getLong
        // directly.
        Vintage entity = new Vintage( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // seo_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // year
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image_id
            cursor.getLong(offset + 6), // wine_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // drinking_window_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // verified_price_id
            cursor.isNull(offset + 9) ? null : RatingsDistributionConverter.fromJson(cursor.getString(offset + 9)) // ratings_distribution
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Vintage entity, int offset) {
        // Refills an existing instance with the same column map as the constructor-based reader,
        // so the two readers must stay in step.
        entity.setId(cursor.getLong(offset + 0));
        entity.setSeo_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setYear(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWine_id(cursor.getLong(offset + 6));
        entity.setDrinking_window_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setVerified_price_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRatings_distribution(cursor.isNull(offset + 9) ? null : RatingsDistributionConverter.fromJson(cursor.getString(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Vintage entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so in SQLite it is the rowid; the inserted row's id is
        // copied back onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Vintage entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Vintage entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to load the vintages belonging to a wine. */
    public List<Vintage> _queryWine_VintageList(long wine_id) {
        // The lock makes sure only one thread builds and stores the shared query; the parameter
        // setting below runs outside it on a per-thread copy.
        synchronized (this) {
            if (wine_VintageListQuery == null) {
                QueryBuilder<Vintage> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real wine id is filled in per call
                // by setParameter.
                queryBuilder.where(Properties.Wine_id.eq(null));
                wine_VintageListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back this thread's own instance, so setting the parameter here
        // cannot change a query another thread is running.
        Query<Vintage> query = wine_VintageListQuery.forCurrentThread();
        // With wine_id 42, the list holds every vintage row whose WINE_ID is 42, or is empty when
        // none match.
        query.setParameter(0, wine_id);
        return query.list();
    }

    protected String getSelectDeep() {
        // No lock here: two threads calling first at the same time may both build the string, but
        // they build the same text.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Columns are prefixed with their table alias, and the order of these blocks (T, then
            // T0 to T7) is the column layout that loadCurrentDeep walks with its running offset.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceAvailabilityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getWineImageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getPriceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getDrinkingWindowDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T4", daoSession.getVintageStatisticsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T5", daoSession.getVintageRankingDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T6", daoSession.getWineDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T7", daoSession.getCellarActionDao().getAllColumns());
            builder.append(" FROM VINTAGE T");
            // PRICE_AVAILABILITY and CELLAR_ACTION join on their VINTAGE_ID, so more than one
            // matching row repeats the same vintage across several result rows; the other joins
            // follow a single id from the vintage or share its ID.
            builder.append(" LEFT JOIN PRICE_AVAILABILITY T0 ON T.\"ID\"=T0.\"VINTAGE_ID\"");
            builder.append(" LEFT JOIN WINE_IMAGE T1 ON T.\"IMAGE_ID\"=T1.\"LOCATION\"");
            builder.append(" LEFT JOIN PRICE T2 ON T.\"VERIFIED_PRICE_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN DRINKING_WINDOW T3 ON T.\"DRINKING_WINDOW_ID\"=T3.\"_id\"");
            builder.append(" LEFT JOIN VINTAGE_STATISTICS T4 ON T.\"ID\"=T4.\"ID\"");
            builder.append(" LEFT JOIN VINTAGE_RANKING T5 ON T.\"ID\"=T5.\"ID\"");
            builder.append(" LEFT JOIN WINE T6 ON T.\"WINE_ID\"=T6.\"ID\"");
            builder.append(" LEFT JOIN CELLAR_ACTION T7 ON T.\"ID\"=T7.\"VINTAGE_ID\"");
            // The trailing space lets callers append a clause such as "WHERE ..." straight after
            // the last join.
            builder.append(' ');
            selectDeep = builder.toString();
            
        }
        return selectDeep;
    }

    protected Vintage loadCurrentDeep(Cursor cursor, boolean lock) {
        // The vintage's own ten columns sit at positions 0 to 9.
        Vintage entity = loadCurrent(cursor, 0, lock);
        // The offset advances by each block's column count: after VINTAGE's 10 columns it is 10,
        // so the PriceAvailability block starts at 10 and the WineImage block at 10 plus
        // PriceAvailability's column count.
        int offset = getAllColumns().length;
    
        PriceAvailability priceAvailability = loadCurrentOther(daoSession.getPriceAvailabilityDao(), cursor, offset);
        // A null here means the left join found no row; the setter is skipped, so whatever the
        // entity already held is kept.
        if(priceAvailability != null) {
            entity.setPriceAvailability(priceAvailability);
        }
        offset += daoSession.getPriceAvailabilityDao().getAllColumns().length;
    
        WineImage wineImage = loadCurrentOther(daoSession.getWineImageDao(), cursor, offset);
        // Unlike the blocks guarded by null checks, this one is set even when null, so a missing
        // image clears the relation; the price and drinking-window blocks below behave the same
        // way.
        entity.setWineImage(wineImage);
        offset += daoSession.getWineImageDao().getAllColumns().length;
    
        Price local_verified_price = loadCurrentOther(daoSession.getPriceDao(), cursor, offset);
        entity.setLocal_verified_price(local_verified_price);
        offset += daoSession.getPriceDao().getAllColumns().length;
    
        DrinkingWindow drinkingWindow = loadCurrentOther(daoSession.getDrinkingWindowDao(), cursor, offset);
        entity.setDrinkingWindow(drinkingWindow);
        offset += daoSession.getDrinkingWindowDao().getAllColumns().length;
    
        VintageStatistics local_statistics = loadCurrentOther(daoSession.getVintageStatisticsDao(), cursor, offset);
        if(local_statistics != null) {
            entity.setLocal_statistics(local_statistics);
        }
        offset += daoSession.getVintageStatisticsDao().getAllColumns().length;
    
        VintageRanking vintageRanking = loadCurrentOther(daoSession.getVintageRankingDao(), cursor, offset);
        if(vintageRanking != null) {
            entity.setVintageRanking(vintageRanking);
        }
        offset += daoSession.getVintageRankingDao().getAllColumns().length;
    
        Wine local_wine = loadCurrentOther(daoSession.getWineDao(), cursor, offset);
        if(local_wine != null) {
            entity.setLocal_wine(local_wine);
        }
        offset += daoSession.getWineDao().getAllColumns().length;

        // The last block needs no offset update, since no columns follow it.
        CellarAction cellarAction = loadCurrentOther(daoSession.getCellarActionDao(), cursor, offset);
        if(cellarAction != null) {
            entity.setCellarAction(cellarAction);
        }

        return entity;    
    }
    
    public Vintage loadDeep(Long key) {
        // Deep loading by key works only when the entity has a single primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on the vintage's key column under alias T, with a placeholder
        // that receives the key as a string below.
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
            // Passes lock true because this single-row load is not inside a batch that already
            // holds the identity scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Vintage objects. */
    public List<Vintage> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Vintage> list = new ArrayList<Vintage>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole batch and sized to the row count, which
                // is why each row is loaded with lock false; the finally block unlocks it even if
                // a row fails.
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
     * Closes the cursor whether loading succeeds or throws.
     */
    protected List<Vintage> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Vintage> queryDeep(String where, String... selectionArg) {
        // The where text is appended as written, so it must begin with its own keyword such as
        // WHERE and refer to columns by the aliases T and T0 to T7; values belong in selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
