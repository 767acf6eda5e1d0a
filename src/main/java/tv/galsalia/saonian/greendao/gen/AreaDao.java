/*
 * Maps Area objects to rows of the AREA table for greenDAO. createTable and dropTable manage the
 * schema, the bindValues overloads copy fields into insert and update statements, and the
 * readEntity methods copy cursor columns back. Column position is the shared contract: Property
 * ordinal n is SQL column n, bind index n + 1 and cursor column offset + n, so adding or
 * reordering a field means changing all of them together. The _id column is the key. A null id on
 * insert lets SQLite choose it, and updateKeyAfterInsert writes that value back.
 */
package tv.galsalia.saonian.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.galsalia.saonian.module.bean.Area;

/**
 * DAO for table "AREA".
*/
public class AreaDao extends AbstractDao<Area, Long> {

    public static final String TABLENAME = "AREA";

    /**
     * Properties of entity Area.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The last two arguments mark this as the primary key and map the field id to the column
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property U4 = new Property(2, String.class, "u4", false, "U4");
        public final static Property Parent_code = new Property(3, String.class, "parent_code", false, "PARENT_CODE");
        public final static Property Level = new Property(4, String.class, "level", false, "LEVEL");
        public final static Property Isa = new Property(5, String.class, "isa", false, "ISA");
    }


    public AreaDao(DaoConfig config) {
        super(config);
    }
    
    public AreaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has AREA does nothing
        // instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AREA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"U4\" TEXT," + // 2: u4
                "\"PARENT_CODE\" TEXT," + // 3: parent_code
                "\"LEVEL\" TEXT," + // 4: level
                "\"ISA\" TEXT);"); // 5: isa
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Area entity) {
        // Clearing first matters because the statement is reused. A null field is simply not
        // bound, and without the clear it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so id at ordinal 0 binds at index 1 and isa at ordinal 5
            // binds at index 6.
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String u4 = entity.getU4();
        if (u4 != null) {
            stmt.bindString(3, u4);
        }
 
        String parent_code = entity.getParent_code();
        if (parent_code != null) {
            stmt.bindString(4, parent_code);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(5, level);
        }
 
        String isa = entity.getIsa();
        if (isa != null) {
            stmt.bindString(6, isa);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Area entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String u4 = entity.getU4();
        if (u4 != null) {
            stmt.bindString(3, u4);
        }
 
        String parent_code = entity.getParent_code();
        if (parent_code != null) {
            stmt.bindString(4, parent_code);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(5, level);
        }
 
        String isa = entity.getIsa();
        if (isa != null) {
            stmt.bindString(6, isa);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the column at offset alone, so it can be read without building an
        // Area.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Area readEntity(Cursor cursor, int offset) {
        // Nulls are preserved column by column, so a NULL CODE becomes a null code, never an empty
        // string.
        Area entity = new Area( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // u4
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parent_code
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // level
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // isa
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Area entity, int offset) {
        // Fills an existing object in the same column order, overwriting every field and setting a
        // field to null wherever the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setU4(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParent_code(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsa(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Area entity, long rowId) {
        // After an insert, the row id SQLite assigned becomes the entity's id. For example, an
        // Area inserted with a null id and given row id 42 then reports getId() as 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Area entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Area entity) {
        // Unlike getKey, this dereferences the entity, so the caller must pass a non-null Area.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // The answer is the same for every entity: Area objects are reported as updatable.
        return true;
    }
    
}
