/*
 * Stand-in for the app's backend (not available): the actions of the main screen, the message service
 * and the chat screens: the lists the message service syncs (friends, friend requests, groups, group
 * requests), the system-message check of the first tab, and the group settings (info, name / note /
 * alias edits, owner transfer, leaving). The state lives in Social, ChatGroups and SystemNotices.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.ChatGroups.Group;
import standin.server.ChatGroups.Member;
import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;

public class ChatActions implements StandInServer.Area {

    /** How many groups of the user's school are recommended at most. */
    private static final int RECOMMEND_MAX = 10;

    @Override
    public void register() {
        StandInServer.on("friend_list", r -> StandInServer.data("friend_list", Social.friendList(r.user().uuid)));
        StandInServer.on("friend_request_list", this::friendRequests);
        StandInServer.on("chat_group_list", this::groupList);
        StandInServer.on("chat_group_request_list", this::groupRequests);
        StandInServer.on("system_list", this::systemList);
        StandInServer.on("chat_group_info", this::groupInfo);
        StandInServer.on("update_chat_group_info", this::updateGroup);
        StandInServer.on("change_master_chat_group", this::changeMaster);
        StandInServer.on("quit_chat_group", this::quitGroup);
    }

    private JsonObject friendRequests(Req r) throws Fail {
        String me = r.user().uuid;
        JsonArray list = new JsonArray();
        for (Social.Request q : Social.requestsOf(me)) {
            list.add(Social.requestJson(q, me));
        }
        return StandInServer.data("fuser_list", list);
    }

    /** The groups recommended to me (of my main school, not mine), those I started and those I joined. */
    private JsonObject groupList(Req r) throws Fail {
        User u = r.user();
        JsonArray recommend = new JsonArray(), started = new JsonArray(), joined = new JsonArray();
        for (Group g : ChatGroups.all()) {
            Member me = g.members.get(u.uuid);
            if (me != null) {
                (ChatGroups.OWNER.equals(me.level) ? started : joined).add(ChatGroups.json(g, u.uuid));
            } else if (recommend.size() < RECOMMEND_MAX && !u.main_school_name.isEmpty()
                    && u.main_school_name.equals(g.master().main_school_name)) {
                recommend.add(ChatGroups.json(g, u.uuid));
            }
        }
        JsonObject data = new JsonObject();
        data.add("recommend_chat_group_list", recommend);
        data.add("i_started_chat_group_list", started);
        data.add("i_joined_chat_group_list", joined);
        return data;
    }

    private JsonObject groupRequests(Req r) throws Fail {
        String me = r.user().uuid;
        JsonArray list = new JsonArray();
        for (ChatGroups.Request q : ChatGroups.requestsOf(me)) {
            // The app's rows have no side: only those made to me, which I answer.
            if (q.to.equals(me)) {
                list.add(ChatGroups.requestJson(q, me));
            }
        }
        return StandInServer.data("chat_group_list", list);
    }

    /**
     * The system messages after last_id ("" for all): data_info {count1 (how many), content and id of
     * the newest}, with the app's links: the QR codes of the download address (durl) and of the public
     * account's page (mp_qrcode), the rating page (app_score_url) and the download address that shares
     * carry (share_url).
     */
    private JsonObject systemList(Req r) throws Fail {
        User u = r.user();
        long last;
        try {
            last = r.opt("last_id").isEmpty() ? 0 : Long.parseLong(r.opt("last_id"));
        } catch (NumberFormatException e) {
            throw new Fail("参数有误");
        }
        int count = 0;
        SystemNotices.Notice newest = null;
        for (SystemNotices.Notice n : SystemNotices.of(u.uuid)) {
            if (n.id > last) {
                count++;
            }
            newest = n;
        }
        JsonObject info = new JsonObject();
        info.addProperty("count1", count);
        info.addProperty("content", newest == null ? "" : newest.content);
        info.addProperty("id", newest == null ? r.opt("last_id") : String.valueOf(newest.id));
        JsonObject data = new JsonObject();
        data.add("data_info", info);
        data.addProperty("mp_qrcode", StandInServer.url("qrcode/mp.png"));
        data.addProperty("durl", StandInServer.url("qrcode/download.png"));
        data.addProperty("app_score_url", StandInServer.url("score.html"));
        data.addProperty("share_url", StandInServer.versionUrl());
        return data;
    }

    /** data.chat_group_info of a group as the caller sees it. */
    private JsonObject groupInfo(Req r) throws Fail {
        User u = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        return StandInServer.data("chat_group_info", ChatGroups.info(g, u.uuid));
    }

    /**
     * A member's edits: chat_group_name and bulletin (the owner's, changed only when they differ or,
     * for the bulletin, are given), note and alias (the member's own).
     */
    private JsonObject updateGroup(Req r) throws Fail {
        User u = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        Member me = ChatGroups.member(g, u.uuid);
        boolean owner = ChatGroups.OWNER.equals(me.level);
        String name = r.opt("chat_group_name"), bulletin = r.opt("bulletin");
        if (!name.equals(g.name)) {
            if (!owner) {
                throw new Fail("只有群主可以修改群名称");
            }
            if (name.isEmpty()) {
                throw new Fail("群名称不能为空");
            }
        }
        if (!bulletin.isEmpty() && !owner) {
            throw new Fail("只有群主可以修改群公告");
        }
        g.name = name;
        if (!bulletin.isEmpty()) {
            g.bulletin = bulletin;
        }
        me.note = r.opt("note");
        me.alias = r.opt("alias");
        r.message("修改群信息成功");
        return null;
    }

    /** The owner hands the group to another member (fuuid) and becomes a plain member. */
    private JsonObject changeMaster(Req r) throws Fail {
        User u = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        Member me = ChatGroups.member(g, u.uuid);
        if (!ChatGroups.OWNER.equals(me.level)) {
            throw new Fail("只有群主可以转让群");
        }
        Member to = g.members.get(r.need("fuuid", "请选择新群主"));
        if (to == null || to == me) {
            throw new Fail("只能转让给本群其他成员");
        }
        to.level = ChatGroups.OWNER;
        me.level = ChatGroups.MEMBER;
        r.message("群主转让成功");
        return null;
    }

    /** A member leaves; the owner must hand the group over first, unless alone, which ends the group. */
    private JsonObject quitGroup(Req r) throws Fail {
        User u = r.user();
        Group g = ChatGroups.need(r.need("chat_group_sn", "缺少群号"));
        Member me = ChatGroups.member(g, u.uuid);
        if (ChatGroups.OWNER.equals(me.level)) {
            if (g.members.size() > 1) {
                throw new Fail("请先转让群主再退出");
            }
            ChatGroups.dissolve(g.sn);
        } else {
            g.members.remove(u.uuid);
        }
        for (ChatGroups.Request q : ChatGroups.requestsOf(u.uuid)) {
            if (q.sn.equals(g.sn) && "1".equals(q.status)) {
                q.status = "3";
            }
        }
        r.message("已退出该群");
        return null;
    }
}
