/*
 * Stand-in for the app's backend (not available): 随缘, random matching with a stranger. A user who
 * searches (search_suiyuan, with the filters the app sends) waits in a pool until another searching user
 * fits those filters and is fitted by theirs; both are then matched and each gets a SuiyuanRequestMessage
 * type "1" naming the other (target_id) through the IM relay, as a PRIVATE message from the other, under
 * the anonymous identity "-1". The anonymous chat itself goes between the two through the relay. A new
 * search ends the user's earlier match without a word (the app tells the old partner itself, type "2");
 * quit_suiyuan leaves the pool or the match, and a partner still matched gets type "2" from the server.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;

public class SuiyuanActions implements StandInServer.Area {

    /** The @MessageTag of the app's SuiyuanRequestMessage. */
    public static final String TAG = "APP:Suiyuan";

    /** What a searcher asks of the other; an empty value or set, or no major, asks nothing. */
    private static final class Filter {
        String place, school, degree, year, nativePlace, exclude, sex, years;
        RefData.Item major;
        Set<String> stars, zodiacs;

        boolean fits(User o) {
            boolean ok = sex.isEmpty() || sex.equals(o.sex);
            ok &= nativePlace.isEmpty() || nativePlace.equals(o.native_place_province_code) != "1".equals(exclude);
            ok &= years.isEmpty() || o.birthday_yangli.matches("\\d{4}.*") && o.birthday_yangli.charAt(2) == years.charAt(0);
            ok &= stars.isEmpty() || stars.contains(o.constellation);
            ok &= zodiacs.isEmpty() || zodiacs.contains(o.chinese_zodiac);
            return ok && FriendActions.studied(o, place, school, major, degree, year);
        }
    }

    /** Searching users by uuid, longest waiting first. */
    private static final Map<String, Filter> WAITING = new LinkedHashMap<>();
    /** Matched users: each one's partner. */
    private static final Map<String, String> PARTNER = new HashMap<>();

    @Override
    public void register() {
        StandInServer.on("search_suiyuan", this::search);
        StandInServer.on("quit_suiyuan", this::quit);
    }

    @Override
    public void reset() {
        WAITING.clear();
        PARTNER.clear();
    }

    private JsonObject search(Req r) throws Fail {
        User me = r.user();
        Filter f = new Filter();
        f.place = r.opt("school_province_code");
        f.school = r.opt("school_id");
        f.major = FriendActions.major(r.opt("major_id"));
        f.degree = r.opt("degree");
        f.year = r.opt("admission_time");
        f.nativePlace = r.opt("native_place_province_code");
        f.exclude = r.opt("native_place_province_exclude");
        f.sex = r.opt("sex");
        f.years = r.opt("years");
        f.stars = FriendActions.set(r.opt("constellation_list"));
        f.zodiacs = FriendActions.set(r.opt("chinese_zodiac_list"));
        if (!f.sex.matches("[01]?") || !f.years.matches("(80|90|00)?") || !f.exclude.matches("[01]?")) {
            throw new Fail("随缘条件有误");
        }
        String old = PARTNER.remove(me.uuid);
        if (old != null) {
            PARTNER.remove(old);
        }
        WAITING.remove(me.uuid);
        for (Iterator<Map.Entry<String, Filter>> it = WAITING.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Filter> e = it.next();
            User other = Store.byUuid(e.getKey());
            if (other != null && f.fits(other) && e.getValue().fits(me)) {
                it.remove();
                PARTNER.put(me.uuid, other.uuid);
                PARTNER.put(other.uuid, me.uuid);
                push(me, other, "1", "缘分来了，打个招呼吧~");
                push(other, me, "1", "缘分来了，打个招呼吧~");
                return null;
            }
        }
        WAITING.put(me.uuid, f);
        return null;
    }

    private JsonObject quit(Req r) throws Fail {
        User me = r.user();
        WAITING.remove(me.uuid);
        String partner = PARTNER.remove(me.uuid);
        if (partner != null && Store.byUuid(partner) != null) {
            PARTNER.remove(partner);
            push(Store.byUuid(partner), me, "2", "对方已退出随缘");
        }
        r.message("已退出随缘");
        return null;
    }

    /** A SuiyuanRequestMessage to `to` about `other` (target_id), sent as from other under the anonymous identity. */
    private static void push(User to, User other, String type, String msg) {
        JsonObject extra = new JsonObject();
        extra.addProperty("type", "2");
        extra.addProperty("sex", other.sex);
        extra.addProperty("place", other.native_place_province);
        extra.addProperty("school", other.main_school_name);
        JsonObject user = new JsonObject();
        user.addProperty("id", "-1");
        user.addProperty("name", "匿名");
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("msg", msg);
        o.addProperty("target_id", other.uuid);
        o.addProperty("sex", other.sex);
        o.addProperty("place", other.native_place_province);
        o.addProperty("school", other.main_school_name);
        o.addProperty("extra", extra.toString());
        o.add("user", user);
        ImRelay.push(to.uuid, ImRelay.PRIVATE, other.uuid, TAG, o.toString());
    }
}
