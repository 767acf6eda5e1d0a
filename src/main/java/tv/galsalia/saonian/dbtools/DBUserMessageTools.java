/*
 * Stores individual chat messages in the shared local database, each tied to a target_id and a
 * msg_kind. A single lazily built instance keeps a UserMessageDao until resetDB clears it.
 * insertWithMsgID checks for an existing msg_id and then updates or inserts, while insert always
 * adds a row. Updates look up the stored message by target_id and msg_id and fill in every field
 * the caller left unset. The query and delete helpers select rows by target, kind, text or msg_id.
 */
package tv.galsalia.saonian.dbtools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.greendao.gen.DaoMaster;
import tv.galsalia.saonian.greendao.gen.DaoSession;
import tv.galsalia.saonian.greendao.gen.UserMessageDao;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.Config;

/**
 * 消息表操作
 **/
public class DBUserMessageTools {
    /**
     * Shared instance; null until first use and again after resetDB.
     */
    private static DBUserMessageTools self;
    private UserMessageDao msg_dao;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static DBUserMessageTools getInstance(Context context) {
        if (self == null) {
            self = new DBUserMessageTools(context);
        }
        return self;
    }

    public static void resetDB() {
        self = null;
    }

    /**
     * Opens the database named by Config for writing; only the DAO from a new session is kept.
     */
    private DBUserMessageTools(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, Config.getDbName(context), null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster mDaoMaster = new DaoMaster(db);
        DaoSession mDaoSession = mDaoMaster.newSession();
        msg_dao = mDaoSession.getUserMessageDao();
    }

    public void insertWithMsgID(UserMessage entity) {
        // The existence check uses msg_id alone, but updateUserMessage finds the row by target_id
        // and msg_id, so an existing msg_id stored under another target leads to no write at all.
        if (isInsert(entity.getMsg_id())) {
            updateUserMessage(entity);
        } else {
            msg_dao.insert(entity);
        }
    }

    /**
     * Adds a row with no duplicate check.
     */
    public void insert(UserMessage entity) {
        msg_dao.insert(entity);
    }

    /**
     * 插入或更新消息列表
     *
     * @param list
     */
    public void insertListWithMsgID(ArrayList<UserMessage> list) {
        for (int i = 0; i < list.size(); i++) {
            insertWithMsgID(list.get(i));
        }
    }

    /**
     * 判断数据库是否有相同的数据
     *
     * @param msg_id
     * @return
     */
    public boolean isInsert(String msg_id) {
        // msg_id must be non-null; "-1" is never treated as stored, so each message with that id
        // is inserted as a new row.
        if (msg_id.equals("-1")) return false;
        List<UserMessage> list = msg_dao.queryRaw("where msg_id=?", msg_id);
        return list != null && list.size() != 0;
    }

    /**
     * 更新单个消息
     *
     * @param info
     */
    public void updateUserMessage(UserMessage info) {
        // Without an id, the stored row is found by target_id and msg_id and its id is reused; if
        // none matches, nothing is written.
        if (info.getId() == null) {
            UserMessage f = queryWithUserIDandMsgId(info.getTarget_id(), info.getMsg_id());
            if (f != null) {
                info.setId(f.getId());
                // Null fields take the stored values, so an entity carrying only a new is_send
                // state keeps its stored content, sender and media fields.
                if (info.getMsg_content() == null) {
                    info.setMsg_content(f.getMsg_content());
                }
                if (info.getMsg_type() == null) {
                    info.setMsg_type(f.getMsg_type());
                }
                if (info.getMsg_time() == null) {
                    info.setMsg_time(f.getMsg_time());
                }
                if (info.getMsg_id() == null) {
                    info.setMsg_id(f.getMsg_id());
                }
                if (info.getFrom_user_id() == null) {
                    info.setFrom_user_id(f.getFrom_user_id());
                }
                if (info.getIs_me() == null) {
                    info.setIs_me(f.getIs_me());
                }
                if (info.getIs_send() == null) {
                    info.setIs_send(f.getIs_send());
                }
                if (info.getMsg_voice_length() == null) {
                    info.setMsg_voice_length(f.getMsg_voice_length());
                }
                if (info.getImg_url() == null) {
                    info.setImg_url(f.getImg_url());
                }
                // Coordinates count as unset when they equal 0, so a message with latitude 0 and
                // longitude 12.5 takes the stored latitude and keeps its own longitude.
                if (info.getLatitude() == 0) {
                    info.setLatitude(f.getLatitude());
                }
                if (info.getLongitude() == 0) {
                    info.setLongitude(f.getLongitude());
                }
                if (info.getPoi() == null) {
                    info.setPoi(f.getPoi());
                }
                if (info.getExtra() == null) {
                    info.setExtra(f.getExtra());
                }
                if (info.getImg_thum() == null) {
                    info.setImg_thum(f.getImg_thum());
                }
                if (info.getImg_local() == null) {
                    info.setImg_local(f.getImg_local());
                }
                if (info.getMsg_kind() == null) {
                    info.setMsg_kind(f.getMsg_kind());
                }
                if (info.getTarget_id() == null) {
                    info.setTarget_id(f.getTarget_id());
                }
                if (info.getFrom_user_head() == null) {
                    info.setFrom_user_head(f.getFrom_user_head());
                }
                if (info.getFrom_user_name() == null) {
                    info.setFrom_user_name(f.getFrom_user_name());
                }
                if (info.getFrom_user_place() == null) {
                    info.setFrom_user_place(f.getFrom_user_place());
                }
                if (info.getFrom_user_school() == null) {
                    info.setFrom_user_school(f.getFrom_user_school());
                }
                if (info.getCard_user_id() == null) {
                    info.setCard_user_id(f.getCard_user_id());
                }
                if (info.getCard_user_name() == null) {
                    info.setCard_user_name(f.getCard_user_name());
                }
                if (info.getCard_user_head() == null) {
                    info.setCard_user_head(f.getCard_user_head());
                }

                msg_dao.update(info);
            }

        } else {
            // With an id present, the entity is written as is, null fields included.
            msg_dao.update(info);
        }
    }

