/*
 * Maps UsersFbFriends entities to rows of the USERS_FB_FRIENDS SQLite table and back for the
 * greenDAO base class. Properties fixes each column's ordinal, and that ordinal is also the
 * column's position in createTable, its zero-based cursor index in readEntity and its one-based
 * parameter index in bindValues, so all four must change together. Enum-like fields are stored as
 * text through the converters, Booleans as 1 or 0, and dates as epoch milliseconds. The
 * deep-loading methods build a cached SELECT that left-joins WINE_IMAGE and LAST_ACTIVITY, then
 * split each joined row by walking column offsets across the three tables. They call into the
 * DaoSession, so they need the two-argument constructor.
 */
package com.android.vivino.databasemanager.vivinomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.vivino.databasemanager.converters.RequestStatusTypeConverter;
import com.android.vivino.databasemanager.converters.SubscriptionNameConverter;
import com.android.vivino.databasemanager.converters.UserVisibilityConverter;
import com.android.vivino.databasemanager.othermodels.RequestStatusType;
import com.android.vivino.databasemanager.othermodels.SubscriptionName;
import com.android.vivino.databasemanager.othermodels.UserVisibility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table USERS_FB_FRIENDS.
*/
public class UsersFbFriendsDao  extends AbstractDao<UsersFbFriends, Long> {

    /**
     * The SQL strings in this class spell the table name out literally, so renaming it means
     * editing them too.
     */
    public static final String TABLENAME = "USERS_FB_FRIENDS";
    /**
     * Cached deep-query prefix, null until getSelectDeep first builds it and reused on every later
     * call.
     */
    private String selectDeep;

