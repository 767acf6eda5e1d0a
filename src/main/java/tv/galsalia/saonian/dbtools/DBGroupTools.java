/*
 * Mirrors chat group records into the local Groups table, keyed by chat_group_sn, in the database
 * named by Config.getDbName. It uses the same cached-instance pattern as the friend tools, with
 * resetDB forcing a reopen. insertWithGroupID chooses between insert and updateGroup and applies a
 * default group class of 3. updateGroup fills null fields from the stored row so a partial record
 * keeps the saved values. Reads and deletes use the first row matching chat_group_sn.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.GroupsDao;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.utils.Config;

public class DBGroupTools {

    private static DBGroupTools self;

    private GroupsDao group_dao;

    public static DBGroupTools getInstance(Context context) {
        if (self == null) {
            self = new DBGroupTools(context);
        }
        return self;
    }

    public static void resetDB(){
        self = null;
    }

    private DBGroupTools(Context context){
        DaoMaster.DevOpenHelper mGroupHelper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = mGroupHelper.getWritableDatabase();

        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();

        group_dao = mDaoSession.getGroupsDao();
    }

    /**
     * @Title: insertWithGroupID
     * @Description: isnert 某个群组
     */
    public void insertWithGroupID(Groups entity) {

        // A missing class defaults to 3, except when an existing group is merged by
        // chat_group_sn, where updateGroup keeps the stored class.
        boolean exists = isInsert(entity.getChat_group_sn());
        // The existence check runs once, before the class is touched, and its single answer drives
        // both the default and the insert-or-update choice. For example, an existing group passed
        // with a row id and no class is written with class 3.
        if (null == entity.getGroup_class() && (entity.getId() != null || !exists))
            entity.setGroup_class(3);

        if (exists) {
            updateGroup(entity);
        } else {
            group_dao.insert(entity);
        }

    }

    /**
     * @Title: insertListWithGroupID
     * @Description: insert没个群组列表
     */
    public void insertListWithGroupID(ArrayList<Groups> list) {
        // Each entry gets its own existence query in list order, so a chat_group_sn repeated in
        // the list is inserted first and then merged.
        for (int i = 0; i < list.size(); i++)
            insertWithGroupID(list.get(i));
    }

    /**
     * @Title: isInsert
     * @Description: 某个群组是否插入
     */
    public boolean isInsert(String chat_group_sn) {
        List<Groups> tmplist;

        // True when at least one stored row has this chat_group_sn.
        tmplist = group_dao.queryRaw("where chat_group_sn=?", chat_group_sn);
        return (tmplist == null || tmplist.size() == 0) ? false : true;
    }

    /**
     * @Title: queryWithGroupID
     * @Description: 查找群是否存在
     */
    public Groups queryWithGroupID(String chat_group_sn) {
        List<Groups> tmplist = group_dao.queryRaw("where chat_group_sn=?", chat_group_sn);
        Groups old_contact = null;
        if (tmplist != null && tmplist.size() != 0) {
            old_contact = tmplist.get(0);
        }
        return old_contact;
    }

    /**
     * @Title: updateGroup
     * @Description: 对某Group update
     */
    public void updateGroup(Groups info) {
        // With a row id the entity is written as given, nulls included. Without one it is merged
        // into the stored row found by chat_group_sn, and nothing is written when no such row
        // exists.
        if (info.getId() == null) {
            Groups old_contact = queryWithGroupID(info.getChat_group_sn());
            // Sets class 3 only when both the incoming and the stored class are null, so the
            // fallback below cannot leave it null. A stored class such as 1 is otherwise kept by
            // that fallback.
            if (null == info.getGroup_class() && old_contact != null && null == old_contact.getGroup_class())
                info.setGroup_class(3);
            if (old_contact != null) {
                info.setId(old_contact.getId());
                // Only null counts as missing here, so an empty string such as a cleared bulletin
                // replaces the stored value.
                if (info.getAvatar() == null)
                    info.setAvatar(old_contact.getAvatar());
                if (info.getChat_group_sn() == null)
                    info.setChat_group_sn(old_contact.getChat_group_sn());
                if (info.getName() == null)
                    info.setName(old_contact.getName());
                if (info.getMaster_main_school_name() == null)
                    info.setMaster_main_school_name(old_contact.getMaster_main_school_name());
                if (info.getType() == null)
                    info.setType(old_contact.getType());
                if (info.getGroup_class() == null)
                    info.setGroup_class(old_contact.getGroup_class());
                if (info.getIs_top() == null)
                    info.setIs_top(old_contact.getIs_top());
                if (info.getIs_disturb() == null)
                    info.setIs_disturb(old_contact.getIs_disturb());
                if (info.getMy_level() == null)
                    info.setMy_level(old_contact.getMy_level());
                if (info.getJoined_state() == null)
                    info.setJoined_state(old_contact.getJoined_state());
                if (info.getJoined_user_count() == null)
                    info.setJoined_user_count(old_contact.getJoined_user_count());
                if (info.getInviting_user_count() == null)
                    info.setInviting_user_count(old_contact.getInviting_user_count());
                if (info.getMy_alias() == null)
                    info.setMy_alias(old_contact.getMy_alias());
                if (info.getMy_note() == null)
                    info.setMy_note(old_contact.getMy_note());
                if (info.getBulletin() == null)
                    info.setBulletin(old_contact.getBulletin());
                if (info.getIs_show_name() == null)
                    info.setIs_show_name(old_contact.getIs_show_name());
                group_dao.update(info);
            }
        } else {
            group_dao.update(info);
        }
    }

    /**
     * @Title: queryOrderByClass
     * @Description: 查找群列表 约分类排序
     */
    public ArrayList<Groups> queryOrderByClass() {
        // Sorts ascending by group_class, and SQLite places rows with a NULL class first.
        return (ArrayList<Groups>) group_dao.queryRaw("order by group_class");
    }


    /**
     * @Title: queryAll
     * @Description: 查找群列表
     */
    public ArrayList<Groups> queryAll() {
        // An empty clause returns every group row.
        return (ArrayList<Groups>) group_dao.queryRaw("");
    }


    /**
     * @Title: delete Group
     * @Description: 删除某群
     */
    public void deleteGroup(String chat_group_sn) {
        // Deletes only the first matching row and does nothing when none exists.
        Groups info = queryWithGroupID(chat_group_sn);
        if (info != null) {
            group_dao.delete(info);
        }
    }

    /**
     * @Title: deleteAll
     * @Description: 删除所有群
     */
    public void deleteAll() {
        group_dao.deleteAll();
    }

}
