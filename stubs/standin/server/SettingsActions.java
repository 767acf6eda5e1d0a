/*
 * Stand-in for the app's backend (not available): the settings-side actions, i.e. the two privacy
 * switches (findable by 骚年号, by phone number; FriendActions' searches honour them), the three feedback channels of the about
 * menu (1 market cooperation, 2 product manager, 3 suggestions: the user's messages and the staff's
 * replies, paged by last_id), the user's recommendations (users who gave the user's phone as
 * inviter at registration, verified or not) and the system notices (kept by SystemNotices), paged by
 * last_id. Pages hold the PAGE newest entries older than last_id ("" = the newest), oldest first.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;

public class SettingsActions implements StandInServer.Area {

    static final int PAGE = 10;
    private static final int MAX_MSG = 500;
    private static final String SN = "privacy.sn_code", TX = "privacy.tx_code", WINNING = "recommend.is_winning";
    private static final String[] CHANNELS = {"骚年市场合作", "骚年产品经理", "建议与意见"};

    /** A feedback message: system "1" the user's, "2" the staff's. */
    private static final class Entry {
        long id;
        String system, msg, get_time;
    }

    /** Feedback by uuid and channel, oldest first. */
    private static final Map<String, List<Entry>> FEEDBACK = new HashMap<>();

    @Override
    public void register() {
        StandInServer.on("dynamic_data", this::privacy);
        StandInServer.on("recommend_up_data", this::setPrivacy);
        StandInServer.on("message_reply_data", this::feedbackList);
        StandInServer.on("add_problem_data", this::addFeedback);
        StandInServer.on("recommend_list", this::recommendList);
        StandInServer.on("system_list_data", this::noticeList);
    }

    @Override
    public void reset() {
        FEEDBACK.clear();
    }

    /** Whether others may find u by account name (骚年号). */
    public static boolean findableByNum(User u) {
        return !"0".equals(u.ext.get(SN));
    }

    /** Whether others may find u by phone number (searching for it, or among their phone contacts). */
    public static boolean findableByTel(User u) {
        return !"0".equals(u.ext.get(TX));
    }

    /** A staff reply in channel type ("1".."3") of the user's feedback; returns its id. */
    public static String staffReply(String uuid, String type, String msg) {
        synchronized (Store.LOCK) {
            return String.valueOf(add(feedback(uuid, type), "2", msg).id);
        }
    }

    /** Marks a recommended user as one whose recommendation won the prize. */
    public static void award(String uuid) {
        synchronized (Store.LOCK) {
            Store.byUuid(uuid).ext.put(WINNING, "1");
        }
    }

    private JsonObject privacy(Req r) throws Fail {
        User u = r.user();
        JsonObject info = new JsonObject();
        info.addProperty("sn_code", findableByNum(u) ? "1" : "0");
        info.addProperty("tx_code", findableByTel(u) ? "1" : "0");
        return StandInServer.data("data_info", info);
    }

    private JsonObject setPrivacy(Req r) throws Fail {
        User u = r.user();
        String sn = r.opt("sn_code"), tx = r.opt("tx_code");
        if (!sn.matches("[01]") || !tx.matches("[01]")) {
            throw new Fail("隐私设置有误");
        }
        u.ext.put(SN, sn);
        u.ext.put(TX, tx);
        r.message("隐私设置已保存");
        return null;
    }

    private static List<Entry> feedback(String uuid, String type) {
        return FEEDBACK.computeIfAbsent(uuid + "/" + type, k -> new ArrayList<>());
    }

    private static Entry add(List<Entry> list, String system, String msg) {
        Entry e = new Entry();
        e.id = Store.nextId();
        e.system = system;
        e.msg = msg;
        e.get_time = String.valueOf(System.currentTimeMillis());
        list.add(e);
        return e;
    }

    private static String channel(Req r) throws Fail {
        String type = r.opt("data_type");
        if (!type.matches("[123]")) {
            throw new Fail("反馈类型有误");
        }
        return type;
    }

    /** The page of entries (oldest first, by rising id) before last_id ("" = the newest), oldest first. */
    private static <T> List<T> page(List<T> all, ToLongFunction<T> id, String lastId) throws Fail {
        int end = all.size();
        if (!lastId.isEmpty()) {
            if (!lastId.matches("\\d{1,18}")) {
                throw new Fail("参数有误");
            }
            long before = Long.parseLong(lastId);
            while (end > 0 && id.applyAsLong(all.get(end - 1)) >= before) {
                end--;
            }
        }
        return all.subList(Math.max(0, end - PAGE), end);
    }

    private JsonObject feedbackList(Req r) throws Fail {
        User u = r.user();
        String type = channel(r);
        List<Entry> list = feedback(u.uuid, type);
        if (list.isEmpty()) {
            add(list, "2", "您好，这里是" + CHANNELS[Integer.parseInt(type) - 1] + "，请留言，我们会尽快回复您。");
        }
        JsonArray arr = new JsonArray();
        for (Entry e : page(list, x -> x.id, r.opt("last_id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(e.id));
            o.addProperty("system", e.system);
            o.addProperty("msg", e.msg);
            o.addProperty("get_time", e.get_time);
            arr.add(o);
        }
        return StandInServer.data("data_info", arr);
    }

    private JsonObject addFeedback(Req r) throws Fail {
        User u = r.user();
        String type = channel(r);
        String msg = r.need("msg", "请输入信息");
        if (msg.length() > MAX_MSG) {
            throw new Fail("信息不能超过" + MAX_MSG + "个字");
        }
        Entry e = add(feedback(u.uuid, type), "1", msg);
        r.message("提交成功");
        JsonObject data = new JsonObject();
        data.addProperty("last_id", String.valueOf(e.id));
        return data;
    }

    private JsonObject recommendList(Req r) throws Fail {
        User u = r.user();
        JsonArray yes = new JsonArray(), no = new JsonArray();
        for (User f : Store.users()) {
            if (f != u && f.inviter_tel.equals(u.tel)) {
                JsonObject o = Store.person(f);
                o.addProperty("id", f.uid);
                o.addProperty("is_winning", "1".equals(f.ext.get(WINNING)) ? "1" : "0");
                ("1".equals(f.certification_ed) ? yes : no).add(o);
            }
        }
        JsonObject list = new JsonObject();
        list.add("yes", yes);
        list.add("no", no);
        return StandInServer.data("recommend_list", list);
    }

    private JsonObject noticeList(Req r) throws Fail {
        User u = r.user();
        JsonArray arr = new JsonArray();
        for (SystemNotices.Notice n : page(SystemNotices.of(u.uuid), x -> x.id, r.opt("last_id"))) {
            arr.add(n.json());
        }
        return StandInServer.data("data_info", arr);
    }
}
