/*
 * Stores group membership rows, one per member of each group, identified by the pair uuid and
 * group_id, in the database named by Config.getDbName. The cached instance and resetDB work as in
 * the other tools. insertUserWithGroupID upserts each row, and updateGroupUser fills null fields
 * from the stored copy. The counting and listing queries consider only rows whose is_group_user is
 * "1", while the level lookups and single-member lookups do not check it. The group-wide delete
 * reuses the listing query, so it removes only what that query returns.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.GroupUserDao;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.utils.Config;

public class DBGroupUserTools {

    private static DBGroupUserTools self;

    private GroupUserDao group_user_dao;

    public static DBGroupUserTools getInstance(Context context) {
        if (self == null) {
            self = new DBGroupUserTools(context);
        }
        return self;
    }

    public static void resetDB(){
        self = null;
    }

    private DBGroupUserTools(Context context){
        DaoMaster.DevOpenHelper mGroupHelper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = mGroupHelper.getWritableDatabase();

        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();

        group_user_dao = mDaoSession.getGroupUserDao();

    }

    public void insertUserWithGroupID(GroupUser entity) {

        // Upsert on the (uuid, group_id) pair: an existing row is merged through updateGroupUser,
        // otherwise the entity is inserted as given.
        if (isInsert(entity.getUuid(), entity.getGroup_id())) {
            updateGroupUser(entity);
        } else {
            group_user_dao.insert(entity);
        }

    }

    public void insertUserListWithGroupID(ArrayList<GroupUser> list) {
        // Runs one existence query per entry in list order, so a repeated pair is inserted once
        // and then merged.
        for (int i = 0; i < list.size(); i++) {
            insertUserWithGroupID(list.get(i));
        }
    }

    /**
     * @Title: isInsert
     * @Description: 某个user是否插入
     */
    public boolean isInsert(String uuid, String group_id) {
        List<GroupUser> tmplist;

        // The argument order here is uuid then group_id, the reverse of queryGroupUser.
        tmplist = group_user_dao.queryRaw("where uuid=? and group_id=?", uuid, group_id);
        return (tmplist == null || tmplist.size() == 0) ? false : true;
    }

    /**
     * @Title: queryUserWithgroupID
     * @Description: 根据uuid group_id 确定uuser
     */
    public GroupUser queryUserWithgroupID(String uuid, String group_id) {
        List<GroupUser> tmplist = group_user_dao.queryRaw("where uuid=? and group_id=?", uuid, group_id);
        GroupUser old_contact = null;
        if (tmplist != null && tmplist.size() != 0) {
            old_contact = tmplist.get(0);
        }
        return old_contact;
    }

    /**
     * @Title: queryUserNumWithGroupId
     * @Description: 获得频道中的人数
     */
    public int queryUserNumWithGroupId(String group_id) {
        int num = 0;

        // Loads the matching rows and counts them. Members whose is_group_user is anything other
        // than "1", null included, are not counted, and an unknown group gives 0.
        List<GroupUser> temp = group_user_dao.queryRaw("where group_id=? and is_group_user=?", group_id, "1");
        num = temp.size();

        return num;

    }

    /**
     * @Title: queryUserWithGroupId
     * @Description: 获得某个群组的 所有users
     */
    public ArrayList<GroupUser> queryUserWithGroupId(String group_id) {
        // Sorted by level, then is_friend, both descending.
        return (ArrayList<GroupUser>) group_user_dao.queryRaw("where group_id=? and is_group_user=? order by level DESC,is_friend DESC", group_id, "1");
    }

    /**
     * @Title: queryUserWithGroupId
     * @Description: 获得某个群组的 所有users 限制返回个数
     */
    public ArrayList<GroupUser> queryUserWithGroupId(String group_id, int count) {
        // Same filter as the one-argument version, built through the query builder instead. It
        // adds Certification_ed as a third descending sort key and returns at most count rows; for
        // example, 9 yields the first nine in that order.
        return (ArrayList<GroupUser>) group_user_dao.queryBuilder().where(GroupUserDao.Properties.Group_id.eq(group_id), GroupUserDao.Properties.Is_group_user.eq("1")).orderDesc(GroupUserDao.Properties.Level).orderDesc(GroupUserDao.Properties.Is_friend).orderDesc(GroupUserDao.Properties.Certification_ed).limit(count).build().list();
    }

    /**
     * @Title: queryGroupMast
     * @Description: 获得群主
     */
    public String queryGroupMast(String group_id) {
        String uuid = "";
        // Returns the uuid of the first row at level "1", or "" when the group has none;
        // is_group_user is not checked here.
        List<GroupUser> temp = group_user_dao.queryRaw("where group_id=? and level=?", group_id, "1");
        if (temp != null && temp.size() > 0) {
            uuid = temp.get(0).getUuid();
        }
        return uuid;
    }

    /**
     * @Title: queryGroupManager
     * @Description: 获得群管理员
     */
    public HashMap<String, String> queryGroupManager(String group_id) {
        // Works as a set: the keys are the uuids of level "2" rows, and every value is "", so
        // membership is tested by key.
        HashMap<String, String> managers = new HashMap<String, String>();


        List<GroupUser> temp = group_user_dao.queryRaw("where group_id=? and level=?", group_id, "2");
        if (temp != null && temp.size() > 0) {
            for (GroupUser tmp : temp) {
                managers.put(tmp.getUuid(), "");
            }
        }

        return managers;
    }

    /**
     * @Title: queryGroupUser
     * @Description: 获得群里指定user 信息
     */
    public GroupUser queryGroupUser(String group_id, String uuid) {
        GroupUser resultUser = null;


        // Shared lookup for updateGroupUser and the two-argument delete, taking group_id first.
        List<GroupUser> temp = group_user_dao.queryRaw("where group_id=? and uuid=?", group_id, uuid);
        if (temp != null && temp.size() > 0) {

            resultUser = temp.get(0);
        }

        return resultUser;
    }

    /**
     * @Title: updateGroupUser
     * @Description: 更新群组中某个user信息
     */
    public void updateGroupUser(GroupUser info) {
        // With a row id the entity is written as given. Without one it is merged into the stored
        // row for its group and uuid, and nothing is written when no such row exists.
        if (null == info.getId()) {
            GroupUser old_contact = this.queryGroupUser(info.getGroup_id(), info.getUuid());

            if (null != old_contact) {
                // Copying the stored id makes update target that row. The fields below fall back
                // only when null: a null level keeps the stored level, while a new level replaces
                // it.
                info.setId(old_contact.getId());

                if (null == info.getGroup_id())
                    info.setGroup_id(old_contact.getGroup_id());

                if (null == info.getUuid())
                    info.setUuid(old_contact.getUuid());

                if (null == info.getName())
                    info.setName(old_contact.getName());

                if (null == info.getAvatar())
                    info.setAvatar(old_contact.getAvatar());

                if (null == info.getLevel())
                    info.setLevel(old_contact.getLevel());

                if (null == info.getAlias())
                    info.setAlias(old_contact.getAlias());

                if (null == info.getIs_friend())
                    info.setIs_friend(old_contact.getIs_friend());

                if (null == info.getCertification_ed())
                    info.setCertification_ed(old_contact.getCertification_ed());

                if (null == info.getAlias())
                    info.setAlias(old_contact.getAlias());

                // Keeping the stored is_group_user when the incoming one is null matters, because
                // counting, listing and the group-wide delete all filter on it.
                if (null == info.getIs_group_user())
                    info.setIs_group_user(old_contact.getIs_group_user());

                group_user_dao.update(info);
            }

        } else {
            group_user_dao.update(info);
        }
    }

    /**
     * @Title: queryAll
     * @Description: 获得所有user>>>慎用>>>
     */
    public ArrayList<GroupUser> queryAll() {
        // An empty clause returns every membership row of every group.
        return (ArrayList<GroupUser>) group_user_dao.queryRaw("");
    }


    /**
     * @Title: deleteUserWithGroupID
     * @Description: 删除某个群 的指定user
     */
    public void deleteUserWithGroupID(String group_id, String user_id) {
        GroupUser f;
        // Arguments follow queryGroupUser's order, group_id then user_id as the uuid. Only the
        // first match is deleted.
        f = queryGroupUser(group_id, user_id);
        if (f != null)
            group_user_dao.delete(f);
    }

    /**
     * @Title: deleteUserWithGroupID
     * @Description: 删除某个群所有users
     */
    public void deleteUserWithGroupID(String group_id) {
        // Deletes only the rows queryUserWithGroupId returns, those with is_group_user "1", one
        // delete call per row; the group's other rows stay.
        ArrayList<GroupUser> exitGroup = queryUserWithGroupId(group_id);
        for (int i = 0; i < exitGroup.size(); i++) {
            group_user_dao.delete(exitGroup.get(i));
        }
    }

    /**
     * @Title: deleteAll
     * @Description: 删除所有添加过的user
     */
    public void deleteAll() {
        group_user_dao.deleteAll();
    }
}