    /**
     * 获取给某个人发的消息数量
     *
     * @param target_id
     * @param msg_kind
     * @return
     */
    public int queryUserMsgCount(String target_id, int msg_kind) {
        // Loads every matching row and returns how many there are.
        return queryWithUserID(target_id, msg_kind).size();
    }

    //查询所有
    public ArrayList<UserMessage> queryAll() {
        // An empty clause selects every row, with no ordering.
        return (ArrayList<UserMessage>) msg_dao.queryRaw("");
    }


    public ArrayList<UserMessage> queryWithUserID(String target_id, int msg_kind) {
        return (ArrayList<UserMessage>) msg_dao.queryRaw("where target_id=? and msg_kind=?", target_id, msg_kind + "");
    }

    public ArrayList<UserMessage> queryWithUserIDandText(String target_id, int msg_kind, String text) {
        // The text is wrapped as %text%, so "hi" matches any content containing hi; a % or _
        // inside the text acts as a wildcard.
        return (ArrayList<UserMessage>) msg_dao.queryRaw("where target_id=? and msg_kind=? and msg_content like ?", target_id, msg_kind + "", "%" + text + "%");
    }

    public UserMessage queryWithUserIDandMsgId(String target_id, String msg_id) {
        UserMessage msg = null;
        ArrayList<UserMessage> list = (ArrayList<UserMessage>) msg_dao.queryRaw("where target_id=? and msg_id=?", target_id, msg_id);
        if (list != null && list.size() > 0) {
            // Returns the first match, or null when none exists.
            msg = list.get(0);
        }
        return msg;
    }


    /**
     * The user_id is matched against target_id, and the matching rows are loaded and then deleted
     * one at a time.
     */
    public void deleteMessageWithUserID(String user_id, int msg_kind) {
        ArrayList<UserMessage> list = queryWithUserID(user_id, msg_kind);
        for (int i = 0; i < list.size(); i++) {
            msg_dao.delete(list.get(i));
        }
    }

    /**
     * 删除所有随缘消息
     */

    public void deleteAllSuiyuan() {
        // Selects the rows whose msg_kind equals the STRANGE kind and deletes them one by one.
        ArrayList<UserMessage> list = (ArrayList<UserMessage>) msg_dao.queryRaw("where msg_kind=?", MessageUtil.getMsgKind(MessageUtil.MSG_KIND.STRANGE) + "");
        for (int i = 0; i < list.size(); i++) {
            msg_dao.delete(list.get(i));
        }
    }

    /**
     * 删除单条消息
     *
     * @param msg
     */
    public void deleteMessage(UserMessage msg) {
        // The given message's from_user_id is matched against the stored target_id, and only the
        // first matching row is deleted.
        UserMessage msga = queryWithUserIDandMsgId(msg.getFrom_user_id(), msg.getMsg_id());
        if (msga != null) {
            msg_dao.delete(msga);
        }
    }

    public void deleteAll() {
        msg_dao.deleteAll();
    }



}
