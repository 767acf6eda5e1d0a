/*
 * Keeps the local Friend table in step with incoming friend data, keyed by user_id. getInstance
 * opens the database named by Config.getDbName and caches one instance with its FriendDao; resetDB
 * drops that instance so the next getInstance reopens with whatever name Config then returns.
 * insertWithFirendID sends each entity either to insert or to updateFriend. updateFriend fills the
 * entity's missing fields from the stored row before writing, so a partial record does not erase
 * saved data. Lookups, deletes and the remark and avatar reads all go through getFriendWithID's
 * first-match query on user_id.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.FriendDao;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.utils.Config;

public class DBFriendTools {

    private static DBFriendTools self;

    private FriendDao friend_dao;

    public static DBFriendTools getInstance(Context context) {
        if (self == null) {
            self = new DBFriendTools(context);
        }
        return self;
    }

    /**
     * Only clears the cached reference; the next getInstance builds a new helper and DAO.
     */
    public static void resetDB(){
        self = null;
    }

    private DBFriendTools(Context context){
        DaoMaster.DevOpenHelper mFriednHelper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = mFriednHelper.getWritableDatabase();

        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();

        friend_dao = mDaoSession.getFriendDao();

    }

    /**
     * @Title: insertWithFirendID
     * @Description: isnert 某个好友
     */
    public void insertWithFirendID(Friend entity) {

        // Upsert by user_id: an existing row is merged through updateFriend, otherwise the entity
        // is inserted as given.
        if (isInsert(entity.getUser_id())) {
            updateFriend(entity);
        } else {
            friend_dao.insert(entity);
        }

    }

    /**
     * @Title: insertListWithFirendID
     * @Description: insert没个好友列表
     */
    public void insertListWithFirendID(ArrayList<Friend> list) {
        // Entities are handled one at a time in list order, each with its own existence query, so
        // a user_id repeated in the list is inserted first and then merged into.
        for (int i = 0; i < list.size(); i++)
            insertWithFirendID(list.get(i));
    }

    /**
     * @Title: isInsert
     * @Description: 某个好友是否插入
     */
    public boolean isInsert(String user_id) {
        List<Friend> tmplist;

        // The clause is appended to the DAO's select. The result is true when at least one row has
        // this user_id.
        tmplist = friend_dao.queryRaw("where user_id=?", user_id);
        return (tmplist == null || tmplist.size() == 0) ? false : true;
    }

    /**
     * @Title: updateFriend
     * @Description: 对某friend update
     */
    public void updateFriend(Friend info) {
        // Without a row id the stored row is found by user_id and merged. With an id the entity is
        // written as it is, so any null field in it overwrites the stored value.
        if (info.getId() == null) {
            Friend old_contact;
            old_contact = getFriendWithID(info.getUser_id());
            // When no stored row has this user_id, nothing is written.
            if (old_contact != null) {
                info.setId(old_contact.getId());

                // 空字段沿用数据库中已有的值
                if (StringUtil.isEmpty(info.getUser_name()))
                    info.setUser_name(old_contact.getUser_name());
                if (StringUtil.isEmpty(info.getUser_head()))
                    info.setUser_head(old_contact.getUser_head());
                if (StringUtil.isEmpty(info.getUser_account_num()))
                    info.setUser_account_num(old_contact.getUser_account_num());
                if (StringUtil.isEmpty(info.getSex()))
                    info.setSex(old_contact.getSex());
                if (StringUtil.isEmpty(info.getRemark()))
                    info.setRemark(old_contact.getRemark());
                if (StringUtil.isEmpty(info.getPhone_num()))
                    info.setPhone_num(old_contact.getPhone_num());
                if (StringUtil.isEmpty(info.getSchool()))
                    info.setSchool(old_contact.getSchool());
                if (StringUtil.isEmpty(info.getBirthplace()))
                    info.setBirthplace(old_contact.getBirthplace());
                if (StringUtil.isEmpty(info.getNative_place_province_code()))
                    info.setNative_place_province_code(old_contact.getNative_place_province_code());
                if (StringUtil.isEmpty(info.getNative_place_city_code()))
                    info.setNative_place_city_code(old_contact.getNative_place_city_code());
                if (StringUtil.isEmpty(info.getNative_place_area_code()))
                    info.setNative_place_area_code(old_contact.getNative_place_area_code());

                // The text fields above fall back whenever StringUtil.isEmpty reports them empty,
                // so an incoming remark of "" keeps a stored remark. These flag fields fall back
                // only on null, so any non-null incoming flag replaces the stored one.
                if (info.getIs_top() == null)
                    info.setIs_top(old_contact.getIs_top());
                if (info.getIs_friend() == null)
                    info.setIs_friend(old_contact.getIs_friend());
                if (info.getIs_email() == null)
                    info.setIs_email(old_contact.getIs_email());
                if (info.getIs_photo() == null)
                    info.setIs_photo(old_contact.getIs_photo());
                if (info.getIs_verified() == null)
                    info.setIs_verified(old_contact.getIs_verified());
                if (info.getIs_disturb() == null)
                    info.setIs_disturb(old_contact.getIs_disturb());

                if (info.getIs_markfriend() == null) {
                    info.setIs_markfriend(old_contact.getIs_markfriend());
                }

                // The id copied from the stored row makes update target that row.
                friend_dao.update(info);
            }
        } else {
            friend_dao.update(info);
        }
    }

    /**
     * @Title: getFriendRemarkNameWithID
     * @Description: 获得某一好友 备注
     */
    public String getFriendRemarkNameWithID(String user_id) {
        // Returns "" rather than null when the friend is missing or its remark is empty;
        // getFriendImgWithID does the same for the avatar.
        String tmp = "";
        Friend f = getFriendWithID(user_id);
        if (f != null) {
            if (!StringUtil.isEmpty(f.getRemark())) {
                tmp = f.getRemark();
            }
        }
        return tmp;
    }

    /**
     * @Title: getFriendImgWithID
     * @Description: 获得某一好友头像
     */
    public String getFriendImgWithID(String user_id) {
        String tmp = "";
        Friend f = getFriendWithID(user_id);
        if (f != null) {
            if (!StringUtil.isEmpty(f.getUser_head())) {
                tmp = f.getUser_head();
            }
        }
        return tmp;
    }

    /**
     * @Title: getFriendWithID
     * @Description: 获得某一好友
     */
    public Friend getFriendWithID(String user_id) {
        Friend target = null;
        // If several rows share a user_id, only the first one returned is used.
        List<Friend> tmplist = friend_dao.queryRaw("where user_id=?", user_id);
        if (tmplist != null && tmplist.size() != 0) {
            target = tmplist.get(0);
        }
        return target;
    }

    /**
     * @Title: queryAll
     * @Description: 获得所有好友
     */
    public ArrayList<Friend> queryAll() {
        // An empty clause leaves the select unfiltered, so every friend row is returned.
        return (ArrayList<Friend>) friend_dao.queryRaw("");
    }

    /**
     * @Title: queryFriendIfSmark
     * @Description: 获得标星好友
     */
    public ArrayList<Friend> queryFriendIfSmark() {
        // Marked rows are those whose ifsmarkfriend column holds "1".
        return (ArrayList<Friend>) friend_dao.queryRaw("where ifsmarkfriend=?", "1");
    }

    /**
     * @Title: queryFriendNotIfSmark
     * @Description: 获得未标星好友
     */
    public ArrayList<Friend> queryFriendNotIfSmark() {
        // The explicit "is null" is needed because in SQL a NULL compared with != matches nothing.
        // Without it, unmarked rows with no value would be left out; with it, this query and
        // queryFriendIfSmark together cover every row.
        return (ArrayList<Friend>) friend_dao.queryRaw("where ifsmarkfriend is null or ifsmarkfriend!=?", "1");
    }

    /**
     * @Title: deleteAll
     * @Description: 删除所有好友
     */
    public void deleteAll() {
        friend_dao.deleteAll();
    }

    /**
     * @Title: deleteFriendWithID
     * @Description: 删除某一好友
     */
    public void deleteFriendWithID(String _uuid) {
        Friend f;
        f = getFriendWithID(_uuid);
        // Deletes only the first row found for the id and does nothing when none exists.
        if (f != null)
            friend_dao.delete(f);
    }
}
