/*
 * Keeps the conversation list table in the shared local database, one row per msg_id and type
 * pair, each with an unread count, a pin flag and a time. A single lazily built instance opens the
 * database through greenDAO once and reuses its MessagesDao until resetDB clears it. Writes go
 * through insertWithMsgID, which updates when a row with the same pair exists and inserts
 * otherwise; updatedMessage fills unset fields from the stored row, so partial entities keep the
 * old values. The list readers sort by is_top and then time, and the unread helpers sum
 * not_read_msg_num in SQL.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.MessagesDao;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.Config;

/**
 * 消息表操作
 **/
public class DBMessageTools {
    /**
     * Shared instance; null until the first getInstance call and again after resetDB.
     */
    private static DBMessageTools self;
    private MessagesDao msg_dao;
    /**
     * The context given to the first getInstance call, kept so updateGroupMessageInfo can reach
     * the group table.
     */
    private Context context;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static DBMessageTools getInstance(Context context) {
        if (self == null) {
            self = new DBMessageTools(context);
        }
        return self;
    }

    /**
     * Only drops the reference; the next getInstance builds a new helper and reads
     * Config.getDbName again.
     */
    public static void resetDB() {
        self = null;
    }

    /**
     * Opens the database named by Config for writing and takes the message DAO from a new session;
     * the helper, master and session are not kept.
     */
    private DBMessageTools(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();
        msg_dao = mDaoSession.getMessagesDao();
        this.context = context;
    }

    public void insertWithMsgID(Messages entity) {
        // The unread count is set to 0 before the existence check, so an update through this path
        // writes 0 instead of keeping the stored count when the caller left it unset.
        if (entity.getNot_read_msg_num() == null) entity.setNot_read_msg_num(0);
        // getType() is unboxed into the int parameter, so the entity's type must be set.
        if (isInsert(entity.getMsg_id(), entity.getType())) {
            updatedMessage(entity);
        } else {
            msg_dao.insert(entity);
        }
    }

    /**
     * 插入或更新消息列表
     *
     * @param list
     */
    public void insertListWithMsgID(ArrayList<Messages> list) {
        for (int i = 0; i < list.size(); i++) {
            insertWithMsgID(list.get(i));
        }
    }

    /**
     * 判断数据库是否有相同的数据
     *
     * @param msg_id
     * @param type
     * @return
     */
    public boolean isInsert(String msg_id, int type) {
        // Both bind values must be strings, so the int type is turned into text with type + "".
        List<Messages> list = msg_dao.queryRaw("where msg_id=? and type=?", msg_id, type + "");
        return list != null && list.size() != 0;
    }

    /**
     * 更新
     *
     * @param info
     */
    public void updatedMessage(Messages info) {
        // greenDAO cannot update a row without its primary key, so the id is taken from the first
        // stored row with the same msg_id and type; if no such row exists, nothing is written.
        if (info.getId() == null) {
            ArrayList<Messages> list = queryWithMsgID(info.getMsg_id(), info.getType());
            Messages msg = null;
            if (list != null && list.size() > 0) {
                msg = list.get(0);
            }
            if (msg != null) {
                info.setId(msg.getId());
                // Each null field takes the stored value, so a caller can pass only what changed;
                // for example, an entity carrying only a new msg keeps the stored title, image and
                // time.
                if (info.getImage() == null) {
                    info.setImage(msg.getImage());
                }
                if (info.getMsg() == null) {
                    info.setMsg(msg.getMsg());
                }
                if (info.getMsg_id() == null) {
                    info.setMsg_id(msg.getMsg_id());
                }
                if (info.getNot_read_msg_num() == null) {
                    info.setNot_read_msg_num(msg.getNot_read_msg_num());
                }
                if (info.getNotes() == null) {
                    info.setNotes(msg.getNotes());
                }
                if (info.getTime() == null) {
                    info.setTime(msg.getTime());
                }
                if (info.getTitle() == null) {
                    info.setTitle(msg.getTitle());
                }
                if (info.getType() == null) {
                    info.setType(msg.getType());
                }
                if (info.getIs_top() == null) {
                    info.setIs_top(msg.getIs_top());
                }
                if (info.getIs_disturb() == null) {
                    info.setIs_disturb(msg.getIs_disturb());
                }
                msg_dao.update(info);
            }

        } else {
            // With an id present, the entity is written as is, including any null fields.
            msg_dao.update(info);
        }
    }


