/*
 * Stand-in for the app's backend (not available): the friend actions, i.e. finding people (by phone or
 * 骚年号, as far as their privacy switches let them be found; by conditions, by tags, from the phone's
 * contacts), friend requests (sending, answering, verification requests answered by vouching), deleting
 * a friend and a friend's remark. The state lives in Social. Each change the other user must see is
 * pushed to them through the IM relay as the app's AgreedFriendRequestMessage ("APP:AgreeFriend"): type
 * "1" a request, "2" accepted, "3" refused, and purpose "1" with type "4" when a friend deletes them; the
 * user who acted goes under "user". accept_friend_request also answers group requests (purposes "3" and
 * "4"), handed to GroupActions.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;
import standin.server.Store.XueJi;

public class FriendActions implements StandInServer.Area {

    public static final String TAG = "APP:AgreeFriend";
    /** How many numbers of a phone book are looked up at most. */
    private static final int BOOK_MAX = 100;
    private static final int NOTE_MAX = 20;
    private static final Pattern AGES = Pattern.compile("(\\d+)-(\\d+)岁|(\\d+)岁以下|(\\d+)岁以上");

    @Override
    public void register() {
        StandInServer.on("search_member_for_username", this::searchByUsername);
        StandInServer.on("add_friend", this::addFriend);
        StandInServer.on("accept_friend_request", this::accept);
        StandInServer.on("del_friend", this::delFriend);
        StandInServer.on("update_friend_note", this::updateNote);
        StandInServer.on("search_member_for_condition", this::searchByCondition);
        StandInServer.on("search_member_for_tag", this::searchByTag);
        StandInServer.on("book_add_data", this::phoneBook);
    }

    /** {"id","name","portrait"} of a user, as the app's message classes read "user". */
    public static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.uuid);
        o.addProperty("name", u.name);
        if (!u.avatar.isEmpty()) {
            o.addProperty("portrait", u.avatar);
        }
        return o;
    }

    /** Pushes an AgreedFriendRequestMessage from one user to another. */
    static void push(User from, String to, String type, String purpose, String otherId, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        o.addProperty("other_id", otherId);
        o.addProperty("purpose", purpose);
        o.add("user", userJson(from));
        ImRelay.push(to, ImRelay.SYSTEM, from.uuid, TAG, o.toString());
    }

    /** A user who finished registering, or Fail. */
    static User known(String uuid) throws Fail {
        User u = Store.byUuid(uuid);
        if (u == null || u.name.isEmpty()) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    /** The uuids of a "a-b-c" field, each once; Fail(errmsg) when none. */
    static Set<String> uuids(Req r, String key, String errmsg) throws Fail {
        Set<String> out = set(r.need(key, errmsg));
        if (out.isEmpty()) {
            throw new Fail(errmsg);
        }
        return out;
    }

    /** A found person as the search lists read them (UserList): uuid, name, avatar, sex, school. */
    static JsonObject listed(User u) {
        JsonObject o = Store.person(u);
        o.addProperty("sex", u.sex);
        o.addProperty("main_school_name", u.main_school_name);
        return o;
    }

    /** username: a phone number or a 骚年号, of someone who lets others find them by it (the privacy switches). */
    private JsonObject searchByUsername(Req r) throws Fail {
        User me = r.user();
        String key = r.need("username", "请输入您要查找的手机号/骚年号");
        User u = Store.byTel(key);
        if (u == null || !SettingsActions.findableByTel(u)) {
            u = Store.byUsername(key);
            if (u != null && !SettingsActions.findableByNum(u)) {
                u = null;
            }
        }
        JsonArray found = new JsonArray();
        if (u != null && !u.name.isEmpty()) {
            found.add(ProfileActions.seenBy(u, me));
        }
        return StandInServer.data("user_list", found);
    }

    /** fuuids "a-b": a friend request (purpose "1") to each who is not yet a friend. */
    private JsonObject addFriend(Req r) throws Fail {
        User me = r.user();
        List<User> to = new ArrayList<>();
        for (String id : uuids(r, "fuuids", "请选择用户")) {
            User u = known(id);
            if (u == me) {
                throw new Fail("不能添加自己为好友");
            }
            if (!Social.areFriends(me.uuid, u.uuid)) {
                to.add(u);
            }
        }
        if (to.isEmpty()) {
            throw new Fail("你们已经是好友了");
        }
        for (User u : to) {
            Social.Request q = waiting(me.uuid, u.uuid, "1");
            if (q == null) {
                q = Social.request(me.uuid, u.uuid, "1", "请求添加你为好友");
            }
            push(me, u.uuid, "1", "1", q.id, q.note);
        }
        r.message("好友请求已发送");
        return null;
    }

    /** The waiting request of a purpose from one user to another, the latest; null if none. */
    static Social.Request waiting(String from, String to, String purpose) {
        Social.Request found = null;
        for (Social.Request q : Social.requestsOf(from)) {
            if (q.from.equals(from) && q.to.equals(to) && q.purpose.equals(purpose) && "0".equals(q.status)) {
                found = q;
            }
        }
        return found;
    }

    /**
     * Answers a request made to the caller: fuuid the other user, other_id the request (for groups the
     * group's number), purpose "1" add friend, "2" vouch, "3" group invitation, "4" application to
     * join; operation "1" accept, "2" refuse.
     */
    private JsonObject accept(Req r) throws Fail {
        User me = r.user();
        String purpose = r.opt("purpose"), op = r.opt("operation");
        if (!"1".equals(op) && !"2".equals(op)) {
            throw new Fail("操作类型有误");
        }
        if ("3".equals(purpose) || "4".equals(purpose)) {
            return GroupActions.answer(r, me, purpose, "1".equals(op));
        }
        if (!"1".equals(purpose) && !"2".equals(purpose)) {
            throw new Fail("请求类型有误");
        }
        String from = r.need("fuuid", "缺少用户");
        Social.Request q = Social.requestById(r.opt("other_id"));
        if (q == null || !q.to.equals(me.uuid) || !q.from.equals(from) || !q.purpose.equals(purpose)) {
            q = waiting(from, me.uuid, purpose);
        }
        if (q == null) {
            throw new Fail("该请求不存在");
        }
        if (!"0".equals(q.status)) {
            throw new Fail("该请求已处理过了");
        }
        User other = known(q.from);
        boolean yes = "1".equals(op);
        if (yes) {
            if ("2".equals(purpose)) {
                ProfileActions.vouch(me, other);
            }
            Social.befriend(me.uuid, other.uuid);
        }
        q.status = yes ? "1" : "2";
        String what = "1".equals(purpose) ? "好友请求" : "认证请求";
        push(me, other.uuid, yes ? "2" : "3", purpose, q.id, me.name + (yes ? "同意了你的" : "拒绝了你的") + what);
        r.message(yes ? ("1".equals(purpose) ? "已添加好友" : "已帮" + other.name + "认证") : "已拒绝");
        return null;
    }

    /** fuuids: friends to delete, on both sides; each is told. */
    private JsonObject delFriend(Req r) throws Fail {
        User me = r.user();
        Set<String> ids = uuids(r, "fuuids", "请选择好友");
        for (String id : ids) {
            if (!Social.areFriends(me.uuid, id)) {
                throw new Fail("对方不是你的好友");
            }
        }
        for (String id : ids) {
            Social.unfriend(me.uuid, id);
            push(me, id, "4", "1", "", me.name + "已将你从好友中删除");
        }
        r.message("已删除好友");
        return null;
    }

    /** The caller's remark for a friend; empty clears it. */
    private JsonObject updateNote(Req r) throws Fail {
        User me = r.user();
        Social.Friend f = Social.friend(me.uuid, r.need("fuuid", "缺少好友"));
        if (f == null) {
            throw new Fail("对方不是你的好友");
        }
        String note = r.opt("note");
        if (note.codePointCount(0, note.length()) > NOTE_MAX) {
            throw new Fail("备注最多" + NOTE_MAX + "个字");
        }
        f.note = note;
        r.message("修改备注成功");
        return null;
    }

    /** Everyone else who finished registering. */
    private static List<User> others(User me) {
        List<User> out = new ArrayList<>();
        for (User u : Store.users()) {
            if (u != me && !u.name.isEmpty()) {
                out.add(u);
            }
        }
        return out;
    }

    /**
     * People who meet every condition given: a school record (school place, school, major by name,
     * degree, year), birthplace codes, sex, age range ("18-22岁", "18岁以下", "40岁以上"), star sign
     * and zodiac ("a-b" lists).
     */
    private JsonObject searchByCondition(Req r) throws Fail {
        User me = r.user();
        String place = r.opt("school_province_code"), school = r.opt("school_id"), majorId = r.opt("major_id"),
                degree = r.opt("degree"), year = r.opt("admission_time"), sex = r.opt("sex"), years = r.opt("years");
        String[] native_ = {r.opt("native_place_province_code"), r.opt("native_place_city_code"), r.opt("native_place_area_code")};
        Set<String> stars = set(r.opt("constellation_list")), zodiacs = set(r.opt("chinese_zodiac_list"));
        if ((place + school + majorId + degree + year + sex + years + String.join("", native_)).isEmpty()
                && stars.isEmpty() && zodiacs.isEmpty()) {
            throw new Fail("请设置搜索条件");
        }
        RefData.Item major = major(majorId);
        int[] ages = years.isEmpty() ? null : ages(years);
        JsonArray found = new JsonArray();
        for (User u : others(me)) {
            boolean ok = sex.isEmpty() || sex.equals(u.sex);
            ok &= native_[0].isEmpty() || native_[0].equals(u.native_place_province_code);
            ok &= native_[1].isEmpty() || native_[1].equals(u.native_place_city_code);
            ok &= native_[2].isEmpty() || native_[2].equals(u.native_place_area_code);
            ok &= stars.isEmpty() || stars.contains(u.constellation);
            ok &= zodiacs.isEmpty() || zodiacs.contains(u.chinese_zodiac);
            if (ok && ages != null) {
                ok = u.age.matches("\\d+") && Integer.parseInt(u.age) >= ages[0] && Integer.parseInt(u.age) <= ages[1];
            }
            if (ok && studied(u, place, school, major, degree, year)) {
                found.add(listed(u));
            }
        }
        return StandInServer.data("user_list", found);
    }

    /** The major of a major_id: null for "", Fail when there is no such major. */
    static RefData.Item major(String id) throws Fail {
        RefData.Item major = id.isEmpty() ? null : RefData.MAJORS.get(id);
        if (!id.isEmpty() && major == null) {
            throw new Fail("专业不存在");
        }
        return major;
    }

    /**
     * Whether one of u's school records fits every part asked: school place, school, major (by name, as
     * schools name theirs alike), degree and year; "" and null ask nothing, and asking nothing fits anyone.
     */
    static boolean studied(User u, String place, String school, RefData.Item major, String degree, String year) {
        if ((place + school + degree + year).isEmpty() && major == null) {
            return true;
        }
        for (XueJi x : u.xueji_list) {
            if ((place.isEmpty() || place.equals(x.school_province_code))
                    && (school.isEmpty() || x.school_info != null && school.equals(x.school_info.id))
                    && (major == null || x.major_info != null && major.name.equals(x.major_info.name))
                    && (degree.isEmpty() || degree.equals(x.degree))
                    && (year.isEmpty() || year.equals(x.admission_time))) {
                return true;
            }
        }
        return false;
    }

    /** The items of a "a-b-c" list, each once, in their order. */
    static Set<String> set(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String s : list.split("-")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** {lowest, highest} age of an age_array text. */
    private static int[] ages(String text) throws Fail {
        Matcher m = AGES.matcher(text);
        if (!m.matches()) {
            throw new Fail("年龄条件有误");
        }
        if (m.group(1) != null) {
            return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        return m.group(3) != null ? new int[]{0, Integer.parseInt(m.group(3)) - 1}
                : new int[]{Integer.parseInt(m.group(4)) + 1, Integer.MAX_VALUE};
    }

    /** tags "a,b": people who have any of them, those sharing more first. */
    private JsonObject searchByTag(Req r) throws Fail {
        User me = r.user();
        Set<String> wanted = new LinkedHashSet<>(Arrays.asList(r.need("tags", "请选择搜索标签").split(",")));
        wanted.remove("");
        List<User> hits = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (User u : others(me)) {
            Set<String> has = ProfileActions.tagsOf(u);
            has.retainAll(wanted);
            if (!has.isEmpty()) {
                int i = 0;
                while (i < counts.size() && counts.get(i) >= has.size()) {
                    i++;
                }
                hits.add(i, u);
                counts.add(i, has.size());
            }
        }
        JsonArray found = new JsonArray();
        for (User u : hits) {
            found.add(listed(u));
        }
        return StandInServer.data("user_list", found);
    }

    /**
     * fuuid: the phone book's numbers joined with "-"; the registered people among them who let others
     * find them by phone (PhoneListItem: uuid, name, avatar, sex, u4 the birthplace, school_name,
     * is_friend "1" a friend, "2" asked).
     */
    private JsonObject phoneBook(Req r) throws Fail {
        User me = r.user();
        Set<String> tels = new LinkedHashSet<>();
        for (String t : r.opt("fuuid").split("-")) {
            if (!t.trim().isEmpty() && tels.size() < BOOK_MAX) {
                tels.add(t.trim().startsWith("86") && t.trim().length() == 13 ? t.trim().substring(2) : t.trim());
            }
        }
        JsonArray found = new JsonArray();
        for (String tel : tels) {
            User u = Store.byTel(tel);
            if (u == null || u == me || u.name.isEmpty() || !SettingsActions.findableByTel(u)) {
                continue;
            }
            JsonObject o = Store.person(u);
            o.addProperty("sex", u.sex);
            o.addProperty("u4", u.native_place_province + u.native_place_city);
            o.addProperty("school_name", u.main_school_name);
            o.addProperty("is_friend", Social.areFriends(me.uuid, u.uuid) ? "1" : waiting(me.uuid, u.uuid, "1") != null ? "2" : "0");
            found.add(o);
        }
        return StandInServer.data("friend_list", found);
    }
}
