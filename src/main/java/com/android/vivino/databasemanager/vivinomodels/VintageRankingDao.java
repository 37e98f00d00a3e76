/*
 * Maps VintageRanking objects to the VINTAGE_RANKING table: an id plus four ranking items (region,
 * country, global, winery). VintageRankingItemConverter turns each item into JSON text on write
 * and parses it back on read. The bind indices in bindValues and the offsets in readEntity both
 * follow the column order set in createTable. VintageDao's deep select joins this table on a
 * matching ID and reads its block through readEntity at a nonzero offset.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.vivino.databasemanager.converters.VintageRankingItemConverter;
import com.android.vivino.databasemanager.othermodels.VintageRankingItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VINTAGE_RANKING".
*/
public class VintageRankingDao extends AbstractDao<VintageRanking, Long> {

    public static final String TABLENAME = "VINTAGE_RANKING";

    /**
     * Properties of entity VintageRanking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give the column order shared by createTable, bindValues (ordinal plus one) and
         * readEntity (offset plus ordinal).
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        /**
         * The four ranking columns are declared as String because they hold JSON text, while the
         * entity holds VintageRankingItem objects.
         */
        public final static Property Region = new Property(1, String.class, "region", false, "REGION");
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property Global = new Property(3, String.class, "global", false, "GLOBAL");
        public final static Property Winery = new Property(4, String.class, "winery", false, "WINERY");
    }

    private final VintageRankingItemConverter regionConverter = new VintageRankingItemConverter();
    private final VintageRankingItemConverter countryConverter = new VintageRankingItemConverter();
    private final VintageRankingItemConverter globalConverter = new VintageRankingItemConverter();
    private final VintageRankingItemConverter wineryConverter = new VintageRankingItemConverter();

    /**
     * Present only when the two-argument constructor was used; attachEntity passes it to each
     * entity, so it may be null after the config-only constructor.
     */
    private DaoSession daoSession;


    public VintageRankingDao(DaoConfig config) {
        super(config);
    }
    
    public VintageRankingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL; each ranking column may be NULL when its item is absent.
        db.execSQL("CREATE TABLE " + constraint + "\"VINTAGE_RANKING\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"REGION\" TEXT," + // 1: region
                "\"COUNTRY\" TEXT," + // 2: country
                "\"GLOBAL\" TEXT," + // 3: global
                "\"WINERY\" TEXT);"); // 4: winery
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VINTAGE_RANKING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VintageRanking entity) {
        // Clearing first makes every skipped parameter NULL, so a missing item is stored as NULL
        // and no value from an earlier entity carries over.
        stmt.clearBindings();
        // The primitive id is always bound, at index 1 because SQLite parameters start at 1.
        stmt.bindLong(1, entity.getId());
 
        VintageRankingItem region = entity.getRegion();
        if (region != null) {
            // Each present item is written as its JSON string; an absent one leaves its parameter
            // NULL.
            stmt.bindString(2, VintageRankingItemConverter.toJson(region));
        }
 
        VintageRankingItem country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, VintageRankingItemConverter.toJson(country));
        }
 
        VintageRankingItem global = entity.getGlobal();
        if (global != null) {
            stmt.bindString(4, VintageRankingItemConverter.toJson(global));
        }
 
        VintageRankingItem winery = entity.getWinery();
        if (winery != null) {
            stmt.bindString(5, VintageRankingItemConverter.toJson(winery));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VintageRanking entity) {
        // Same mapping as the DatabaseStatement overload, for a raw SQLiteStatement; the two must
        // be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        VintageRankingItem region = entity.getRegion();
        if (region != null) {
            stmt.bindString(2, VintageRankingItemConverter.toJson(region));
        }
 
        VintageRankingItem country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, VintageRankingItemConverter.toJson(country));
        }
 
        VintageRankingItem global = entity.getGlobal();
        if (global != null) {
            stmt.bindString(4, VintageRankingItemConverter.toJson(global));
        }
 
        VintageRankingItem winery = entity.getWinery();
        if (winery != null) {
            stmt.bindString(5, VintageRankingItemConverter.toJson(winery));
        }
    }

    @Override
    protected final void attachEntity(VintageRanking entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it also receives this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's block, counted from offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VintageRanking readEntity(Cursor cursor, int offset) {
        // Reading from offset lets this block be parsed inside a wider joined row; a NULL column
        // yields a null item, and any other value is parsed from JSON.
        VintageRanking entity = new VintageRanking( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 1)), // region
            cursor.isNull(offset + 2) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 2)), // country
            cursor.isNull(offset + 3) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 3)), // global
            cursor.isNull(offset + 4) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 4)) // winery
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VintageRanking entity, int offset) {
        // Refills an existing instance using the same column map as the constructor-based reader.
        entity.setId(cursor.getLong(offset + 0));
        entity.setRegion(cursor.isNull(offset + 1) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 1)));
        entity.setCountry(cursor.isNull(offset + 2) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 2)));
        entity.setGlobal(cursor.isNull(offset + 3) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 3)));
        entity.setWinery(cursor.isNull(offset + 4) ? null : VintageRankingItemConverter.fromJson(cursor.getString(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VintageRanking entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so SQLite's rowid for the inserted row is its id, and it
        // is copied back onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VintageRanking entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VintageRanking entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
