/*
 * Stores friend request records in the shared local database, keyed by the pair of uuid and
 * purpose. A single lazily built instance holds a NewFriendsDao until resetDB clears it.
 * insertWitUserID updates when a record with the same pair exists and inserts otherwise.
 * updateNewFriends fills fields left null from the stored record, so only non-null values change
 * it.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.NewFriendsDao;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.utils.Config;

/**
 * 好友申请表操作
 **/
public class DBNewFriendTools {
    /**
     * Shared instance; null until first use and again after resetDB.
     */
    private static DBNewFriendTools self;
    private NewFriendsDao new_friend_dao;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static DBNewFriendTools getInstance(Context context) {
        if (self == null) {
            self = new DBNewFriendTools(context);
        }
        return self;
    }

    public static void resetDB() {
        self = null;
    }

    /**
     * Opens the database named by Config for writing and keeps only the DAO from a new session.
     */
    private DBNewFriendTools(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();
        new_friend_dao = mDaoSession.getNewFriendsDao();
    }

    public void insertWitUserID(NewFriends entity) {
        // The same uuid with a different purpose counts as a separate record.
        if (isInsert(entity.getUuid(), entity.getPurpose())) {
            updateNewFriends(entity);
        } else {
            new_friend_dao.insert(entity);
        }
    }


    /**
     * 插入或更新好友列表
     *
     * @param list
     */
    public void insertListWithUserID(ArrayList<NewFriends> list) {
        for (int i = 0; i < list.size(); i++) {
            insertWitUserID(list.get(i));
        }
    }

    /**
     * 判断数据库是否有相同的数据
     *
     * @param uuid
     * @param purpose
     * @return
     */
    public boolean isInsert(String uuid, String purpose) {
        List<NewFriends> list = new_friend_dao.queryRaw("where uuid=? and purpose=?", uuid, purpose);
        return list != null && list.size() != 0;
    }

    /**
     * 更新好友信息
     *
     * @param info
     */
    public void updateNewFriends(NewFriends info) {
        // Without an id, the record is found again by uuid and purpose and its id is reused; if
        // none matches, nothing is written.
        if (info.getId() == null) {
            NewFriends f = queryFriendWithUserID(info.getUuid(), info.getPurpose());
            if (f != null) {
                info.setId(f.getId());
                // Null fields take the stored values, so a record carrying only a new status keeps
                // its stored name, avatar and note.
                if (info.getUuid() == null) {
                    info.setUuid(f.getUuid());
                }
                if (info.getName() == null) {
                    info.setName(f.getName());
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
                new_friend_dao.update(info);
            }

        } else {
            // With an id present, the entity is written as is, null fields included.
            new_friend_dao.update(info);
        }
    }

    /**
     * 通过id 查询好友信息
     *
     * @param uuid
     * @param purpose
     * @return
     */
    public NewFriends queryFriendWithUserID(String uuid, String purpose) {
        ArrayList<NewFriends> list = (ArrayList<NewFriends>) new_friend_dao.queryRaw("where uuid=? and purpose=?", uuid, purpose);
        // Returns the first match, or null when no record has that pair.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    //查询所有
    public ArrayList<NewFriends> queryAll() {
        // Records with the highest _id come first.
        return (ArrayList<NewFriends>) new_friend_dao.queryRaw("order by _id DESC");
    }


    public void deleteAll() {
        new_friend_dao.deleteAll();
    }
}
