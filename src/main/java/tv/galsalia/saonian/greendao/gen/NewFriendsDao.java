/*
 * Converts NewFriends objects to and from rows of the NEW_FRIENDS table through greenDAO's
 * AbstractDao. All columns except the key are TEXT. The base class calls bindValues to fill
 * parameters 1 to 9 for inserts and updates, and calls readEntity or readKey to turn cursor rows
 * back into objects. updateKeyAfterInsert copies the database's new row id onto the entity, and
 * getKey and hasKey depend on it. Property ordinals, CREATE TABLE column order, bind indexes
 * (ordinal + 1) and cursor positions (offset + ordinal) must stay aligned.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.main.bean.NewFriends;

/**
 * DAO for table "NEW_FRIENDS".
*/
public class NewFriendsDao extends AbstractDao<NewFriends, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "NEW_FRIENDS";

    /**
     * Properties of entity NewFriends.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal passed first decides where the field sits in every statement and cursor row.
         * Id at ordinal 0 is the primary key stored in "_id", and My_request at ordinal 8 is bind
         * parameter 9. Adding a column means shifting all of these together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Purpose = new Property(4, String.class, "purpose", false, "PURPOSE");
        public final static Property Other_id = new Property(5, String.class, "other_id", false, "OTHER_ID");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property Note = new Property(7, String.class, "note", false, "NOTE");
        public final static Property My_request = new Property(8, String.class, "my_request", false, "MY_REQUEST");
    }


    public NewFriendsDao(DaoConfig config) {
        super(config);
    }
    
    public NewFriendsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true. Without it, creating a table that
        // already exists fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" as INTEGER PRIMARY KEY is the SQLite row id, so leaving it unbound on insert makes
        // SQLite assign the next id. The other eight columns are plain TEXT with no NOT NULL, so
        // each of them may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_FRIENDS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"PURPOSE\" TEXT," + // 4: purpose
                "\"OTHER_ID\" TEXT," + // 5: other_id
                "\"STATUS\" TEXT," + // 6: status
                "\"NOTE\" TEXT," + // 7: note
                "\"MY_REQUEST\" TEXT);"); // 8: my_request
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true. Otherwise dropping a missing table is an
        // SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_FRIENDS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewFriends entity) {
        // Clearing resets every parameter to NULL before binding. Without it, a reused statement
        // would keep the previous entity's string in any slot whose field is null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays NULL and the insert receives a fresh row id from
            // SQLite.
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            // Each string is bound only if it is non-null, so an empty string is stored as an
            // empty string while null is stored as NULL.
            stmt.bindString(2, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String purpose = entity.getPurpose();
        if (purpose != null) {
            stmt.bindString(5, purpose);
        }
 
        String other_id = entity.getOther_id();
        if (other_id != null) {
            stmt.bindString(6, other_id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        String my_request = entity.getMy_request();
        if (my_request != null) {
            stmt.bindString(9, my_request);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewFriends entity) {
        // Matches the DatabaseStatement overload parameter for parameter, but on Android's
        // SQLiteStatement. Edit both together, or one write path will store different rows than
        // the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
 
        String purpose = entity.getPurpose();
        if (purpose != null) {
            stmt.bindString(5, purpose);
        }
 
        String other_id = entity.getOther_id();
        if (other_id != null) {
            stmt.bindString(6, other_id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
 
        String my_request = entity.getMy_request();
        if (my_request != null) {
            stmt.bindString(9, my_request);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, the start of this entity's columns in the row. A
        // NULL key returns null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewFriends readEntity(Cursor cursor, int offset) {
        // isNull is tested first for each column so that NULL stays null on the entity. The
        // constructor takes values in column order 0 to 8, so reordering the arguments silently
        // swaps fields.
        NewFriends entity = new NewFriends( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // purpose
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // other_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // my_request
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewFriends entity, int offset) {
        // Refreshes an existing object in place from the row, id included. The column mapping must
        // match the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPurpose(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOther_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMy_request(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NewFriends entity, long rowId) {
        // Stores the id SQLite chose. For example, rowId 12 sets id to 12 and returns 12, after
        // which hasKey is true and updates address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewFriends entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NewFriends entity) {
        // entity is dereferenced directly, so it must not be null. The method is true only when an
        // id is present.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // true lets the base class write into these entities, such as setting the key after
        // insert.
        return true;
    }
    
}
