/*
 * Maps Friend entities to rows of the FRIEND table for greenDAO. Properties fixes each field's
 * ordinal, Java name and column name. createTable lays the columns out in the same order, both
 * bindValues overloads write a field at ordinal plus one, and the readEntity methods read it at
 * offset plus ordinal. Because all four places rely on that one order, adding or moving a field
 * means changing all of them together. Booleans are stored as INTEGER 1 or 0, and a null field
 * becomes SQL NULL and reads back as null.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.main.bean.Friend;

/**
 * DAO for table "FRIEND".
*/
public class FriendDao extends AbstractDao<Friend, Long> {

    /**
     * createTable and dropTable spell this name as a quoted literal rather than reading the
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, which equals the column's position in createTable and
         * its cursor offset in readEntity; true marks Id as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, String.class, "user_id", false, "USER_ID");
        public final static Property User_name = new Property(2, String.class, "user_name", false, "USER_NAME");
        public final static Property User_head = new Property(3, String.class, "user_head", false, "USER_HEAD");
        public final static Property User_account_num = new Property(4, String.class, "user_account_num", false, "USER_ACCOUNT_NUM");
        /**
         * Sex and Is_top are Integer, not Boolean, so they keep their full int value instead of
         * being reduced to 1 or 0.
         */
        public final static Property Sex = new Property(5, Integer.class, "sex", false, "SEX");
        /**
         * Boolean properties live in INTEGER columns: bindValues writes 1 or 0, and readEntity
         * turns any non-zero value back into true.
         */
        public final static Property Is_friend = new Property(6, Boolean.class, "is_friend", false, "IS_FRIEND");
        public final static Property Is_email = new Property(7, Boolean.class, "is_email", false, "IS_EMAIL");
        public final static Property Is_photo = new Property(8, Boolean.class, "is_photo", false, "IS_PHOTO");
        public final static Property Is_verified = new Property(9, Boolean.class, "is_verified", false, "IS_VERIFIED");
        public final static Property Remark = new Property(10, String.class, "remark", false, "REMARK");
        public final static Property Phone_num = new Property(11, String.class, "phone_num", false, "PHONE_NUM");
        public final static Property School = new Property(12, String.class, "school", false, "SCHOOL");
        public final static Property Birthplace = new Property(13, String.class, "birthplace", false, "BIRTHPLACE");
        public final static Property Native_place_province_code = new Property(14, String.class, "native_place_province_code", false, "NATIVE_PLACE_PROVINCE_CODE");
        public final static Property Native_place_city_code = new Property(15, String.class, "native_place_city_code", false, "NATIVE_PLACE_CITY_CODE");
        public final static Property Native_place_area_code = new Property(16, String.class, "native_place_area_code", false, "NATIVE_PLACE_AREA_CODE");
        public final static Property Is_top = new Property(17, Integer.class, "is_top", false, "IS_TOP");
        public final static Property Is_disturb = new Property(18, Boolean.class, "is_disturb", false, "IS_DISTURB");
        /**
         * Is_markfriend has ordinal 19 and is the last column, so bindValues uses indices 1
         * through 20 and readEntity reads offset + 0 through offset + 19.
         */
        public final static Property Is_markfriend = new Property(19, Boolean.class, "is_markfriend", false, "IS_MARKFRIEND");
    }


    /**
     * Builds the DAO from a config alone, with no owning session.
     */
    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession calls this constructor and passes itself, which ties the DAO to that session.
     */
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FRIEND" (...), so
        // running it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid. Inserting with a null id
        // therefore lets the database pick the key, and updateKeyAfterInsert copies it back into
        // the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: user_id
                "\"USER_NAME\" TEXT," + // 2: user_name
                "\"USER_HEAD\" TEXT," + // 3: user_head
                "\"USER_ACCOUNT_NUM\" TEXT," + // 4: user_account_num
                "\"SEX\" INTEGER," + // 5: sex
                "\"IS_FRIEND\" INTEGER," + // 6: is_friend
                "\"IS_EMAIL\" INTEGER," + // 7: is_email
                "\"IS_PHOTO\" INTEGER," + // 8: is_photo
                "\"IS_VERIFIED\" INTEGER," + // 9: is_verified
                "\"REMARK\" TEXT," + // 10: remark
                "\"PHONE_NUM\" TEXT," + // 11: phone_num
                "\"SCHOOL\" TEXT," + // 12: school
                "\"BIRTHPLACE\" TEXT," + // 13: birthplace
                "\"NATIVE_PLACE_PROVINCE_CODE\" TEXT," + // 14: native_place_province_code
                "\"NATIVE_PLACE_CITY_CODE\" TEXT," + // 15: native_place_city_code
                "\"NATIVE_PLACE_AREA_CODE\" TEXT," + // 16: native_place_area_code
                "\"IS_TOP\" INTEGER," + // 17: is_top
                "\"IS_DISTURB\" INTEGER," + // 18: is_disturb
                "\"IS_MARKFRIEND\" INTEGER);"); // 19: is_markfriend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // Unbound parameters are NULL, so clearing first stops a value from an entity bound
        // earlier on a reused statement from leaking into a null field of this one.
        stmt.clearBindings();
 
        // SQL parameters are 1-based, so a property with ordinal n binds at index n + 1; for
        // example, id (ordinal 0) binds at index 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(3, user_name);
        }
 
        String user_head = entity.getUser_head();
        if (user_head != null) {
            stmt.bindString(4, user_head);
        }
 
        String user_account_num = entity.getUser_account_num();
        if (user_account_num != null) {
            stmt.bindString(5, user_account_num);
        }
 
        // Integer fields bind as long values, so Sex, ordinal 5, with the value 2 is stored as
        // INTEGER 2 at index 6.
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(6, sex);
        }
 
        // A Boolean is bound as 1L or 0L; a null Boolean is skipped and stays NULL, which
        // readEntity maps back to null, not false.
        Boolean is_friend = entity.getIs_friend();
        if (is_friend != null) {
            stmt.bindLong(7, is_friend ? 1L: 0L);
        }
 
        Boolean is_email = entity.getIs_email();
        if (is_email != null) {
            stmt.bindLong(8, is_email ? 1L: 0L);
        }
 
        Boolean is_photo = entity.getIs_photo();
        if (is_photo != null) {
            stmt.bindLong(9, is_photo ? 1L: 0L);
        }
 
        Boolean is_verified = entity.getIs_verified();
        if (is_verified != null) {
            stmt.bindLong(10, is_verified ? 1L: 0L);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
 
        String phone_num = entity.getPhone_num();
        if (phone_num != null) {
            stmt.bindString(12, phone_num);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(13, school);
        }
 
        String birthplace = entity.getBirthplace();
        if (birthplace != null) {
            stmt.bindString(14, birthplace);
        }
 
        String native_place_province_code = entity.getNative_place_province_code();
        if (native_place_province_code != null) {
            stmt.bindString(15, native_place_province_code);
        }
 
        String native_place_city_code = entity.getNative_place_city_code();
        if (native_place_city_code != null) {
            stmt.bindString(16, native_place_city_code);
        }
 
        String native_place_area_code = entity.getNative_place_area_code();
        if (native_place_area_code != null) {
            stmt.bindString(17, native_place_area_code);
        }
 
        // Is_top is bound as a plain integer like sex, with no 1-or-0 conversion.
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(18, is_top);
        }
 
        Boolean is_disturb = entity.getIs_disturb();
        if (is_disturb != null) {
            stmt.bindLong(19, is_disturb ? 1L: 0L);
        }
 
        Boolean is_markfriend = entity.getIs_markfriend();
        if (is_markfriend != null) {
            stmt.bindLong(20, is_markfriend ? 1L: 0L);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but on the raw Android
     * SQLiteStatement; indices and null handling in the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(2, user_id);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(3, user_name);
        }
 
        String user_head = entity.getUser_head();
        if (user_head != null) {
            stmt.bindString(4, user_head);
        }
 
        String user_account_num = entity.getUser_account_num();
        if (user_account_num != null) {
            stmt.bindString(5, user_account_num);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(6, sex);
        }
 
        Boolean is_friend = entity.getIs_friend();
        if (is_friend != null) {
            stmt.bindLong(7, is_friend ? 1L: 0L);
        }
 
        Boolean is_email = entity.getIs_email();
        if (is_email != null) {
            stmt.bindLong(8, is_email ? 1L: 0L);
        }
 
        Boolean is_photo = entity.getIs_photo();
        if (is_photo != null) {
            stmt.bindLong(9, is_photo ? 1L: 0L);
        }
 
        Boolean is_verified = entity.getIs_verified();
        if (is_verified != null) {
            stmt.bindLong(10, is_verified ? 1L: 0L);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
 
        String phone_num = entity.getPhone_num();
        if (phone_num != null) {
            stmt.bindString(12, phone_num);
        }
 
        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(13, school);
        }
 
        String birthplace = entity.getBirthplace();
        if (birthplace != null) {
            stmt.bindString(14, birthplace);
        }
 
        String native_place_province_code = entity.getNative_place_province_code();
        if (native_place_province_code != null) {
            stmt.bindString(15, native_place_province_code);
        }
 
        String native_place_city_code = entity.getNative_place_city_code();
        if (native_place_city_code != null) {
            stmt.bindString(16, native_place_city_code);
        }
 
        String native_place_area_code = entity.getNative_place_area_code();
        if (native_place_area_code != null) {
            stmt.bindString(17, native_place_area_code);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(18, is_top);
        }
 
        Boolean is_disturb = entity.getIs_disturb();
        if (is_disturb != null) {
            stmt.bindLong(19, is_disturb ? 1L: 0L);
        }
 
        Boolean is_markfriend = entity.getIs_markfriend();
        if (is_markfriend != null) {
            stmt.bindLong(20, is_markfriend ? 1L: 0L);
        }
    }

    /**
     * offset is where this entity's first column sits in the cursor row, so the key is at offset +
     * 0, and a NULL there gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // The arguments follow Friend's constructor order, which must match the ordinals. A NULL
        // column gives null, and a Boolean column is read as getShort(...) != 0, so a stored 1
        // gives true and 0 gives false.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_head
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_account_num
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sex
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // is_friend
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // is_email
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // is_photo
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // is_verified
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // remark
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone_num
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // school
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // birthplace
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // native_place_province_code
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // native_place_city_code
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // native_place_area_code
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // is_top
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // is_disturb
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0 // is_markfriend
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Fills an existing entity in place, using the same column-to-field mapping as the other
        // readEntity, and overwrites every field, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_head(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_account_num(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIs_friend(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIs_email(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIs_photo(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIs_verified(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone_num(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSchool(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBirthplace(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNative_place_province_code(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNative_place_city_code(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNative_place_area_code(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIs_top(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setIs_disturb(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setIs_markfriend(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Friend entity, long rowId) {
        // Because _id is the SQLite rowid, the rowId from the insert is the new primary key; it is
        // written into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Friend entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Friend entity) {
        // Unlike getKey, this calls entity.getId() directly, so the entity must not be null; an
        // entity that has no id yet returns false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that Friend objects can be modified, which matches
        // updateKeyAfterInsert writing the new id into the entity.
        return true;
    }
    
}
