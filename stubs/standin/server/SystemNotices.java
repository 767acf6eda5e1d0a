/*
 * Stand-in for the app's backend (not available): the system messages ("系统消息") the server keeps
 * for each user, newest last, as the app's SystemMsg reads them: id (rising), type, content, jz_message,
 * url, xiaohui. A run adds them with add() (the staff's notices); system_list (ChatActions) counts the
 * new ones and system_list_data (SettingsActions) pages them. Call only while holding Store.LOCK, as
 * action handlers do.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SystemNotices implements StandInServer.Area {

    public static final class Notice {
        public final long id;
        public final int type;
        public final String content;
        public String jz_message = "", url = "", xiaohui = "";

        Notice(long id, int type, String content) {
            this.id = id;
            this.type = type;
            this.content = content;
        }

        public JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(id));
            o.addProperty("type", type);
            o.addProperty("content", content);
            o.addProperty("jz_message", jz_message);
            o.addProperty("url", url);
            o.addProperty("xiaohui", xiaohui);
            return o;
        }
    }

    private static final Map<String, List<Notice>> NOTICES = new HashMap<>();

    @Override
    public void reset() {
        NOTICES.clear();
    }

    /** Adds a system message for a user and returns it. */
    public static Notice add(String uuid, int type, String content) {
        Notice n = new Notice(Store.nextId(), type, content);
        NOTICES.computeIfAbsent(uuid, k -> new ArrayList<>()).add(n);
        return n;
    }

    /** A user's system messages, oldest first. */
    public static List<Notice> of(String uuid) {
        return NOTICES.getOrDefault(uuid, Collections.emptyList());
    }
}
