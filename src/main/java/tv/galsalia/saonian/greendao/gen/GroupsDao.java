/*
 * Maps Groups objects to the seventeen-column GROUPS table for greenDAO. Values cross three
 * representations: String fields are TEXT, Integer fields such as type and is_top are INTEGER
 * bound with bindLong, and the Boolean fields is_disturb and is_show_name are INTEGER columns
 * holding 1 or 0. bindValues clears the statement and writes each non-null field at its ordinal
 * plus one. readEntity reads column offset plus ordinal and turns SQL NULL into Java null, and
 * updateKeyAfterInsert copies the assigned row id back. Properties, createTable, both bindValues
 * overloads and both readEntity methods share one column order and must be edited as a set.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.group.bean.Groups;

/**
 * DAO for table "GROUPS".
*/
public class GroupsDao extends AbstractDao<Groups, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out itself. Changing only this
     * constant leaves those statements using the old name.
     */
    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property Chat_group_sn = new Property(2, String.class, "chat_group_sn", false, "CHAT_GROUP_SN");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Master_main_school_name = new Property(4, String.class, "master_main_school_name", false, "MASTER_MAIN_SCHOOL_NAME");
        /**
         * type, group_class and is_top are Integer properties, so they land in INTEGER columns
         * rather than text.
         */
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property Group_class = new Property(6, Integer.class, "group_class", false, "GROUP_CLASS");
        public final static Property Is_top = new Property(7, Integer.class, "is_top", false, "IS_TOP");
        /**
         * Boolean properties are stored as 0 or 1 in an INTEGER column; the table declares no
         * boolean type.
         */
        public final static Property Is_disturb = new Property(8, Boolean.class, "is_disturb", false, "IS_DISTURB");
        public final static Property My_level = new Property(9, String.class, "my_level", false, "MY_LEVEL");
        public final static Property Joined_state = new Property(10, String.class, "joined_state", false, "JOINED_STATE");
        /**
         * joined_user_count and inviting_user_count are String properties in TEXT columns. SQL
         * ordering on them is therefore by text, where "10" sorts before "9".
         */
        public final static Property Joined_user_count = new Property(11, String.class, "joined_user_count", false, "JOINED_USER_COUNT");
        public final static Property Inviting_user_count = new Property(12, String.class, "inviting_user_count", false, "INVITING_USER_COUNT");
        public final static Property My_alias = new Property(13, String.class, "my_alias", false, "MY_ALIAS");
        public final static Property My_note = new Property(14, String.class, "my_note", false, "MY_NOTE");
        public final static Property Is_show_name = new Property(15, Boolean.class, "is_show_name", false, "IS_SHOW_NAME");
        public final static Property Bulletin = new Property(16, String.class, "bulletin", false, "BULLETIN");
    }


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The constraint is empty unless ifNotExists is set, giving a plain CREATE TABLE that
        // fails if GROUPS already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Seventeen columns, listed in the same order as the Property ordinals 0 to 16.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AVATAR\" TEXT," + // 1: avatar
                "\"CHAT_GROUP_SN\" TEXT," + // 2: chat_group_sn
                "\"NAME\" TEXT," + // 3: name
                "\"MASTER_MAIN_SCHOOL_NAME\" TEXT," + // 4: master_main_school_name
                "\"TYPE\" INTEGER," + // 5: type
                "\"GROUP_CLASS\" INTEGER," + // 6: group_class
                "\"IS_TOP\" INTEGER," + // 7: is_top
                "\"IS_DISTURB\" INTEGER," + // 8: is_disturb
                "\"MY_LEVEL\" TEXT," + // 9: my_level
                "\"JOINED_STATE\" TEXT," + // 10: joined_state
                "\"JOINED_USER_COUNT\" TEXT," + // 11: joined_user_count
                "\"INVITING_USER_COUNT\" TEXT," + // 12: inviting_user_count
                "\"MY_ALIAS\" TEXT," + // 13: my_alias
                "\"MY_NOTE\" TEXT," + // 14: my_note
                "\"IS_SHOW_NAME\" INTEGER," + // 15: is_show_name
                "\"BULLETIN\" TEXT);"); // 16: bulletin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Groups entity) {
        // Cleared so that a null field leaves its parameter NULL instead of the value bound for
        // the entity handled before.
        stmt.clearBindings();
 
        // When id is null, nothing is bound at index 1, so an insert leaves _id NULL and SQLite
        // picks the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
 
        String chat_group_sn = entity.getChat_group_sn();
        if (chat_group_sn != null) {
            stmt.bindString(3, chat_group_sn);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String master_main_school_name = entity.getMaster_main_school_name();
        if (master_main_school_name != null) {
            stmt.bindString(5, master_main_school_name);
        }
 
        // The Integer widens to long for binding, so a type of 3 is stored as INTEGER 3; a null
        // type stays unbound and is stored as NULL.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        Integer group_class = entity.getGroup_class();
        if (group_class != null) {
            stmt.bindLong(7, group_class);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(8, is_top);
        }
 
        Boolean is_disturb = entity.getIs_disturb();
        if (is_disturb != null) {
            // true is stored as 1 and false as 0; a null Boolean stays unbound and becomes NULL.
            stmt.bindLong(9, is_disturb ? 1L: 0L);
        }
 
        String my_level = entity.getMy_level();
        if (my_level != null) {
            stmt.bindString(10, my_level);
        }
 
        String joined_state = entity.getJoined_state();
        if (joined_state != null) {
            stmt.bindString(11, joined_state);
        }
 
        String joined_user_count = entity.getJoined_user_count();
        if (joined_user_count != null) {
            stmt.bindString(12, joined_user_count);
        }
 
        String inviting_user_count = entity.getInviting_user_count();
        if (inviting_user_count != null) {
            stmt.bindString(13, inviting_user_count);
        }
 
        String my_alias = entity.getMy_alias();
        if (my_alias != null) {
            stmt.bindString(14, my_alias);
        }
 
        String my_note = entity.getMy_note();
        if (my_note != null) {
            stmt.bindString(15, my_note);
        }
 
        Boolean is_show_name = entity.getIs_show_name();
        if (is_show_name != null) {
            // The same 1 or 0 encoding is used for is_show_name, at index 16 for ordinal 15.
            stmt.bindLong(16, is_show_name ? 1L: 0L);
        }
 
        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            // Index 17 is the last parameter, matching ordinal 16 for bulletin.
            stmt.bindString(17, bulletin);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Groups entity) {
        // Raw SQLite statement variant. It must bind the same indexes with the same conversions as
        // the DatabaseStatement overload above, or rows would differ depending on the write path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(2, avatar);
        }
 
        String chat_group_sn = entity.getChat_group_sn();
        if (chat_group_sn != null) {
            stmt.bindString(3, chat_group_sn);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String master_main_school_name = entity.getMaster_main_school_name();
        if (master_main_school_name != null) {
            stmt.bindString(5, master_main_school_name);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        Integer group_class = entity.getGroup_class();
        if (group_class != null) {
            stmt.bindLong(7, group_class);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(8, is_top);
        }
 
        Boolean is_disturb = entity.getIs_disturb();
        if (is_disturb != null) {
            // Booleans are again written as 1 or 0, so readEntity can decode them with a non-zero
            // test.
            stmt.bindLong(9, is_disturb ? 1L: 0L);
        }
 
        String my_level = entity.getMy_level();
        if (my_level != null) {
            stmt.bindString(10, my_level);
        }
 
        String joined_state = entity.getJoined_state();
        if (joined_state != null) {
            stmt.bindString(11, joined_state);
        }
 
        String joined_user_count = entity.getJoined_user_count();
        if (joined_user_count != null) {
            stmt.bindString(12, joined_user_count);
        }
 
        String inviting_user_count = entity.getInviting_user_count();
        if (inviting_user_count != null) {
            stmt.bindString(13, inviting_user_count);
        }
 
        String my_alias = entity.getMy_alias();
        if (my_alias != null) {
            stmt.bindString(14, my_alias);
        }
 
        String my_note = entity.getMy_note();
        if (my_note != null) {
            stmt.bindString(15, my_note);
        }
 
        Boolean is_show_name = entity.getIs_show_name();
        if (is_show_name != null) {
            stmt.bindLong(16, is_show_name ? 1L: 0L);
        }
 
        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(17, bulletin);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns just the primary key from column offset, or null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // Each column is tested for NULL before reading, so absent values stay null. Boolean
        // columns are decoded by comparing with zero: a stored 1 gives true, 0 gives false, and
        // any other non-zero value such as 2 also gives true.
        Groups entity = new Groups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // avatar
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chat_group_sn
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // master_main_school_name
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // group_class
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // is_top
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // is_disturb
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // my_level
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // joined_state
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // joined_user_count
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // inviting_user_count
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // my_alias
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // my_note
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // is_show_name
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // bulletin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Refills an existing Groups object from one row, in the same order and with the same
        // conversions as the constructor form, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChat_group_sn(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMaster_main_school_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setGroup_class(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIs_top(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // getShort reads the stored 0 or 1, and the != 0 test turns it back into a Boolean.
        entity.setIs_disturb(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setMy_level(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setJoined_state(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJoined_user_count(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setInviting_user_count(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMy_alias(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMy_note(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIs_show_name(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setBulletin(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Groups entity, long rowId) {
        // Copies the new row id into the entity and returns it as the key; for example, row id 7
        // makes getId() return 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Groups entity) {
        // A null entity gives a null key. Otherwise the result is the id, which is null for an
        // entity created without one and not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Groups entity) {
        // Calls getId on the argument, so the entity must not be null. false means the object has
        // no row id yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Always true, so every Groups object is reported as updatable.
        return true;
    }
    
}
