/*
 * Stand-in for the app's backend (not available): making and running groups, i.e. creating one (the
 * creator's friends join at once, others chosen are invited), finding groups by number or name,
 * applying to join, inviting, answering invitations and applications (accept_friend_request purposes
 * "3" and "4", through FriendActions) and removing members. The state lives in ChatGroups. Each change
 * the other user must see is pushed to them in the SYSTEM conversation as the app's
 * AgreedGroupRequestMessage ("APP:AgreeGroup"), purpose "3" (to the invited or removed) or "4" (an
 * application), with the type codes the app's MessageUtil reads: "1" a request waiting for an answer,
 * "11" joined by the creator, "2" an application accepted, "4" removed from the group.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.ChatGroups.Group;
import standin.server.ChatGroups.Member;
import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;

public class GroupActions implements StandInServer.Area {

    public static final String TAG = "APP:AgreeGroup";
    private static final int NAME_MAX = 20;

    @Override
    public void register() {
        StandInServer.on("add_chat_group", this::create);
        StandInServer.on("search_chat_group_list", this::search);
        StandInServer.on("apply_to_join_chat_group", this::apply);
        StandInServer.on("invite_to_join_chat_group", this::invite);
        StandInServer.on("remove_from_chat_group", this::remove);
    }

    /** Pushes an AgreedGroupRequestMessage about g from one user to another. */
    static void push(User from, String to, Group g, String purpose, String type, String message) {
        JsonObject json = ChatGroups.json(g, to);
        JsonObject info = new JsonObject();
        for (String k : new String[]{"avatar", "chat_group_sn", "name", "master_main_school_name", "type"}) {
            info.add(k, json.get(k));
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        o.addProperty("other_id", g.sn);
        o.addProperty("purpose", purpose);
        o.addProperty("uuids", from.uuid + "-" + to);
        o.add("user", FriendActions.userJson(from));
        o.add("chat_group_info", info);
        ImRelay.push(to, ImRelay.SYSTEM, g.sn, from.uuid, TAG, o.toString());
    }

    /**
     * The waiting request of a purpose about a group from one user to another, the latest; a null from
     * or to stands for anyone (not both); null if none.
     */
    private static ChatGroups.Request waiting(String sn, String from, String to, String purpose) {
        ChatGroups.Request found = null;
        for (ChatGroups.Request q : ChatGroups.requestsOf(to != null ? to : from)) {
            if (q.sn.equals(sn) && q.purpose.equals(purpose) && "0".equals(q.status)
                    && (from == null || q.from.equals(from)) && (to == null || q.to.equals(to))) {
                found = q;
            }
        }
        return found;
    }

    /** Invites u into g: kept apart until they accept, and told. */
    private static void inviteOne(User by, User u, Group g) {
        g.invited.put(u.uuid, by.uuid);
        ChatGroups.Request q = waiting(g.sn, null, u.uuid, "3");
        if (q == null) {
            q = ChatGroups.request(g.sn, by.uuid, u.uuid, "3", by.name + "邀请你加入群聊「" + g.name + "」");
        }
        push(by, u.uuid, g, "3", "1", q.note);
    }

    /** fuuids, chat_group_name, introduction: a new group with the caller as its owner. */
    private JsonObject create(Req r) throws Fail {
        User me = r.user();
        List<User> people = new ArrayList<>();
        for (String id : FriendActions.uuids(r, "fuuids", "请先选择群聊的好友")) {
            User u = FriendActions.known(id);
            if (u != me) {
                people.add(u);
            }
        }
        if (people.isEmpty()) {
            throw new Fail("请先选择群聊的好友");
        }
        String name = r.need("chat_group_name", "群名称不能为空");
        if (name.codePointCount(0, name.length()) > NAME_MAX) {
            throw new Fail("群名称最多" + NAME_MAX + "个字");
        }
        Group g = ChatGroups.create(me.uuid, name);
        g.introduction = r.opt("introduction");
        for (User u : people) {
            if (Social.areFriends(me.uuid, u.uuid)) {
                g.join(u.uuid);
                String note = me.name + "邀请你加入了群聊「" + name + "」";
                ChatGroups.request(g.sn, me.uuid, u.uuid, "3", note).status = "1";
                push(me, u.uuid, g, "3", "11", note);
            } else {
                inviteOne(me, u, g);
            }
        }
        r.message("创建群聊成功");
        JsonObject info = new JsonObject();
        info.addProperty("chat_group_sn", g.sn);
        info.addProperty("chat_group_name", g.name);
        return StandInServer.data("chat_group_info", info);
    }

    /** keyword: a group's number, or part of its name. */
    private JsonObject search(Req r) throws Fail {
        User me = r.user();
        String key = r.need("keyword", "请输入您要查找的群号/群昵称");
        JsonArray found = new JsonArray();
        for (Group g : ChatGroups.all()) {
            if (g.sn.equals(key) || g.name.contains(key)) {
                found.add(ChatGroups.json(g, me.uuid));
            }
        }
        return StandInServer.data("chat_group_list", found);
    }

    /** chat_group_sn: an application to the group's owner. */
    private JsonObject apply(Req r) throws Fail {
        User me = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        if (g.members.containsKey(me.uuid)) {
            throw new Fail("你已经是该群成员了");
        }
        if (g.invited.containsKey(me.uuid)) {
            throw new Fail("你已受邀加入该群，请接受邀请");
        }
        Member owner = g.owner();
        ChatGroups.Request q = waiting(g.sn, me.uuid, owner.uuid, "4");
        if (q == null) {
            q = ChatGroups.request(g.sn, me.uuid, owner.uuid, "4", me.name + "申请加入群聊「" + g.name + "」");
        }
        push(me, owner.uuid, g, "4", "1", q.note);
        r.message("已提交申请");
        return null;
    }

    /** fuuids, chat_group_sn: a member invites people not yet in the group. */
    private JsonObject invite(Req r) throws Fail {
        User me = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        ChatGroups.member(g, me.uuid);
        List<User> people = new ArrayList<>();
        for (String id : FriendActions.uuids(r, "fuuids", "请先选择联系人")) {
            User u = FriendActions.known(id);
            if (!g.members.containsKey(u.uuid)) {
                people.add(u);
            }
        }
        if (people.isEmpty()) {
            throw new Fail("所选的人已在群中");
        }
        for (User u : people) {
            inviteOne(me, u, g);
        }
        r.message("邀请已发送");
        return null;
    }

    /** fuuids, chat_group_sn: the owner or a manager removes members (or withdraws invitations); each is told. */
    private JsonObject remove(Req r) throws Fail {
        User me = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        Member mine = g.members.get(me.uuid);
        if (mine == null || ChatGroups.MEMBER.equals(mine.level)) {
            throw new Fail("只有群主或管理员可以移除群成员");
        }
        List<String> ids = new ArrayList<>(FriendActions.uuids(r, "fuuids", "请先选择群成员"));
        for (String id : ids) {
            Member m = g.members.get(id);
            if (m == null && !g.invited.containsKey(id)) {
                throw new Fail("所选的人不在该群中");
            }
            if (m != null && (m == mine || ChatGroups.OWNER.equals(m.level)
                    || ChatGroups.MANAGER.equals(m.level) && !ChatGroups.OWNER.equals(mine.level))) {
                throw new Fail(m == mine ? "不能移除自己" : "不能移除群主或管理员");
            }
        }
        for (String id : ids) {
            boolean member = g.members.remove(id) != null;
            g.invited.remove(id);
            for (ChatGroups.Request q : ChatGroups.requestsOf(id)) {
                if (q.sn.equals(g.sn) && q.to.equals(id) && ("0".equals(q.status) || "1".equals(q.status))) {
                    q.status = "4";
                }
            }
            push(me, id, g, "3", "4", (member ? "你已被移出群聊「" : "你加入群聊「") + g.name + (member ? "」" : "」的邀请已撤回"));
        }
        r.message("删除群成员成功");
        return null;
    }

    /**
     * accept_friend_request for groups: other_id the group; purpose "3" the caller answers an invitation,
     * "4" the owner or a manager answers fuuid's application (the applicant is told of an acceptance).
     */
    static JsonObject answer(Req r, User me, String purpose, boolean yes) throws Fail {
        Group g = ChatGroups.need(r.need("other_id", "缺少群号"));
        if ("3".equals(purpose)) {
            ChatGroups.Request q = waiting(g.sn, null, me.uuid, "3");
            if (q == null && !g.invited.containsKey(me.uuid)) {
                throw new Fail(g.members.containsKey(me.uuid) ? "你已经是该群成员了" : "该邀请不存在或已处理");
            }
            if (yes) {
                g.join(me.uuid);
            } else {
                g.invited.remove(me.uuid);
            }
            if (q != null) {
                q.status = yes ? "1" : "2";
            }
            r.message(yes ? "已加入群聊" : "已拒绝邀请");
            return null;
        }
        Member mine = g.members.get(me.uuid);
        if (mine == null || ChatGroups.MEMBER.equals(mine.level)) {
            throw new Fail("只有群主或管理员可以处理入群申请");
        }
        User applicant = FriendActions.known(r.need("fuuid", "缺少用户"));
        // Made to the owner at the time; any owner or manager now answers it.
        ChatGroups.Request q = waiting(g.sn, applicant.uuid, null, "4");
        if (q == null) {
            throw new Fail("该申请不存在或已处理");
        }
        q.status = yes ? "1" : "2";
        if (yes) {
            g.join(applicant.uuid);
            push(me, applicant.uuid, g, "4", "2", me.name + "同意你加入群聊「" + g.name + "」");
        }
        r.message(yes ? "已同意" + applicant.name + "入群" : "已拒绝");
        return null;
    }
}
