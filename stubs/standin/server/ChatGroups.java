/*
 * Stand-in for the app's backend (not available): the chat groups ("组织") with their members and the
 * group requests, the state that the group actions of the action files read and change, and whose
 * members the IM relay sends group messages to. A group has one owner (level "1"); other members are
 * managers ("2") or plain members ("0"); each member keeps an alias (the name shown in the group) and a
 * note (their own name for the group). Users invited but not yet joined are kept apart. A group request
 * goes to one user about one group: purpose "3" an invitation, "4" an application to join; status "0"
 * waiting, "1" joined, "2" refused, "3" left, "4" removed. Call only while holding Store.LOCK, as action
 * handlers do.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatGroups implements StandInServer.Area {

    public static final String OWNER = "1", MANAGER = "2", MEMBER = "0";

    public static final class Member {
        public final String uuid;
        public String level = MEMBER, alias = "", note = "";

        Member(String uuid) {
            this.uuid = uuid;
        }
    }

    public static final class Group {
        public final String sn;
        public String name, avatar = "", introduction = "", bulletin = "";
        public int type = 1;
        /** The members in the order they joined, the owner first. */
        public final Map<String, Member> members = new LinkedHashMap<>();
        /** Invited users not yet joined -> who invited them. */
        public final Map<String, String> invited = new LinkedHashMap<>();

        Group(String sn, String name) {
            this.sn = sn;
            this.name = name;
        }

        public Member owner() {
            for (Member m : members.values()) {
                if (OWNER.equals(m.level)) {
                    return m;
                }
            }
            return null;
        }

        /** The owner as a user (a group always has one: the owner hands it over before leaving). */
        public Store.User master() {
            return Store.byUuid(owner().uuid);
        }

        /** Adds uuid as a plain member (the invitation, if any, is used up); an existing member stays as is. */
        public Member join(String uuid) {
            invited.remove(uuid);
            return members.computeIfAbsent(uuid, Member::new);
        }
    }

    /** A request to one user about a group. */
    public static final class Request {
        public final String id, sn, from, to, purpose;
        public String status = "0", note = "";

        Request(String id, String sn, String from, String to, String purpose) {
            this.id = id;
            this.sn = sn;
            this.from = from;
            this.to = to;
            this.purpose = purpose;
        }
    }

    private static final Map<String, Group> GROUPS = new LinkedHashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();

    @Override
    public void reset() {
        GROUPS.clear();
        REQUESTS.clear();
    }

    /** A new group with its owner as its only member. */
    public static Group create(String ownerUuid, String name) {
        Group g = new Group(String.valueOf(100000 + Store.nextId()), name);
        g.join(ownerUuid).level = OWNER;
        GROUPS.put(g.sn, g);
        return g;
    }

    public static Group bySn(String sn) {
        return sn == null ? null : GROUPS.get(sn);
    }

    public static void dissolve(String sn) {
        GROUPS.remove(sn);
    }

    public static Collection<Group> all() {
        return GROUPS.values();
    }

    /** The group, or Fail("群不存在"). */
    public static Group need(String sn) throws StandInServer.Fail {
        Group g = bySn(sn);
        if (g == null) {
            throw new StandInServer.Fail("该群不存在");
        }
        return g;
    }

    /** uuid as a member of g, or Fail("你不是该群成员"). */
    public static Member member(Group g, String uuid) throws StandInServer.Fail {
        Member m = g.members.get(uuid);
        if (m == null) {
            throw new StandInServer.Fail("你不是该群成员");
        }
        return m;
    }

    public static Request request(String sn, String from, String to, String purpose, String note) {
        Request r = new Request(String.valueOf(Store.nextId()), sn, from, to, purpose);
        r.note = note;
        REQUESTS.add(r);
        return r;
    }

    /** The requests that user sent or received, oldest first. */
    public static List<Request> requestsOf(String uuid) {
        List<Request> out = new ArrayList<>();
        for (Request r : REQUESTS) {
            if (r.from.equals(uuid) || r.to.equals(uuid)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The group as viewer sees it (the app's Groups bean): avatar, chat_group_sn, name,
     * master_main_school_name, type, my_level, joined_state ("1" joined, "3" invited, "2" may apply),
     * joined_user_count, inviting_user_count, my_alias, my_note, bulletin.
     */
    public static JsonObject json(Group g, String viewer) {
        Member me = g.members.get(viewer);
        JsonObject o = new JsonObject();
        o.addProperty("avatar", g.avatar);
        o.addProperty("chat_group_sn", g.sn);
        o.addProperty("name", g.name);
        o.addProperty("master_main_school_name", g.master().main_school_name);
        o.addProperty("type", g.type);
        o.addProperty("my_level", me == null ? "" : me.level);
        o.addProperty("joined_state", me != null ? "1" : g.invited.containsKey(viewer) ? "3" : "2");
        o.addProperty("joined_user_count", String.valueOf(g.members.size()));
        o.addProperty("inviting_user_count", String.valueOf(g.invited.size()));
        o.addProperty("my_alias", me == null ? "" : me.alias);
        o.addProperty("my_note", me == null ? "" : me.note);
        o.addProperty("bulletin", g.bulletin);
        return o;
    }

    /** data.chat_group_info: json() with joined_user_list, inviting_user_list and master_info. */
    public static JsonObject info(Group g, String viewer) {
        JsonObject o = json(g, viewer);
        JsonArray joined = new JsonArray();
        for (Member m : g.members.values()) {
            joined.add(user(m.uuid, m.level, m.alias, viewer));
        }
        JsonArray inviting = new JsonArray();
        for (String uuid : g.invited.keySet()) {
            inviting.add(user(uuid, "", "", viewer));
        }
        o.add("joined_user_list", joined);
        o.add("inviting_user_list", inviting);
        Store.User u = g.master();
        JsonObject master = Store.person(u);
        master.addProperty("native_place_province", u.native_place_province);
        master.addProperty("main_school_name", u.main_school_name);
        o.add("master_info", master);
        return o;
    }

    /** A member as the app's GroupUser reads it. */
    private static JsonObject user(String uuid, String level, String alias, String viewer) {
        Store.User u = Store.byUuid(uuid);
        JsonObject o = Store.person(u);
        o.addProperty("level", level);
        o.addProperty("alias", alias);
        o.addProperty("is_friend", Social.areFriends(viewer, uuid) ? "1" : "0");
        o.addProperty("certification_ed", u.certification_ed);
        return o;
    }

    /**
     * A request as viewer sees it in data.chat_group_list (the app's NewGroup): uuid (the other user),
     * the group's name, avatar and master_main_school_name, purpose, other_id (the group sn), status, note.
     */
    public static JsonObject requestJson(Request r, String viewer) {
        Group g = bySn(r.sn);
        JsonObject out = new JsonObject();
        out.addProperty("uuid", r.from.equals(viewer) ? r.to : r.from);
        out.addProperty("name", g == null ? "" : g.name);
        out.addProperty("avatar", g == null ? "" : g.avatar);
        out.addProperty("master_main_school_name", g == null ? "" : g.master().main_school_name);
        out.addProperty("purpose", r.purpose);
        out.addProperty("other_id", r.sn);
        out.addProperty("status", r.status);
        out.addProperty("note", r.note);
        return out;
    }
}