    //查询所有
    public ArrayList<Messages> querySingleMsgAll() {
        // Only conversations of the USER kind are returned; rows with a higher is_top come first,
        // and ties are broken by the latest time.
        return (ArrayList<Messages>) msg_dao.queryRaw("where type=? order by is_top DESC,time DESC", MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER) + "");
    }

    //查询所有
    public ArrayList<Messages> queryGroupMsgAll() {
        return (ArrayList<Messages>) msg_dao.queryRaw("where type=? order by is_top DESC,time DESC", MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP) + "");
    }

    //查询所有
    public ArrayList<Messages> queryAll() {
        // Same ordering as above, over every type.
        return (ArrayList<Messages>) msg_dao.queryRaw("order by is_top DESC,time DESC");
    }

    /**
     * Rows returned by the query carry their id, so updatedMessage takes its direct update branch
     * and only the count changes.
     */
    public void removeNoReadMsg(String msg_id, int type) {
        ArrayList<Messages> list = queryWithMsgID(msg_id, type);
        for (int i = 0; i < list.size(); i++) {
            Messages msg = list.get(i);
            msg.setNot_read_msg_num(0);
            updatedMessage(msg);
        }
    }

    public ArrayList<Messages> queryWithMsgID(String msg_id, int type) {
        return (ArrayList<Messages>) msg_dao.queryRaw("where msg_id=? and type=?", msg_id, type + "");
    }

    public int queryAllNoReadMsg() {
        Cursor cur;
        // SUM over the table gives one row; over no rows it yields NULL, which getInt reads as 0.
        cur = msg_dao.getDatabase().rawQuery("select sum(not_read_msg_num) from " + msg_dao.getTablename(), null);
        int sum = 0;
        // The aggregate returns a single row, so the loop body runs once.
        if (cur != null && cur.moveToFirst()) {
            do {
                sum = cur.getInt(0);
            } while (cur.moveToNext());
        }
        return sum;
    }

    public int queryAllUserNoReadMsg() {
        Cursor cur;
        // Rows whose msg_id is "-1" are left out of the user total.
        cur = msg_dao.getDatabase().rawQuery("select sum(not_read_msg_num) from " + msg_dao.getTablename() + " where type=? and msg_id!=?",
                new String[]{MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER) + "", "-1"});
        int sum = 0;
        if (cur != null && cur.moveToFirst()) {
            do {
                sum = cur.getInt(0);
            } while (cur.moveToNext());
        }
        return sum;
    }

    public int queryAllGroupNoReadMsg() {
        Cursor cur;
        cur = msg_dao.getDatabase().rawQuery("select sum(not_read_msg_num) from " + msg_dao.getTablename() + " where type=?", new String[]{MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP) + ""});
        int sum = 0;
        if (cur != null && cur.moveToFirst()) {
            do {
                sum = cur.getInt(0);
            } while (cur.moveToNext());
        }
        return sum;
    }

    public void deleteMessageWithMsgID(String msg_id, int type) {
        ArrayList<Messages> list = queryWithMsgID(msg_id, type);
        for (int i = 0; i < list.size(); i++) {
            msg_dao.delete(list.get(i));
        }
    }

    /**
     * Copies each group's current name and avatar into the title and image of its group
     * conversation, matching msg_id against the group id; conversations whose group is not found
     * are left unchanged.
     */
    public void updateGroupMessageInfo() {
        ArrayList<Messages> list_message = queryGroupMsgAll();
        for (Messages msg : list_message) {
            Groups groups = DBGroupTools.getInstance(context).queryWithGroupID(msg.getMsg_id());
            if (groups != null) {
                msg.setTitle(groups.getName());
                msg.setImage(groups.getAvatar());
                updatedMessage(msg);
            }
        }
    }

    public void deleteAll() {
        msg_dao.deleteAll();
    }
}
