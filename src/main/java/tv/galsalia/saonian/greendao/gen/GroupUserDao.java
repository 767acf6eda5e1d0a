/*
 * Maps GroupUser objects to the GROUP_USER table for greenDAO. The table has ten columns: _id is
 * an INTEGER key, and every other field, flags such as is_friend included, is stored as TEXT.
 * Writes go through bindValues, which clears the statement and binds each non-null field at its
 * ordinal plus one. Reads go through readEntity, which takes column offset plus ordinal and keeps
 * SQL NULL as Java null. The two bindValues overloads must bind the same way, and the column lists
 * in Properties, createTable, bindValues and readEntity must all change together.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.group.bean.GroupUser;

/**
 * DAO for table "GROUP_USER".
*/
public class GroupUserDao extends AbstractDao<GroupUser, Long> {

    /**
     * createTable and dropTable spell out the quoted table name themselves rather than using this
     * constant, so the two must be kept matching by hand.
     */
    public static final String TABLENAME = "GROUP_USER";

    /**
     * Properties of entity GroupUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key; the other nine are ordinary TEXT
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Group_id = new Property(2, String.class, "group_id", false, "GROUP_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Level = new Property(5, String.class, "level", false, "LEVEL");
        public final static Property Alias = new Property(6, String.class, "alias", false, "ALIAS");
        /**
         * Flags such as is_friend and is_group_user are String properties in TEXT columns, so they
         * hold whatever strings the entity has and no boolean conversion happens here.
         */
        public final static Property Is_friend = new Property(7, String.class, "is_friend", false, "IS_FRIEND");
        public final static Property Certification_ed = new Property(8, String.class, "certification_ed", false, "CERTIFICATION_ED");
        public final static Property Is_group_user = new Property(9, String.class, "is_group_user", false, "IS_GROUP_USER");
    }


    public GroupUserDao(DaoConfig config) {
        super(config);
    }
    
    public GroupUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked; DaoMaster.OpenHelper calls this with false on a
        // fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The SQL column order follows the Property ordinals 0 to 9. A column inserted in the
        // middle would shift every bind index and cursor offset after it.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"GROUP_ID\" TEXT," + // 2: group_id
                "\"NAME\" TEXT," + // 3: name
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"LEVEL\" TEXT," + // 5: level
                "\"ALIAS\" TEXT," + // 6: alias
                "\"IS_FRIEND\" TEXT," + // 7: is_friend
                "\"CERTIFICATION_ED\" TEXT," + // 8: certification_ed
                "\"IS_GROUP_USER\" TEXT);"); // 9: is_group_user
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupUser entity) {
        // Reset so that fields left null on this entity bind as NULL, not as whatever the previous
        // use of the cached statement held.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert _id is NULL and SQLite assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one: id at ordinal 0 uses index 1, and
            // is_group_user at ordinal 9 uses index 10.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(6, level);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(7, alias);
        }
 
        String is_friend = entity.getIs_friend();
        if (is_friend != null) {
            stmt.bindString(8, is_friend);
        }
 
        String certification_ed = entity.getCertification_ed();
        if (certification_ed != null) {
            stmt.bindString(9, certification_ed);
        }
 
        String is_group_user = entity.getIs_group_user();
        if (is_group_user != null) {
            // This is the last column, so the statement has ten parameters in total.
            stmt.bindString(10, is_group_user);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupUser entity) {
        // Same steps as the DatabaseStatement overload, applied to a raw SQLite statement; the two
        // must bind the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(3, group_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(6, level);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(7, alias);
        }
 
        String is_friend = entity.getIs_friend();
        if (is_friend != null) {
            stmt.bindString(8, is_friend);
        }
 
        String certification_ed = entity.getCertification_ed();
        if (certification_ed != null) {
            stmt.bindString(9, certification_ed);
        }
 
        String is_group_user = entity.getIs_group_user();
        if (is_group_user != null) {
            stmt.bindString(10, is_group_user);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column, returning null for a row whose _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupUser readEntity(Cursor cursor, int offset) {
        // Arguments go to the GroupUser constructor in ordinal order. With offset 3, for example,
        // uuid comes from cursor column 4 and is_group_user from column 12.
        GroupUser entity = new GroupUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // group_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // level
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // alias
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // is_friend
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // certification_ed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // is_group_user
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupUser entity, int offset) {
        // Overwrites all ten fields of an existing object, replacing a value with null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroup_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlias(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_friend(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCertification_ed(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_group_user(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupUser entity, long rowId) {
        // Stores the row id SQLite gave the new row in the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupUser entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GroupUser entity) {
        // Needs a non-null entity. It returns false for an object whose id is still null, that is,
        // one that has no row id yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true for every GroupUser.
        return true;
    }
    
}
