/*
 * Persists UserMessage objects in the USER_MESSAGE table and reads them back, using greenDAO's
 * AbstractDao. The row has 25 columns: the row-id key, TEXT columns for strings, INTEGER columns
 * for Integer fields, and REAL columns for the two Double coordinates. For inserts and updates the
 * base class passes a statement to bindValues, which fills parameters 1 to 25. Query rows come
 * back through readEntity or readKey. updateKeyAfterInsert stores the generated id on the entity,
 * which getKey and hasKey then report. Ordinals, schema order, bind indexes and cursor offsets
 * must all agree.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.msgserver.bean.UserMessage;

/**
 * DAO for table "USER_MESSAGE".
*/
public class UserMessageDao extends AbstractDao<UserMessage, Long> {

    /**
     * Must equal the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_MESSAGE";

    /**
     * Properties of entity UserMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal gives the field's slot: bind parameter ordinal + 1, cursor column offset +
         * ordinal. Id at 0 is the primary key in "_id", and Card_user_head at 24 is parameter 25.
         * A new column changes the numbers of everything after it in every method.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Target_id = new Property(1, String.class, "target_id", false, "TARGET_ID");
        public final static Property Msg_id = new Property(2, String.class, "msg_id", false, "MSG_ID");
        public final static Property Msg_time = new Property(3, String.class, "msg_time", false, "MSG_TIME");
        /**
         * Msg_type, Msg_kind, Msg_voice_length, Is_me and Is_send are Integer-typed and stored in
         * INTEGER columns. They are bound with bindLong and read with getInt.
         */
        public final static Property Msg_type = new Property(4, Integer.class, "msg_type", false, "MSG_TYPE");
        public final static Property Msg_kind = new Property(5, Integer.class, "msg_kind", false, "MSG_KIND");
        public final static Property Msg_content = new Property(6, String.class, "msg_content", false, "MSG_CONTENT");
        public final static Property Msg_voice_length = new Property(7, Integer.class, "msg_voice_length", false, "MSG_VOICE_LENGTH");
        public final static Property From_user_id = new Property(8, String.class, "from_user_id", false, "FROM_USER_ID");
        public final static Property From_user_name = new Property(9, String.class, "from_user_name", false, "FROM_USER_NAME");
        public final static Property From_user_head = new Property(10, String.class, "from_user_head", false, "FROM_USER_HEAD");
        public final static Property From_user_place = new Property(11, String.class, "from_user_place", false, "FROM_USER_PLACE");
        public final static Property From_user_school = new Property(12, String.class, "from_user_school", false, "FROM_USER_SCHOOL");
        public final static Property Is_me = new Property(13, Integer.class, "is_me", false, "IS_ME");
        public final static Property Is_send = new Property(14, Integer.class, "is_send", false, "IS_SEND");
        public final static Property Img_url = new Property(15, String.class, "img_url", false, "IMG_URL");
        public final static Property Img_thum = new Property(16, String.class, "img_thum", false, "IMG_THUM");
        public final static Property Img_local = new Property(17, String.class, "img_local", false, "IMG_LOCAL");
        /**
         * Latitude and Longitude are the only Double fields, mapped to REAL columns, bound with
         * bindDouble and read with getDouble.
         */
        public final static Property Latitude = new Property(18, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(19, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Poi = new Property(20, String.class, "poi", false, "POI");
        public final static Property Extra = new Property(21, String.class, "extra", false, "EXTRA");
        public final static Property Card_user_id = new Property(22, String.class, "card_user_id", false, "CARD_USER_ID");
        public final static Property Card_user_name = new Property(23, String.class, "card_user_name", false, "CARD_USER_NAME");
        public final static Property Card_user_head = new Property(24, String.class, "card_user_head", false, "CARD_USER_HEAD");
    }


    public UserMessageDao(DaoConfig config) {
        super(config);
    }
    
    public UserMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true. Otherwise creating an existing
        // table is an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY is SQLite's row id and is filled in automatically when left
        // unbound on insert. No column carries NOT NULL, so every other field may be stored as
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TARGET_ID\" TEXT," + // 1: target_id
                "\"MSG_ID\" TEXT," + // 2: msg_id
                "\"MSG_TIME\" TEXT," + // 3: msg_time
                "\"MSG_TYPE\" INTEGER," + // 4: msg_type
                "\"MSG_KIND\" INTEGER," + // 5: msg_kind
                "\"MSG_CONTENT\" TEXT," + // 6: msg_content
                "\"MSG_VOICE_LENGTH\" INTEGER," + // 7: msg_voice_length
                "\"FROM_USER_ID\" TEXT," + // 8: from_user_id
                "\"FROM_USER_NAME\" TEXT," + // 9: from_user_name
                "\"FROM_USER_HEAD\" TEXT," + // 10: from_user_head
                "\"FROM_USER_PLACE\" TEXT," + // 11: from_user_place
                "\"FROM_USER_SCHOOL\" TEXT," + // 12: from_user_school
                "\"IS_ME\" INTEGER," + // 13: is_me
                "\"IS_SEND\" INTEGER," + // 14: is_send
                "\"IMG_URL\" TEXT," + // 15: img_url
                "\"IMG_THUM\" TEXT," + // 16: img_thum
                "\"IMG_LOCAL\" TEXT," + // 17: img_local
                "\"LATITUDE\" REAL," + // 18: latitude
                "\"LONGITUDE\" REAL," + // 19: longitude
                "\"POI\" TEXT," + // 20: poi
                "\"EXTRA\" TEXT," + // 21: extra
                "\"CARD_USER_ID\" TEXT," + // 22: card_user_id
                "\"CARD_USER_NAME\" TEXT," + // 23: card_user_name
                "\"CARD_USER_HEAD\" TEXT);"); // 24: card_user_head
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserMessage entity) {
        // The statement may be reused across entities. Clearing first sets all 25 parameters to
        // NULL, so a null field stores NULL and never inherits the earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With id null, parameter 1 stays NULL and SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }
 
        String target_id = entity.getTarget_id();
        if (target_id != null) {
            stmt.bindString(2, target_id);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(3, msg_id);
        }
 
        String msg_time = entity.getMsg_time();
        if (msg_time != null) {
            stmt.bindString(4, msg_time);
        }
 
        Integer msg_type = entity.getMsg_type();
        if (msg_type != null) {
            // The null test guards the unboxing. A present Integer is widened to long, for example
            // msg_type 2 binds as 2L.
            stmt.bindLong(5, msg_type);
        }
 
        Integer msg_kind = entity.getMsg_kind();
        if (msg_kind != null) {
            stmt.bindLong(6, msg_kind);
        }
 
        String msg_content = entity.getMsg_content();
        if (msg_content != null) {
            stmt.bindString(7, msg_content);
        }
 
        Integer msg_voice_length = entity.getMsg_voice_length();
        if (msg_voice_length != null) {
            // A null length stays NULL, which keeps it distinct from a stored 0.
            stmt.bindLong(8, msg_voice_length);
        }
 
        String from_user_id = entity.getFrom_user_id();
        if (from_user_id != null) {
            stmt.bindString(9, from_user_id);
        }
 
        String from_user_name = entity.getFrom_user_name();
        if (from_user_name != null) {
            stmt.bindString(10, from_user_name);
        }
 
        String from_user_head = entity.getFrom_user_head();
        if (from_user_head != null) {
            stmt.bindString(11, from_user_head);
        }
 
        String from_user_place = entity.getFrom_user_place();
        if (from_user_place != null) {
            stmt.bindString(12, from_user_place);
        }
 
        String from_user_school = entity.getFrom_user_school();
        if (from_user_school != null) {
            stmt.bindString(13, from_user_school);
        }
 
        Integer is_me = entity.getIs_me();
        if (is_me != null) {
            // is_me and is_send are plain Integer columns, not booleans, so any int value is
            // stored unchanged.
            stmt.bindLong(14, is_me);
        }
 
        Integer is_send = entity.getIs_send();
        if (is_send != null) {
            stmt.bindLong(15, is_send);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(16, img_url);
        }
 
        String img_thum = entity.getImg_thum();
        if (img_thum != null) {
            stmt.bindString(17, img_thum);
        }
 
        String img_local = entity.getImg_local();
        if (img_local != null) {
            stmt.bindString(18, img_local);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Stored as REAL. Because the null check comes first, an unknown coordinate is NULL
            // rather than 0.0, which is itself a valid latitude.
            stmt.bindDouble(19, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Bound independently of latitude, so a row can end up with one coordinate set and the
            // other NULL.
            stmt.bindDouble(20, longitude);
        }
 
        String poi = entity.getPoi();
        if (poi != null) {
            stmt.bindString(21, poi);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(22, extra);
        }
 
        String card_user_id = entity.getCard_user_id();
        if (card_user_id != null) {
            stmt.bindString(23, card_user_id);
        }
 
        String card_user_name = entity.getCard_user_name();
        if (card_user_name != null) {
            stmt.bindString(24, card_user_name);
        }
 
        String card_user_head = entity.getCard_user_head();
        if (card_user_head != null) {
            // Last parameter. Its index, 25, is the Card_user_head ordinal 24 plus 1.
            stmt.bindString(25, card_user_head);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserMessage entity) {
        // Repeats the DatabaseStatement overload's 25 binds on Android's SQLiteStatement. The two
        // must stay identical in order and type, or rows written through one path will differ from
        // the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String target_id = entity.getTarget_id();
        if (target_id != null) {
            stmt.bindString(2, target_id);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(3, msg_id);
        }
 
        String msg_time = entity.getMsg_time();
        if (msg_time != null) {
            stmt.bindString(4, msg_time);
        }
 
        Integer msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindLong(5, msg_type);
        }
 
        Integer msg_kind = entity.getMsg_kind();
        if (msg_kind != null) {
            stmt.bindLong(6, msg_kind);
        }
 
        String msg_content = entity.getMsg_content();
        if (msg_content != null) {
            stmt.bindString(7, msg_content);
        }
 
        Integer msg_voice_length = entity.getMsg_voice_length();
        if (msg_voice_length != null) {
            stmt.bindLong(8, msg_voice_length);
        }
 
        String from_user_id = entity.getFrom_user_id();
        if (from_user_id != null) {
            stmt.bindString(9, from_user_id);
        }
 
        String from_user_name = entity.getFrom_user_name();
        if (from_user_name != null) {
            stmt.bindString(10, from_user_name);
        }
 
        String from_user_head = entity.getFrom_user_head();
        if (from_user_head != null) {
            stmt.bindString(11, from_user_head);
        }
 
        String from_user_place = entity.getFrom_user_place();
        if (from_user_place != null) {
            stmt.bindString(12, from_user_place);
        }
 
        String from_user_school = entity.getFrom_user_school();
        if (from_user_school != null) {
            stmt.bindString(13, from_user_school);
        }
 
        Integer is_me = entity.getIs_me();
        if (is_me != null) {
            stmt.bindLong(14, is_me);
        }
 
        Integer is_send = entity.getIs_send();
        if (is_send != null) {
            stmt.bindLong(15, is_send);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(16, img_url);
        }
 
        String img_thum = entity.getImg_thum();
        if (img_thum != null) {
            stmt.bindString(17, img_thum);
        }
 
        String img_local = entity.getImg_local();
        if (img_local != null) {
            stmt.bindString(18, img_local);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Same REAL binding as the other overload. Null coordinates stay NULL.
            stmt.bindDouble(19, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(20, longitude);
        }
 
        String poi = entity.getPoi();
        if (poi != null) {
            stmt.bindString(21, poi);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(22, extra);
        }
 
        String card_user_id = entity.getCard_user_id();
        if (card_user_id != null) {
            stmt.bindString(23, card_user_id);
        }
 
        String card_user_name = entity.getCard_user_name();
        if (card_user_name != null) {
            stmt.bindString(24, card_user_name);
        }
 
        String card_user_head = entity.getCard_user_head();
        if (card_user_head != null) {
            // Final bind at index 25, matching the other overload.
            stmt.bindString(25, card_user_head);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, 0 for a plain query.
        // A NULL key returns null instead of getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserMessage readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull before reading, because getInt, getLong and getDouble
        // return 0 for NULL and would otherwise turn a missing value into a real one. Arguments
        // follow column order 0 to 24, so swapping two with the same type, such as msg_type and
        // msg_kind, would compile but mix up the fields.
        UserMessage entity = new UserMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // target_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msg_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msg_time
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // msg_type
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msg_kind
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msg_content
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // msg_voice_length
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // from_user_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // from_user_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // from_user_head
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // from_user_place
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // from_user_school
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // is_me
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // is_send
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // img_url
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // img_thum
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // img_local
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // latitude
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // longitude
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // poi
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // extra
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // card_user_id
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // card_user_name
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // card_user_head
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserMessage entity, int offset) {
        // Refreshes an existing entity in place from the current row, overwriting all 25 fields
        // including the id. The offsets must match the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTarget_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsg_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsg_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg_type(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMsg_kind(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMsg_content(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsg_voice_length(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFrom_user_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFrom_user_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFrom_user_head(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFrom_user_place(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFrom_user_school(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIs_me(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIs_send(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setImg_url(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setImg_thum(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setImg_local(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // A NULL coordinate comes back as null, not 0.0, keeping missing locations distinct from
        // real ones.
        entity.setLatitude(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setLongitude(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setPoi(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setExtra(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCard_user_id(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCard_user_name(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCard_user_head(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserMessage entity, long rowId) {
        // rowId is the id SQLite gave the new row. For example, inserting with id null and rowId
        // 42 sets id to 42 and returns 42, after which hasKey is true and updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserMessage entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserMessage entity) {
        // entity is dereferenced without a check, so callers must not pass null. The result is
        // false until an id has been assigned.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // true permits the base class to write into these entities, for example storing the key
        // after insert.
        return true;
    }
    
}
