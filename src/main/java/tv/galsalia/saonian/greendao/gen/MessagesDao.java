/*
 * Maps Messages objects to and from rows of the MESSAGES table in SQLite, built on greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. On writes, the base class passes a
 * prepared statement to bindValues, which fills parameters 1 to 11 in column order. On reads,
 * cursor rows go through readEntity, and readKey pulls out only the key. After an insert,
 * updateKeyAfterInsert stores the new row id on the entity, which getKey and hasKey then report.
 * The column order in Properties, the CREATE TABLE text, the bind indexes and the cursor offsets
 * must all agree, or values land in the wrong fields.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.msgserver.bean.Messages;

/**
 * DAO for table "MESSAGES".
*/
public class MessagesDao extends AbstractDao<Messages, Long> {

    /**
     * Queries use this name, and it must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGES";

    /**
     * Properties of entity Messages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A Property's first argument is its column ordinal. The bind index is ordinal + 1 and the
         * cursor column is offset + ordinal, so Id at ordinal 0 is parameter 1 and Is_disturb at
         * ordinal 10 is parameter 11. Only Id is flagged as the primary key, and it maps to the
         * "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Msg = new Property(4, String.class, "msg", false, "MSG");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property Time = new Property(6, String.class, "time", false, "TIME");
        public final static Property Notes = new Property(7, String.class, "notes", false, "NOTES");
        public final static Property Not_read_msg_num = new Property(8, Integer.class, "not_read_msg_num", false, "NOT_READ_MSG_NUM");
        public final static Property Is_top = new Property(9, Integer.class, "is_top", false, "IS_TOP");
        /**
         * Is_disturb is a Boolean on the entity but an INTEGER column in the table, so the bind
         * and read code convert it to and from 1 and 0.
         */
        public final static Property Is_disturb = new Property(10, Boolean.class, "is_disturb", false, "IS_DISTURB");
    }


    public MessagesDao(DaoConfig config) {
        super(config);
    }
    
    public MessagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, which makes SQLite treat it as the row id, so an
        // insert with this parameter unbound gets the next free id. Each column's position here
        // must match its Properties ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG_ID\" TEXT," + // 1: msg_id
                "\"TYPE\" INTEGER," + // 2: type
                "\"TITLE\" TEXT," + // 3: title
                "\"MSG\" TEXT," + // 4: msg
                "\"IMAGE\" TEXT," + // 5: image
                "\"TIME\" TEXT," + // 6: time
                "\"NOTES\" TEXT," + // 7: notes
                "\"NOT_READ_MSG_NUM\" INTEGER," + // 8: not_read_msg_num
                "\"IS_TOP\" INTEGER," + // 9: is_top
                "\"IS_DISTURB\" INTEGER);"); // 10: is_disturb
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // If ifExists is false and the table is absent, execSQL raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Messages entity) {
        // The same statement can be reused for many entities. Clearing first resets every
        // parameter to NULL, so a field that is null on this entity is stored as NULL and does not
        // carry over the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so on insert SQLite picks the row id itself.
            stmt.bindLong(1, id);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(2, msg_id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The null check comes before unboxing, so a null Integer never throws. A present
            // value is widened to long, for example type 3 binds as 3L.
            stmt.bindLong(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(8, notes);
        }
 
        Integer not_read_msg_num = entity.getNot_read_msg_num();
        if (not_read_msg_num != null) {
            stmt.bindLong(9, not_read_msg_num);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(10, is_top);
        }
 
        Boolean is_disturb = entity.getIs_disturb();
        if (is_disturb != null) {
            // true is stored as 1 and false as 0, while null leaves the column NULL, so the column
            // can hold three distinct states.
            stmt.bindLong(11, is_disturb ? 1L: 0L);
        }
    }

    /**
     * Binds the same eleven parameters as the DatabaseStatement overload, but on Android's
     * SQLiteStatement. Both overloads must change together, or the two write paths will store
     * different rows for the same entity.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Messages entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(2, msg_id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(7, time);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(8, notes);
        }
 
        Integer not_read_msg_num = entity.getNot_read_msg_num();
        if (not_read_msg_num != null) {
            stmt.bindLong(9, not_read_msg_num);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(10, is_top);
        }
 
        Boolean is_disturb = entity.getIs_disturb();
        if (is_disturb != null) {
            stmt.bindLong(11, is_disturb ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, which is 0 for a
        // plain query. Checking isNull first returns null for a NULL key instead of the 0 that
        // getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Messages readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before it is read, because getInt and getLong return
        // 0 for NULL, which would turn a missing value into a real one. The constructor arguments
        // follow the column order. is_disturb is read as a short compared with 0, so a stored 1
        // gives true and 0 gives false.
        Messages entity = new Messages( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // notes
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // not_read_msg_num
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // is_top
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // is_disturb
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Messages entity, int offset) {
        // Overwrites every field of an existing entity in place, including its id, using the same
        // mapping as the readEntity that builds a new object. The two must be kept in step when
        // columns change.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNotes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNot_read_msg_num(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIs_top(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // Any nonzero stored value reads back as true, for example both 1 and 2.
        entity.setIs_disturb(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Messages entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. For example, inserting an entity whose
        // id is null with rowId 7 sets id to 7 and returns 7, so hasKey becomes true and later
        // updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Messages entity) {
        // A null entity gives null here instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Messages entity) {
        // Unlike getKey, this reads entity without a null check, so callers must pass a non-null
        // entity. A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write back into entities of this type, for example
        // setting the key after an insert.
        return true;
    }
    
}