    /**
     * Properties of entity UsersFbFriends.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal: readEntity reads this property at offset + 0 and
         * bindValues binds it at index 1. Only this property is flagged as the primary key, mapped
         * to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Long.class, "user_id", false, "USER_ID");
        /**
         * Declared UNIQUE in createTable, so a plain insert of a second row with the same non-null
         * value violates the constraint.
         */
        public final static Property Friend_soltatorId = new Property(2, Long.class, "friend_soltatorId", false, "FRIEND_SOLTATOR_ID");
        public final static Property Friend_facebookId = new Property(3, Long.class, "friend_facebookId", false, "FRIEND_FACEBOOK_ID");
        public final static Property Alias = new Property(4, String.class, "alias", false, "ALIAS");
        public final static Property Icon_url = new Property(5, String.class, "icon_url", false, "ICON_URL");
        public final static Property Is_soltator_member = new Property(6, Boolean.class, "is_soltator_member", false, "IS_SOLTATOR_MEMBER");
        public final static Property Is_following = new Property(7, Boolean.class, "is_following", false, "IS_FOLLOWING");
        public final static Property Request_status = new Property(8, String.class, "request_status", false, "REQUEST_STATUS");
        public final static Property No_of_followers = new Property(9, Integer.class, "no_of_followers", false, "NO_OF_FOLLOWERS");
        public final static Property No_of_following = new Property(10, Integer.class, "no_of_following", false, "NO_OF_FOLLOWING");
        public final static Property Visibility = new Property(11, String.class, "visibility", false, "VISIBILITY");
        public final static Property Wine_rating = new Property(12, Integer.class, "wine_rating", false, "WINE_RATING");
        public final static Property Request_id = new Property(13, String.class, "request_id", false, "REQUEST_ID");
        public final static Property New_friend = new Property(14, Boolean.class, "new_friend", false, "NEW_FRIEND");
        public final static Property Follower_request_status = new Property(15, Boolean.class, "follower_request_status", false, "FOLLOWER_REQUEST_STATUS");
        public final static Property Screen = new Property(16, Integer.class, "screen", false, "SCREEN");
        public final static Property Bio = new Property(17, String.class, "bio", false, "BIO");
        public final static Property Featured = new Property(18, Boolean.class, "featured", false, "FEATURED");
        public final static Property Premium_name = new Property(19, String.class, "premium_name", false, "PREMIUM_NAME");
        /**
         * Stored as an INTEGER of epoch milliseconds via Date.getTime and rebuilt with new
         * Date(long) when read.
         */
        public final static Property Valid_until = new Property(20, Date.class, "valid_until", false, "VALID_UNTIL");
        /**
         * Also the join key to WINE_IMAGE.LOCATION in getSelectDeep.
         */
        public final static Property Background_image_url = new Property(21, String.class, "background_image_url", false, "BACKGROUND_IMAGE_URL");
        /**
         * Also the join key to LAST_ACTIVITY.ID in getSelectDeep.
         */
        public final static Property LastActivityId = new Property(22, Long.class, "lastActivityId", false, "LAST_ACTIVITY_ID");
    }

    /**
     * Set only by the two-argument constructor. attachEntity passes it to each entity and the
     * deep-load methods call DAO getters on it, so with the one-argument constructor it stays
     * null.
     */
    private DaoSession daoSession;

    private final RequestStatusTypeConverter request_statusConverter = new RequestStatusTypeConverter();
    private final UserVisibilityConverter visibilityConverter = new UserVisibilityConverter();
    private final SubscriptionNameConverter premium_nameConverter = new SubscriptionNameConverter();

    public UsersFbFriendsDao(DaoConfig config) {
        super(config);
    }
    
    public UsersFbFriendsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals, which readEntity and bindValues use
        // as positions. The _id column is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert leaving
        // it NULL gets a fresh row id that SQLite does not reuse from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"USERS_FB_FRIENDS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"FRIEND_SOLTATOR_ID\" INTEGER UNIQUE ," + // 2: friend_soltatorId
                "\"FRIEND_FACEBOOK_ID\" INTEGER," + // 3: friend_facebookId
                "\"ALIAS\" TEXT," + // 4: alias
                "\"ICON_URL\" TEXT," + // 5: icon_url
                "\"IS_SOLTATOR_MEMBER\" INTEGER," + // 6: is_soltator_member
                "\"IS_FOLLOWING\" INTEGER," + // 7: is_following
                "\"REQUEST_STATUS\" TEXT," + // 8: request_status
                "\"NO_OF_FOLLOWERS\" INTEGER," + // 9: no_of_followers
                "\"NO_OF_FOLLOWING\" INTEGER," + // 10: no_of_following
                "\"VISIBILITY\" TEXT," + // 11: visibility
                "\"WINE_RATING\" INTEGER," + // 12: wine_rating
                "\"REQUEST_ID\" TEXT," + // 13: request_id
                "\"NEW_FRIEND\" INTEGER," + // 14: new_friend
                "\"FOLLOWER_REQUEST_STATUS\" INTEGER," + // 15: follower_request_status
                "\"SCREEN\" INTEGER," + // 16: screen
                "\"BIO\" TEXT," + // 17: bio
                "\"FEATURED\" INTEGER," + // 18: featured
                "\"PREMIUM_NAME\" TEXT," + // 19: premium_name
                "\"VALID_UNTIL\" INTEGER," + // 20: valid_until
                "\"BACKGROUND_IMAGE_URL\" TEXT," + // 21: background_image_url
                "\"LAST_ACTIVITY_ID\" INTEGER);"); // 22: lastActivityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error; with
        // true it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USERS_FB_FRIENDS\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity, one parameter per column at its ordinal
     * plus one. Null fields are skipped rather than bound, so they stay at the NULL that
     * clearBindings leaves.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UsersFbFriends entity) {
        // Needed because statements are reused: if one entity bound an alias at index 5 and the
        // next has a null alias, without clearing, the old alias would be written for the second
        // row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, letting SQLite assign the row id on insert;
        // updateKeyAfterInsert then stores it back on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        Long friend_soltatorId = entity.getFriend_soltatorId();
        if (friend_soltatorId != null) {
            stmt.bindLong(3, friend_soltatorId);
        }
 
        Long friend_facebookId = entity.getFriend_facebookId();
        if (friend_facebookId != null) {
            stmt.bindLong(4, friend_facebookId);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(6, icon_url);
        }
 
        Boolean is_soltator_member = entity.getIs_soltator_member();
        if (is_soltator_member != null) {
            // Booleans become 1 or 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(7, is_soltator_member ? 1L: 0L);
        }
 
        Boolean is_following = entity.getIs_following();
        if (is_following != null) {
            stmt.bindLong(8, is_following ? 1L: 0L);
        }
 
        RequestStatusType request_status = entity.getRequest_status();
        if (request_status != null) {
            // Enums are stored as text through the static converter, and readEntity reverses this
            // with fromName on the same converter, so the two must agree on every value.
            stmt.bindString(9, RequestStatusTypeConverter.toName(request_status));
        }
 
        Integer no_of_followers = entity.getNo_of_followers();
        if (no_of_followers != null) {
            stmt.bindLong(10, no_of_followers);
        }
 
        Integer no_of_following = entity.getNo_of_following();
        if (no_of_following != null) {
            stmt.bindLong(11, no_of_following);
        }
 
        UserVisibility visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindString(12, UserVisibilityConverter.toName(visibility));
        }
 
        Integer wine_rating = entity.getWine_rating();
        if (wine_rating != null) {
            stmt.bindLong(13, wine_rating);
        }
 
        String request_id = entity.getRequest_id();
        if (request_id != null) {
            stmt.bindString(14, request_id);
        }
 
        Boolean new_friend = entity.getNew_friend();
        if (new_friend != null) {
            stmt.bindLong(15, new_friend ? 1L: 0L);
        }
 
        Boolean follower_request_status = entity.getFollower_request_status();
        if (follower_request_status != null) {
            stmt.bindLong(16, follower_request_status ? 1L: 0L);
        }
 
        Integer screen = entity.getScreen();
        if (screen != null) {
            stmt.bindLong(17, screen);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(18, bio);
        }
 
        Boolean featured = entity.getFeatured();
        if (featured != null) {
            stmt.bindLong(19, featured ? 1L: 0L);
        }
 
        SubscriptionName premium_name = entity.getPremium_name();
        if (premium_name != null) {
            stmt.bindString(20, SubscriptionNameConverter.toName(premium_name));
        }
 
        Date valid_until = entity.getValid_until();
        if (valid_until != null) {
            // Stored as milliseconds since the epoch, e.g. a Date 1000 ms after the epoch binds
            // 1000.
            stmt.bindLong(21, valid_until.getTime());
        }
 
        String background_image_url = entity.getBackground_image_url();
        if (background_image_url != null) {
            stmt.bindString(22, background_image_url);
        }
 
        Long lastActivityId = entity.getLastActivityId();
        if (lastActivityId != null) {
            stmt.bindLong(23, lastActivityId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on the Android SQLiteStatement directly.
     * Both must keep the same indices and conversions, or rows written through one path would read
     * back differently from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UsersFbFriends entity) {
        // Cleared for the same reason as in the other overload: skipped null fields must not
        // inherit the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        Long friend_soltatorId = entity.getFriend_soltatorId();
        if (friend_soltatorId != null) {
            stmt.bindLong(3, friend_soltatorId);
        }
 
        Long friend_facebookId = entity.getFriend_facebookId();
        if (friend_facebookId != null) {
            stmt.bindLong(4, friend_facebookId);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(6, icon_url);
        }
 
        Boolean is_soltator_member = entity.getIs_soltator_member();
        if (is_soltator_member != null) {
            stmt.bindLong(7, is_soltator_member ? 1L: 0L);
        }
 
        Boolean is_following = entity.getIs_following();
        if (is_following != null) {
            stmt.bindLong(8, is_following ? 1L: 0L);
        }
 
        RequestStatusType request_status = entity.getRequest_status();
        if (request_status != null) {
            stmt.bindString(9, RequestStatusTypeConverter.toName(request_status));
        }
 
        Integer no_of_followers = entity.getNo_of_followers();
        if (no_of_followers != null) {
            stmt.bindLong(10, no_of_followers);
        }
 
        Integer no_of_following = entity.getNo_of_following();
        if (no_of_following != null) {
            stmt.bindLong(11, no_of_following);
        }
 
        UserVisibility visibility = entity.getVisibility();
        if (visibility != null) {
            stmt.bindString(12, UserVisibilityConverter.toName(visibility));
        }
 
        Integer wine_rating = entity.getWine_rating();
        if (wine_rating != null) {
            stmt.bindLong(13, wine_rating);
        }
 
        String request_id = entity.getRequest_id();
        if (request_id != null) {
            stmt.bindString(14, request_id);
        }
 
        Boolean new_friend = entity.getNew_friend();
        if (new_friend != null) {
            stmt.bindLong(15, new_friend ? 1L: 0L);
        }
 
        Boolean follower_request_status = entity.getFollower_request_status();
        if (follower_request_status != null) {
            stmt.bindLong(16, follower_request_status ? 1L: 0L);
        }
 
        Integer screen = entity.getScreen();
        if (screen != null) {
            stmt.bindLong(17, screen);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(18, bio);
        }
 
        Boolean featured = entity.getFeatured();
        if (featured != null) {
            stmt.bindLong(19, featured ? 1L: 0L);
        }
 
        SubscriptionName premium_name = entity.getPremium_name();
        if (premium_name != null) {
            stmt.bindString(20, SubscriptionNameConverter.toName(premium_name));
        }
 
        Date valid_until = entity.getValid_until();
        if (valid_until != null) {
            stmt.bindLong(21, valid_until.getTime());
        }
 
        String background_image_url = entity.getBackground_image_url();
        if (background_image_url != null) {
            stmt.bindString(22, background_image_url);
        }
 
        Long lastActivityId = entity.getLastActivityId();
        if (lastActivityId != null) {
            stmt.bindLong(23, lastActivityId);
        }
    }

    /**
     * Runs the base attach step, then hands the entity this DAO's session; under the one-argument
     * constructor that session is null.
     */
    @Override
    protected final void attachEntity(UsersFbFriends entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads the primary key from the first column of this table's block, so offset must point
     * where this table's columns start in the row; a NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the 23 columns starting at offset. The constructor arguments follow
     * the Properties ordinals, so adding a column means adding an argument in the same position.
     * Each NULL column becomes a null field, so no default such as 0 or false is invented.
     */
    @Override
    public UsersFbFriends readEntity(Cursor cursor, int offset) {
        UsersFbFriends entity = new UsersFbFriends( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // friend_soltatorId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // friend_facebookId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // alias
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon_url
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // is_soltator_member
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // is_following
            cursor.isNull(offset + 8) ? null : RequestStatusTypeConverter.fromName(cursor.getString(offset + 8)), // request_status
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // no_of_followers
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // no_of_following
            cursor.isNull(offset + 11) ? null : UserVisibilityConverter.fromName(cursor.getString(offset + 11)), // visibility
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // wine_rating
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // request_id
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // new_friend
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // follower_request_status
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // screen
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // bio
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // featured
            cursor.isNull(offset + 19) ? null : SubscriptionNameConverter.fromName(cursor.getString(offset + 19)), // premium_name
            cursor.isNull(offset + 20) ? null : new Date(cursor.getLong(offset + 20)), // valid_until
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // background_image_url
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22) // lastActivityId
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row, with the same offsets and
     * conversions as the constructing readEntity; NULL columns set the field to null rather than
     * keeping its old value.
     */
    @Override
    public void readEntity(Cursor cursor, UsersFbFriends entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFriend_soltatorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFriend_facebookId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getShort != 0 maps 1 to true and 0 to false, while a NULL column stays null, so all
        // three states of the Boolean survive a round trip.
        entity.setIs_soltator_member(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIs_following(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setRequest_status(cursor.isNull(offset + 8) ? null : RequestStatusTypeConverter.fromName(cursor.getString(offset + 8)));
        entity.setNo_of_followers(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setNo_of_following(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setVisibility(cursor.isNull(offset + 11) ? null : UserVisibilityConverter.fromName(cursor.getString(offset + 11)));
        entity.setWine_rating(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRequest_id(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNew_friend(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setFollower_request_status(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setScreen(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setBio(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFeatured(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setPremium_name(cursor.isNull(offset + 19) ? null : SubscriptionNameConverter.fromName(cursor.getString(offset + 19)));
        entity.setValid_until(cursor.isNull(offset + 20) ? null : new Date(cursor.getLong(offset + 20)));
        entity.setBackground_image_url(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLastActivityId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
     }
    
    /**
     * Copies the row id SQLite assigned into the entity and returns it as the key; since _id is
     * the INTEGER PRIMARY KEY, the row id and _id are the same value.
     */
    @Override
    protected final Long updateKeyAfterInsert(UsersFbFriends entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-safe: a null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(UsersFbFriends entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this dereferences the entity, so it expects non-null input; it reports false
     * while the id is still null, as before a first insert.
     */
    @Override
    public boolean hasKey(UsersFbFriends entity) {
        return entity.getId() != null;
    }

    /**
     * Always true; the entity has a setter for every column, which readEntity on an existing
     * entity and updateKeyAfterInsert rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds once the SELECT list and joins shared by loadDeep and queryDeep: this table's columns
     * under alias T, then WINE_IMAGE under T0, then LAST_ACTIVITY under T1, in that order, because
     * loadCurrentDeep reads them back by position.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Calls into daoSession, so deep queries need the two-argument constructor.
            SqlUtils.appendColumns(builder, "T0", daoSession.getWineImageDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getLastActivityDao().getAllColumns());
            builder.append(" FROM USERS_FB_FRIENDS T");
            // LEFT JOIN keeps friends with no matching image or activity; their joined columns
            // come back NULL.
            builder.append(" LEFT JOIN WINE_IMAGE T0 ON T.\"BACKGROUND_IMAGE_URL\"=T0.\"LOCATION\"");
            builder.append(" LEFT JOIN LAST_ACTIVITY T1 ON T.\"LAST_ACTIVITY_ID\"=T1.\"ID\"");
            // Trailing space so text appended after the prefix, such as WHERE in loadDeep or the
            // caller's clause in queryDeep, does not run into the last join condition.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
      
    /**
     * Splits one joined row into three objects by position. With the 23 columns listed in
     * Properties, the WINE_IMAGE block starts at offset 23 and the LAST_ACTIVITY block at 23 plus
     * the WINE_IMAGE column count. The lock flag goes to loadCurrent for the identity scope:
     * loadDeep passes true, while loadAllDeepFromCursor passes false because it already holds the
     * lock.
     */
    protected UsersFbFriends loadCurrentDeep(Cursor cursor, boolean lock) {
        UsersFbFriends entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // Reads the image block with the WINE_IMAGE DAO, so that DAO's column count and order must
        // match what getSelectDeep selected under T0.
        WineImage backgroundImage = loadCurrentOther(daoSession.getWineImageDao(), cursor, offset);
        entity.setBackgroundImage(backgroundImage);
        // Advances past the WINE_IMAGE block so the LAST_ACTIVITY read starts on its own first
        // column; without it, image columns would be read as activity data.
        offset += daoSession.getWineImageDao().getAllColumns().length;

        LastActivity lastActivity = loadCurrentOther(daoSession.getLastActivityDao(), cursor, offset);
        entity.setLastActivity(lastActivity);

        return entity;    
    }

    /**
     * Loads one entity with its joined objects by primary key. assertSinglePk rejects a DAO
     * without a single-column key, and a null key returns null without querying.
     */
    public UsersFbFriends loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the primary-key condition on alias T with a placeholder, bound below to the
        // key's decimal text, e.g. key 42 binds "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows gives null, more than one row throws with the row count, and only exactly
            // one row is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the throw above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UsersFbFriends objects. */
    public List<UsersFbFriends> loadAllDeepFromCursor(Cursor cursor) {
        // Sizes the list to the cursor's row count; an empty cursor fails moveToFirst and returns
        // the empty list without touching the identity scope.
        int count = cursor.getCount();
        List<UsersFbFriends> list = new ArrayList<UsersFbFriends>(count);
        
        if (cursor.moveToFirst()) {
            // When present, the identity scope is locked once for the whole batch and given room
            // for count entries, which is why each row is loaded with lock false; the finally
            // block unlocks it even if a row fails to load.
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
     * Same as loadAllDeepFromCursor but closes the cursor on every path, also when loading throws,
     * so callers must not use the cursor afterwards.
     */
    protected List<UsersFbFriends> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UsersFbFriends> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the prefix's trailing space, so it must carry its
        // own keyword, for example "WHERE T.USER_ID=?" with one selection argument; columns need
        // the T, T0 or T1 alias since all three tables are in scope. An empty where returns every
        // row.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

}
