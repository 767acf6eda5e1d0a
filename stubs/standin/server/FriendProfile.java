/*
 * Stand-in for the app's backend (not available): the profile actions that the friend screens read, i.e.
 * a person's profile as another user sees it (friend_data_info), vouching for a friend's identity
 * (initiative_help_certification; three certified friends certify a user), and the tags people are
 * found by (personal_tags_list, hot_tag_list). The profile area keeps the same actions of its own: at a
 * merge keep one of each, and let the friend actions call the kept vouch() and tags.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;
import standin.server.Store.XueJi;

public class FriendProfile implements StandInServer.Area {

    /** Certified friends needed to certify a user. */
    static final int FRIENDS_NEEDED = 3;

    @Override
    public void register() {
        StandInServer.on("friend_data_info", r -> {
            User me = r.user();
            JsonObject data = new JsonObject();
            data.add("user_info", profile(FriendActions.known(r.need("fuuid", "缺少用户")), me));
            return data;
        });
        StandInServer.on("initiative_help_certification", r -> {
            User me = r.user();
            User u = FriendActions.known(r.need("fuuid", "缺少用户"));
            vouch(me, u);
            r.message("1".equals(u.certification_ed) ? "已帮" + u.name + "完成认证" : "已帮" + u.name + "认证");
            return null;
        });
        StandInServer.on("personal_tags_list", this::tagsList);
        StandInServer.on("hot_tag_list", r -> {
            r.user();
            JsonObject data = new JsonObject();
            data.add("hot_tag_list", strings(RefData.HOT_TAGS));
            return data;
        });
    }

    /**
     * data.user_info of u as viewer sees it (the app's FriendInfo): no tokens; phone numbers only for
     * friends; is_friend "1" for a friend, and note, the viewer's remark for them.
     */
    static JsonObject profile(User u, User viewer) {
        JsonObject info = Store.userInfo(u);
        for (String k : new String[]{"login_token", "rongcloud_token", "have_password", "login_type"}) {
            info.remove(k);
        }
        Social.Friend f = Social.friend(viewer.uuid, u.uuid);
        if (f == null && u != viewer) {
            info.addProperty("tel", "");
            info.addProperty("inviter_tel", "");
        }
        info.addProperty("is_friend", f != null ? "1" : "0");
        info.addProperty("note", f != null ? f.note : "");
        return info;
    }

    /** The friends who vouched for u (uuids). */
    @SuppressWarnings("unchecked")
    private static Set<String> helpers(User u) {
        return (Set<String>) u.ext.computeIfAbsent("vouched_by", k -> new LinkedHashSet<String>());
    }

    /**
     * helper, a certified user, vouches for target once; the third one certifies target. Not only
     * friends: the app offers 帮他认证 on the profile of people who are not yet friends.
     */
    static void vouch(User helper, User target) throws Fail {
        if (helper == target) {
            throw new Fail("不能帮自己认证");
        }
        if (!"1".equals(helper.certification_ed)) {
            throw new Fail("您尚未通过认证，不能帮好友认证");
        }
        if ("1".equals(target.certification_ed)) {
            throw new Fail(target.name + "已通过认证");
        }
        if (!helpers(target).add(helper.uuid)) {
            throw new Fail("您已帮" + target.name + "认证过了");
        }
        if (helpers(target).size() >= FRIENDS_NEEDED) {
            XueJi x = target.mainXueJi();
            if (x != null) {
                x.certification_ed = "1";
                x.friend_certification_ed = "1";
            }
            target.certification_ed = "1";
        }
    }

    /** A user's tags by kind: 学籍, 籍贯, 姓名, 生日, 星座, 属相, 性别 (the app's fixed order), then 自定义. */
    private static String[][] kinds(User u) {
        XueJi main = u.mainXueJi();
        return new String[][]{
                {"学籍", main == null || main.school_info == null ? "" : main.school_info.name},
                {"籍贯", u.native_place_province, u.native_place_city},
                {"姓名", u.name},
                {"生日", u.birthday_yangli},
                {"星座", u.constellation},
                {"属相", u.chinese_zodiac},
                {"性别", "1".equals(u.sex) ? "男" : "0".equals(u.sex) ? "女" : ""},
                {"自定义"},
        };
    }

    /** Every tag of a user. */
    static Set<String> tagsOf(User u) {
        Set<String> tags = new LinkedHashSet<>();
        for (String[] k : kinds(u)) {
            for (int i = 1; i < k.length; i++) {
                if (!k[i].isEmpty()) {
                    tags.add(k[i]);
                }
            }
        }
        return tags;
    }

    /** data.tags_list: {type_name, tag_list, pairing_list} a kind; the signs that pair with one's own under 星座 and 属相. */
    private JsonObject tagsList(Req r) throws Fail {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (String[] k : kinds(u)) {
            Set<String> tags = new LinkedHashSet<>();
            for (int i = 1; i < k.length; i++) {
                if (!k[i].isEmpty()) {
                    tags.add(k[i]);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("type_name", k[0]);
            o.add("tag_list", strings(tags));
            o.add("pairing_list", strings(java.util.Arrays.asList(
                    "星座".equals(k[0]) ? u.constellation_pairing : "属相".equals(k[0]) ? u.chinese_zodiac_pairing : new String[0])));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("tags_list", list);
        return data;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }
}
