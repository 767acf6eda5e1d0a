/*
 * Stand-in for the app's backend (not available): the IM relay that the RongIM client stand-in
 * (io.rong.*) talks to. A user connects with the rongcloud_token the server gave at register/login;
 * messages carry the conversation type (PRIVATE, GROUP, SYSTEM), the target id, the content's
 * @MessageTag value and the JSON its encode() wrote. Each message is kept for its receiver, who polls
 * for it; a GROUP message goes to every member of the group (ChatGroups) but the sender. push() is how
 * action files send the pushes the app expects.
 *   POST /im/connect {token}                                     -> data {user_id, connection_id}
 *   POST /im/send    {token, conversation_type, target_id, tag, content, sender_id?} -> data {id, sent_time}
 *   POST /im/poll    {token, since?, wait?}                      -> data {messages[], last_id}
 *   POST /im/upload  {token, file part (multipart)} or {token, name, content (Base64)} -> data {url}
 * Fields as form, multipart or a JSON object; sender_id, if sent, must be the token's user. A user has
 * one connection: a call naming an earlier connection_id than the user's last connect is refused with
 * errno "3" (kicked by a login elsewhere); calls without connection_id are not checked.
 * messages[]: {id, sender_id, target_id, conversation_type, tag, content, sent_time}; target_id is
 * the conversation as the receiver sees it (the sender for PRIVATE, the group for GROUP). poll
 * returns the messages after since (a message id), or, without since, those not yet returned to this
 * user; wait (ms, at most 25000) holds the poll until a message comes.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;

public final class ImRelay {

    public static final String PRIVATE = "PRIVATE", GROUP = "GROUP", SYSTEM = "SYSTEM";

    private static final class Msg {
        long id, sent_time;
        String to, sender_id, target_id, conversation_type, tag, content;
    }

    private static final List<Msg> QUEUE = new ArrayList<>();
    private static final Map<String, Long> CURSORS = new HashMap<>();
    /** Each user's last connection. */
    private static final Map<String, String> CONNECTIONS = new HashMap<>();
    /** Never reset, so a client's since stays behind every later message. */
    private static long seq;
    /** Never reset, so an ended connection's id is never given again. */
    private static long connectionSeq;

    private ImRelay() {
    }

    static synchronized void reset() {
        QUEUE.clear();
        CURSORS.clear();
        CONNECTIONS.clear();
        ImRelay.class.notifyAll();
    }

    /** A server push to toUuid, from targetId (the conversation as the receiver sees it). */
    public static long push(String toUuid, String conversationType, String targetId, String tag, String json) {
        return push(toUuid, conversationType, targetId, targetId, tag, json);
    }

    /** A server push to toUuid with its own sender id. */
    public static synchronized long push(String toUuid, String conversationType, String targetId, String senderId,
                                         String tag, String json) {
        Msg m = new Msg();
        m.id = ++seq;
        m.sent_time = System.currentTimeMillis();
        m.to = toUuid;
        m.sender_id = senderId;
        m.target_id = targetId;
        m.conversation_type = conversationType;
        m.tag = tag;
        m.content = json;
        QUEUE.add(m);
        ImRelay.class.notifyAll();
        return m.id;
    }

    /** A message sent by a user: to one user (PRIVATE, SYSTEM) or to a group's other members. Call under Store.LOCK. */
    public static long send(String fromUuid, String conversationType, String targetId, String tag, String json) throws Fail {
        if (tag.isEmpty() || json.isEmpty()) {
            throw new Fail("消息内容不能为空");
        }
        if (GROUP.equals(conversationType)) {
            ChatGroups.Group g = ChatGroups.bySn(targetId);
            if (g == null || !g.members.containsKey(fromUuid)) {
                throw new Fail("你不是该群成员");
            }
            long id = 0;
            for (String to : g.members.keySet()) {
                if (!to.equals(fromUuid)) {
                    id = push(to, GROUP, targetId, fromUuid, tag, json);
                }
            }
            return id;
        }
        if (!PRIVATE.equals(conversationType) && !SYSTEM.equals(conversationType)) {
            throw new Fail("会话类型有误");
        }
        if (Store.byUuid(targetId) == null) {
            throw new Fail("用户不存在");
        }
        return push(targetId, conversationType, fromUuid, fromUuid, tag, json);
    }

    static JsonObject handle(String what, Req req) {
        return StandInServer.call(r -> {
            String uuid;
            synchronized (Store.LOCK) {
                Store.User u = Store.byImToken(r.opt("token"));
                if (u == null) {
                    throw new Fail("2", "连接凭证无效");
                }
                uuid = u.uuid;
                String conn = r.opt("connection_id");
                if (!"connect".equals(what) && !conn.isEmpty() && !conn.equals(CONNECTIONS.get(uuid))) {
                    throw new Fail("3", "该账号已在其他设备登录");
                }
                JsonObject data = new JsonObject();
                switch (what) {
                    case "connect":
                        CONNECTIONS.put(uuid, String.valueOf(++connectionSeq));
                        data.addProperty("user_id", uuid);
                        data.addProperty("connection_id", CONNECTIONS.get(uuid));
                        return data;
                    case "send":
                        if (!r.opt("sender_id").isEmpty() && !r.opt("sender_id").equals(uuid)) {
                            throw new Fail("发送者与连接不符");
                        }
                        long id = send(uuid, r.opt("conversation_type"), r.need("target_id", "缺少会话对象"), r.opt("tag"), r.raw("content"));
                        data.addProperty("id", id);
                        data.addProperty("sent_time", System.currentTimeMillis());
                        return data;
                    case "upload":
                        StandInServer.Upload up = r.files.isEmpty() ? null : r.files.values().iterator().next();
                        if (up == null && !r.opt("content").isEmpty()) {
                            try {
                                up = new StandInServer.Upload(r.opt("name"), "", Base64.getDecoder().decode(r.opt("content")));
                            } catch (IllegalArgumentException e) {
                                throw new Fail("文件内容有误");
                            }
                        }
                        if (up == null || up.bytes.length == 0) {
                            throw new Fail("没有收到文件");
                        }
                        data.addProperty("url", StandInServer.saveFile(up));
                        return data;
                    case "poll":
                        break;
                    default:
                        throw new Fail("未知的请求: " + what);
                }
            }
            try {
                long wait = r.opt("wait").isEmpty() ? 0 : Math.min(25000, Math.max(0, Long.parseLong(r.opt("wait"))));
                return poll(uuid, r.opt("since").isEmpty() ? null : Long.valueOf(r.opt("since")), wait);
            } catch (NumberFormatException e) {
                throw new Fail("参数有误");
            }
        }, req);
    }

    private static synchronized JsonObject poll(String uuid, Long since, long waitMs) throws Fail {
        // Waits in slices, not by the clock: under Robolectric the clock may stand still.
        List<Msg> found = new ArrayList<>();
        for (long waited = 0; ; waited += 100) {
            long after = since != null ? since : CURSORS.getOrDefault(uuid, 0L);
            for (Msg m : QUEUE) {
                if (m.id > after && m.to.equals(uuid)) {
                    found.add(m);
                }
            }
            if (!found.isEmpty() || waited >= waitMs) {
                break;
            }
            try {
                ImRelay.class.wait(100);
            } catch (InterruptedException e) {
                throw new Fail("服务器已停止");
            }
        }
        JsonArray list = new JsonArray();
        long last = since != null ? since : CURSORS.getOrDefault(uuid, 0L);
        for (Msg m : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("sender_id", m.sender_id);
            o.addProperty("target_id", m.target_id);
            o.addProperty("conversation_type", m.conversation_type);
            o.addProperty("tag", m.tag);
            o.addProperty("content", m.content);
            o.addProperty("sent_time", m.sent_time);
            list.add(o);
            last = Math.max(last, m.id);
        }
        CURSORS.put(uuid, Math.max(last, CURSORS.getOrDefault(uuid, 0L)));
        JsonObject data = new JsonObject();
        data.add("messages", list);
        data.addProperty("last_id", last);
        return data;
    }
}
