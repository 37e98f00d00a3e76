/*
 * Stores WineImage objects as rows of a SQLite table managed through greenDAO, with one text key
 * and thirteen optional image URIs held as text. Writes go through bindValues, which turns each
 * non-null Uri into text with UriConverter.uriToString and binds it to the statement. Reads go
 * through readEntity, which turns each non-null text column back into a Uri with
 * UriConverter.parseUri, so a null field comes back as null. The key is the location string set on
 * the entity by the caller, never the SQLite row id. When the DAO is built with a DaoSession, that
 * session is handed to each entity the base class attaches.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.android.vivino.databasemanager.converters.UriConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps WineImage to the WINE_IMAGE table, keyed by the text location. The CREATE TABLE columns,
 * the 1-based bind indexes, the 0-based cursor offsets and the Properties ordinals all share one
 * positional order. Adding or reordering a column means changing all four together. For example,
 * bottle_large is column 5, bind index 6 and cursor offset+5.
 */
public class WineImageDao extends AbstractDao<WineImage, String> {

    /**
     * Same name as the one written literally into the createTable and dropTable SQL. Those strings
     * do not use this constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "WINE_IMAGE";
    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to every entity it attaches.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so entities attached by it receive a null session.
     */
    public WineImageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so attachEntity can give it to each entity loaded or stored through this
     * DAO.
     */
    public WineImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Static, so the schema can be created before any DAO instance exists. Every column is TEXT,
     * and only LOCATION carries a constraint, so any of the thirteen URI columns may be NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS", so running it
        // against an existing table does not fail. With false, it fails if the table is already
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Identifiers are double-quoted, which keeps SQLite from reading them as keywords. The
        // number in each trailing comment is that column's cursor offset in readEntity and its
        // Properties ordinal; its bind index is one higher.
        db.execSQL("CREATE TABLE " + constraint + "\"WINE_IMAGE\" (" +
                "\"LOCATION\" TEXT PRIMARY KEY NOT NULL ," + // 0: location
                "\"VARIATION_LARGE\" TEXT," + // 1: variation_large
                "\"VARIATION_SMALL_QUARE\" TEXT," + // 2: variation_small_quare
                "\"VARIATION_MEDIUM\" TEXT," + // 3: variation_medium
                "\"VARIATION_MEDIUM_SQUARE\" TEXT," + // 4: variation_medium_square
                "\"BOTTLE_LARGE\" TEXT," + // 5: bottle_large
                "\"BOTTLE_MEDIUM\" TEXT," + // 6: bottle_medium
                "\"BOTTLE_MEDIUM_SQUARE\" TEXT," + // 7: bottle_medium_square
                "\"BOTTLE_SMALL\" TEXT," + // 8: bottle_small
                "\"BOTTLE_SMALL_SQUARE\" TEXT," + // 9: bottle_small_square
                "\"LABEL_LARGE\" TEXT," + // 10: label_large
                "\"LABEL_MEDIUM\" TEXT," + // 11: label_medium
                "\"LABEL_MEDIUM_SQUARE\" TEXT," + // 12: label_medium_square
                "\"LABEL_SMALL_SQUARE\" TEXT);"); // 13: label_small_square
    }

    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WINE_IMAGE\"";
        db.execSQL(sql);
    }

    /**
     * Binds through greenDAO's own DatabaseStatement. It does the same work as the SQLiteStatement
     * overload below, so a change to one must be made to the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WineImage entity) {
        // In SQLite, bound values stay on a statement until they are cleared. Without this call, a
        // reused statement would keep the previous entity's values in every slot skipped below for
        // a null field. After clearing, each skipped slot is written as NULL.
        stmt.clearBindings();
 
        String location = entity.getLocation();
        if (location != null) {
            // Bind indexes start at 1, so the key goes to index 1 even though it is read back from
            // cursor offset 0.
            stmt.bindString(1, location);
        }
 
        Uri variation_large = entity.getVariation_large();
        if (variation_large !=null) {
            // Each Uri is stored as the text that uriToString returns. A null Uri binds nothing,
            // which leaves NULL in the column, and readEntity turns that NULL back into null
            // without calling parseUri, so null survives the round trip.
            stmt.bindString(2, UriConverter.uriToString(variation_large));
        }
 
        Uri variation_small_quare = entity.getVariation_small_quare();
        if (variation_small_quare !=null) {
            stmt.bindString(3, UriConverter.uriToString(variation_small_quare));
        }
 
        Uri variation_medium = entity.getVariation_medium();
        if (variation_medium !=null) {
            stmt.bindString(4, UriConverter.uriToString(variation_medium));
        }
 
        Uri variation_medium_square = entity.getVariation_medium_square();
        if (variation_medium_square !=null) {
            stmt.bindString(5, UriConverter.uriToString(variation_medium_square));
        }
 
        Uri bottle_large = entity.getBottle_large();
        if (bottle_large !=null) {
            stmt.bindString(6, UriConverter.uriToString(bottle_large));
        }
 
        Uri bottle_medium = entity.getBottle_medium();
        if (bottle_medium !=null) {
            stmt.bindString(7, UriConverter.uriToString(bottle_medium));
        }
 
        Uri bottle_medium_square = entity.getBottle_medium_square();
        if (bottle_medium_square !=null) {
            stmt.bindString(8, UriConverter.uriToString(bottle_medium_square));
        }
 
        Uri bottle_small = entity.getBottle_small();
        if (bottle_small !=null) {
            stmt.bindString(9, UriConverter.uriToString(bottle_small));
        }
 
        Uri bottle_small_square = entity.getBottle_small_square();
        if (bottle_small_square !=null) {
            stmt.bindString(10, UriConverter.uriToString(bottle_small_square));
        }
 
        Uri label_large = entity.getLabel_large();
        if (label_large !=null) {
            stmt.bindString(11, UriConverter.uriToString(label_large));
        }
 
        Uri label_medium = entity.getLabel_medium();
        if (label_medium !=null) {
            stmt.bindString(12, UriConverter.uriToString(label_medium));
        }
 
        Uri label_medium_square = entity.getLabel_medium_square();
        if (label_medium_square !=null) {
            stmt.bindString(13, UriConverter.uriToString(label_medium_square));
        }
 
        Uri label_small_square = entity.getLabel_small_square();
        if (label_small_square !=null) {
            // Index 14 is the last of the fourteen placeholders, one for each column created in
            // createTable.
            stmt.bindString(14, UriConverter.uriToString(label_small_square));
        }
    }

    /**
     * Overload for Android's own SQLiteStatement. It uses the same null checks and the same index
     * per column as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WineImage entity) {
        stmt.clearBindings();
 
        String location = entity.getLocation();
        // Because bindings were cleared, a null location is bound as NULL. The column is NOT NULL
        // PRIMARY KEY, so SQLite rejects that insert.
        if (location != null) {
            stmt.bindString(1, location);
        }
 
        Uri variation_large = entity.getVariation_large();
        if (variation_large !=null) {
            stmt.bindString(2, UriConverter.uriToString(variation_large));
        }
 
        Uri variation_small_quare = entity.getVariation_small_quare();
        if (variation_small_quare !=null) {
            stmt.bindString(3, UriConverter.uriToString(variation_small_quare));
        }
 
        Uri variation_medium = entity.getVariation_medium();
        if (variation_medium !=null) {
            stmt.bindString(4, UriConverter.uriToString(variation_medium));
        }
 
        Uri variation_medium_square = entity.getVariation_medium_square();
        if (variation_medium_square !=null) {
            stmt.bindString(5, UriConverter.uriToString(variation_medium_square));
        }
 
        Uri bottle_large = entity.getBottle_large();
        if (bottle_large !=null) {
            stmt.bindString(6, UriConverter.uriToString(bottle_large));
        }
 
        Uri bottle_medium = entity.getBottle_medium();
        if (bottle_medium !=null) {
            stmt.bindString(7, UriConverter.uriToString(bottle_medium));
        }
 
        Uri bottle_medium_square = entity.getBottle_medium_square();
        if (bottle_medium_square !=null) {
            stmt.bindString(8, UriConverter.uriToString(bottle_medium_square));
        }
 
        Uri bottle_small = entity.getBottle_small();
        if (bottle_small !=null) {
            stmt.bindString(9, UriConverter.uriToString(bottle_small));
        }
 
        Uri bottle_small_square = entity.getBottle_small_square();
        if (bottle_small_square !=null) {
            stmt.bindString(10, UriConverter.uriToString(bottle_small_square));
        }
 
        Uri label_large = entity.getLabel_large();
        if (label_large !=null) {
            stmt.bindString(11, UriConverter.uriToString(label_large));
        }
 
        Uri label_medium = entity.getLabel_medium();
        if (label_medium !=null) {
            stmt.bindString(12, UriConverter.uriToString(label_medium));
        }
 
        Uri label_medium_square = entity.getLabel_medium_square();
        if (label_medium_square !=null) {
            stmt.bindString(13, UriConverter.uriToString(label_medium_square));
        }
 
        Uri label_small_square = entity.getLabel_small_square();
        if (label_small_square !=null) {
            stmt.bindString(14, UriConverter.uriToString(label_small_square));
        }
    }

    @Override
    protected final void attachEntity(WineImage entity) {
        // The base class's attach handling runs first. Then the entity receives this DAO's
        // session, which is null if the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this table's columns start partway through a wider cursor. For example,
        // if they start at offset 5, the key is read from column 5 and label_small_square from
        // column 18. A NULL key column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WineImage readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the fourteen-argument constructor, whose parameters must
        // follow the same column order. For each URI column, isNull is checked first, so parseUri
        // is only called on text that is actually present.
        WineImage entity = new WineImage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // location
            cursor.isNull(offset + 1) ? null : UriConverter.parseUri(cursor.getString(offset + 1)), // variation_large
            cursor.isNull(offset + 2) ? null : UriConverter.parseUri(cursor.getString(offset + 2)), // variation_small_quare
            cursor.isNull(offset + 3) ? null : UriConverter.parseUri(cursor.getString(offset + 3)), // variation_medium
            cursor.isNull(offset + 4) ? null : UriConverter.parseUri(cursor.getString(offset + 4)), // variation_medium_square
            cursor.isNull(offset + 5) ? null : UriConverter.parseUri(cursor.getString(offset + 5)), // bottle_large
            cursor.isNull(offset + 6) ? null : UriConverter.parseUri(cursor.getString(offset + 6)), // bottle_medium
            cursor.isNull(offset + 7) ? null : UriConverter.parseUri(cursor.getString(offset + 7)), // bottle_medium_square
            cursor.isNull(offset + 8) ? null : UriConverter.parseUri(cursor.getString(offset + 8)), // bottle_small
            cursor.isNull(offset + 9) ? null : UriConverter.parseUri(cursor.getString(offset + 9)), // bottle_small_square
            cursor.isNull(offset + 10) ? null : UriConverter.parseUri(cursor.getString(offset + 10)), // label_large
            cursor.isNull(offset + 11) ? null : UriConverter.parseUri(cursor.getString(offset + 11)), // label_medium
            cursor.isNull(offset + 12) ? null : UriConverter.parseUri(cursor.getString(offset + 12)), // label_medium_square
            cursor.isNull(offset + 13) ? null : UriConverter.parseUri(cursor.getString(offset + 13)) // label_small_square
        );
        // The new entity is not attached here. Attaching it, and so setting its session, is left
        // to whoever calls this method.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WineImage entity, int offset) {
        // Refills an existing entity in place. Each setter runs even when its column is NULL,
        // setting the field to null, so no value from the entity's earlier state survives.
        entity.setLocation(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVariation_large(cursor.isNull(offset + 1) ? null : UriConverter.parseUri(cursor.getString(offset + 1)));
        entity.setVariation_small_quare(cursor.isNull(offset + 2) ? null : UriConverter.parseUri(cursor.getString(offset + 2)));
        entity.setVariation_medium(cursor.isNull(offset + 3) ? null : UriConverter.parseUri(cursor.getString(offset + 3)));
        entity.setVariation_medium_square(cursor.isNull(offset + 4) ? null : UriConverter.parseUri(cursor.getString(offset + 4)));
        entity.setBottle_large(cursor.isNull(offset + 5) ? null : UriConverter.parseUri(cursor.getString(offset + 5)));
        entity.setBottle_medium(cursor.isNull(offset + 6) ? null : UriConverter.parseUri(cursor.getString(offset + 6)));
        entity.setBottle_medium_square(cursor.isNull(offset + 7) ? null : UriConverter.parseUri(cursor.getString(offset + 7)));
        entity.setBottle_small(cursor.isNull(offset + 8) ? null : UriConverter.parseUri(cursor.getString(offset + 8)));
        entity.setBottle_small_square(cursor.isNull(offset + 9) ? null : UriConverter.parseUri(cursor.getString(offset + 9)));
        entity.setLabel_large(cursor.isNull(offset + 10) ? null : UriConverter.parseUri(cursor.getString(offset + 10)));
        entity.setLabel_medium(cursor.isNull(offset + 11) ? null : UriConverter.parseUri(cursor.getString(offset + 11)));
        entity.setLabel_medium_square(cursor.isNull(offset + 12) ? null : UriConverter.parseUri(cursor.getString(offset + 12)));
        // Offset 13 is the last column. A cursor narrower than offset plus fourteen columns cannot
        // fill this entity.
        entity.setLabel_small_square(cursor.isNull(offset + 13) ? null : UriConverter.parseUri(cursor.getString(offset + 13)));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(WineImage entity, long rowId) {
        // The rowId SQLite assigned is ignored. The key is the location the caller already put on
        // the entity, and it is returned unchanged.
        return entity.getLocation();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WineImage entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getLocation();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(WineImage entity) {
        // Unlike getKey, there is no null check on the entity itself, so it must not be null. An
        // entity whose location is null counts as having no key.
        return entity.getLocation() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update statements against rows, matched by their
        // location key.
        return true;
    }
    
    /**
     * Properties of entity WineImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset of the key. The true flag marks LOCATION as the primary
         * key, matching createTable.
         */
        public final static Property Location = new Property(0, String.class, "location", true, "LOCATION");
        /**
         * The URI properties are declared as String.class, the type of the text stored in the
         * column, even though the entity's getters return Uri.
         */
        public final static Property Variation_large = new Property(1, String.class, "variation_large", false, "VARIATION_LARGE");
        /**
         * Spelled VARIATION_SMALL_QUARE to match the column created in createTable. Changing it
         * only here would point queries at a column that does not exist.
         */
        public final static Property Variation_small_quare = new Property(2, String.class, "variation_small_quare", false, "VARIATION_SMALL_QUARE");
        public final static Property Variation_medium = new Property(3, String.class, "variation_medium", false, "VARIATION_MEDIUM");
        public final static Property Variation_medium_square = new Property(4, String.class, "variation_medium_square", false, "VARIATION_MEDIUM_SQUARE");
        /**
         * Ordinal 5, used for BOTTLE_LARGE, is cursor offset 5 and bind index 6.
         */
        public final static Property Bottle_large = new Property(5, String.class, "bottle_large", false, "BOTTLE_LARGE");
        public final static Property Bottle_medium = new Property(6, String.class, "bottle_medium", false, "BOTTLE_MEDIUM");
        public final static Property Bottle_medium_square = new Property(7, String.class, "bottle_medium_square", false, "BOTTLE_MEDIUM_SQUARE");
        public final static Property Bottle_small = new Property(8, String.class, "bottle_small", false, "BOTTLE_SMALL");
        public final static Property Bottle_small_square = new Property(9, String.class, "bottle_small_square", false, "BOTTLE_SMALL_SQUARE");
        public final static Property Label_large = new Property(10, String.class, "label_large", false, "LABEL_LARGE");
        public final static Property Label_medium = new Property(11, String.class, "label_medium", false, "LABEL_MEDIUM");
        public final static Property Label_medium_square = new Property(12, String.class, "label_medium_square", false, "LABEL_MEDIUM_SQUARE");
        /**
         * Ordinal 13 is the last. Together the fourteen properties cover every column in
         * createTable, one for one.
         */
        public final static Property Label_small_square = new Property(13, String.class, "label_small_square", false, "LABEL_SMALL_SQUARE");
    }

    private final UriConverter variation_largeConverter = new UriConverter();
    private final UriConverter variation_small_quareConverter = new UriConverter();
    private final UriConverter variation_mediumConverter = new UriConverter();
    private final UriConverter variation_medium_squareConverter = new UriConverter();
    private final UriConverter bottle_largeConverter = new UriConverter();
    private final UriConverter bottle_mediumConverter = new UriConverter();
    private final UriConverter bottle_medium_squareConverter = new UriConverter();
    private final UriConverter bottle_smallConverter = new UriConverter();
    private final UriConverter bottle_small_squareConverter = new UriConverter();
    private final UriConverter label_largeConverter = new UriConverter();
    private final UriConverter label_mediumConverter = new UriConverter();
    private final UriConverter label_medium_squareConverter = new UriConverter();
    private final UriConverter label_small_squareConverter = new UriConverter();

}
