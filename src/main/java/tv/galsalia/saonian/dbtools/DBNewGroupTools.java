/*
 * Stores group records in the shared local database, keyed by other_id alone. A single lazily
 * built instance keeps a NewGroupDao until resetDB clears it. insertWithGroupID updates when a
 * record with the same other_id exists and inserts otherwise. updateGroup fills fields left null
 * from the stored record, and queryWithGroupID is the lookup that both the update and deleteGroup
 * rely on.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.NewGroupDao;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.utils.Config;

public class DBNewGroupTools {
    /**
     * Shared instance; null until first use and again after resetDB.
     */
    private static DBNewGroupTools self;
    private NewGroupDao group_dao;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static DBNewGroupTools getInstance(Context context) {
        if (self == null) {
            self = new DBNewGroupTools(context);
        }
        return self;
    }

    public static void resetDB() {
        self = null;
    }

    /**
     * Opens the database named by Config for writing; only the DAO from a new session is kept.
     */
    private DBNewGroupTools(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();
        group_dao = mDaoSession.getNewGroupDao();
    }

    public void insertWithGroupID(NewGroup entity) {
        if (isInsert(entity.getOther_id())) {
            updateGroup(entity);
        } else {
            group_dao.insert(entity);
        }
    }


    /**
     * 插入或更新群列表
     *
     * @param list
     */
    public void insertListWithGroupID(ArrayList<NewGroup> list) {
        for (int i = 0; i < list.size(); i++) {
            insertWithGroupID(list.get(i));
        }
    }

    /**
     * 判断数据库是否有相同的数据
     *
     * @param chat_group_sn
     * @return
     */
    public boolean isInsert(String chat_group_sn) {
        // The chat_group_sn argument is matched against the other_id column.
        List<NewGroup> list = group_dao.queryRaw("where other_id=?", chat_group_sn);
        return list != null && list.size() != 0;
    }

    public NewGroup queryWithGroupID(String chat_group_sn) {
        List<NewGroup> list = group_dao.queryRaw("where other_id=?", chat_group_sn);
        // Returns the first matching record, or null when none exists.
        return list != null && list.size() != 0 ? list.get(0) : null;
    }

    /**
     * 更新群组信息
     *
     * @param info
     */
    public void updateGroup(NewGroup info) {
        // Without an id, the stored record is found by other_id and its id is reused; no match
        // means no write.
        if (info.getId() == null) {
            NewGroup f = queryWithGroupID(info.getOther_id());
            if (f != null) {
                info.setId(f.getId());
                // Each null field takes the stored value, so an entity carrying only a new status
                // keeps its stored name, avatar and note.
                if (info.getUuid() == null) {
                    info.setUuid(f.getUuid());
                }
                if (info.getName() == null) {
                    info.setName(f.getName());
                }
                if (info.getMaster_main_school_name() == null) {
                    info.setMaster_main_school_name(f.getMaster_main_school_name());
                }
                if (info.getAvatar() == null) {
                    info.setAvatar(f.getAvatar());
                }
                if (info.getPurpose() == null) {
                    info.setPurpose(f.getPurpose());
                }
                if (info.getOther_id() == null) {
                    info.setOther_id(f.getOther_id());
                }
                if (info.getStatus() == null) {
                    info.setStatus(f.getStatus());
                }
                if (info.getNote() == null) {
                    info.setNote(f.getNote());
                }
                group_dao.update(info);
            }

        } else {
            // With an id present, the entity is written as is, null fields included.
            group_dao.update(info);
        }
    }

    //查询所有
    public ArrayList<NewGroup> queryAll() {
        // Records with the highest _id come first.
        return (ArrayList<NewGroup>) group_dao.queryRaw("order by _id DESC");
    }

    /**
     * 删除单个群信息
     *
     * @param chat_group_sn
     */
    public void deleteGroup(String chat_group_sn) {
        // Only the first record with that other_id is deleted; if none is found, nothing happens.
        NewGroup group = queryWithGroupID(chat_group_sn);
        if (group != null) {
            group_dao.delete(group);

        }

    }

    public void deleteAll() {
        group_dao.deleteAll();
    }
}
