/*
 * Stand-in for the app's backend (not available): the user's profile and identity verification, i.e.
 * the profile edits (avatar, sex, the 骚年号 once, birthday with the lunar date, age, constellation and
 * zodiac worked out here, birthplace, signature), a person's profile as another user sees it, extra
 * emails and phone numbers (one's own, or kept for a friend), shipping addresses, extra school records,
 * tags (also what people are found by), and verification by school email (a mail with a link, kept for
 * a run to read like the SMS codes), by a photo of a document (checked by a reviewer) or by three
 * certified users vouching (asked through a friend request of purpose "2", or of their own accord). A
 * verification that passes marks the user and the main school record certified, as the app's screens
 * read them. Friendships and requests live in Social.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.StandInServer.Upload;
import standin.server.Store.User;
import standin.server.Store.XueJi;

public class ProfileActions implements StandInServer.Area {

    /** Certified users vouching needed to certify a user. */
    static final int FRIENDS_NEEDED = 3;
    private static final int MAX_TAGS = 20;
    private static final int SIGNATURE_MAX = 30;
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    /** The mails "sent", by address: the last one's text, as the person would read it. */
    private static final Map<String, String> MAILS = new HashMap<>();

    /** An extra email or phone number in someone's list; adder is who added it (the owner, or a friend for himself). */
    static final class Extra {
        String id, val, display_range, adder;
    }

    static final class Address {
        String id, name, tel, address_area, address_detail, post_code;
    }

    /** The state of one user kept here (in u.ext). */
    static final class Profile {
        final List<Extra> emails = new ArrayList<>(), tels = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<String> tags = new ArrayList<>();
        /** Display range of each extra school record by xueji_id. */
        final Map<String, String> xuejiRange = new HashMap<>();
        /** Email verification: "2" none, "0" mail sent, "1" verified. */
        String emailState = "2", mailToken;
        /** Photo verification: "2" none, "0" waiting for the reviewer, "1" verified. */
        String photoState = "2", photo = "";
        /** The users who vouched for this one (uuids). */
        final Set<String> helpedMe = new LinkedHashSet<>();
    }

    @Override
    public void register() {
        StandInServer.on("update_personal_data", r -> {
            if (!updatePersonalData(r)) {
                throw new Fail("没有要修改的资料");
            }
            return AccountActions.userInfo(r.user());
        });
        StandInServer.on("extra_email_list", r -> extraList(r, true));
        StandInServer.on("add_extra_email", r -> addExtra(r, true));
        StandInServer.on("delete_extra_email", r -> deleteExtra(r, true));
        StandInServer.on("extra_tel_list", r -> extraList(r, false));
        StandInServer.on("add_extra_tel", r -> addExtra(r, false));
        StandInServer.on("delete_extra_tel", r -> deleteExtra(r, false));
        StandInServer.on("get_user_address", this::addressList);
        StandInServer.on("add_user_address", r -> saveAddress(r, false));
        StandInServer.on("update_user_address", r -> saveAddress(r, true));
        StandInServer.on("del_user_address", this::deleteAddress);
        StandInServer.on("extra_user_school_data_list", this::schoolList);
        StandInServer.on("add_extra_user_school_data", this::addSchool);
        StandInServer.on("delete_extra_user_school_data", this::deleteSchool);
        StandInServer.on("personal_tags_list", this::tagsList);
        StandInServer.on("hot_tag_list", r -> {
            r.user();
            return StandInServer.data("hot_tag_list", strings(RefData.HOT_TAGS));
        });
        StandInServer.on("add_custom_tag", this::addTag);
        StandInServer.on("certification_email_info", this::emailInfo);
        StandInServer.on("add_certification_email", this::sendMail);
        StandInServer.on("confirm_certification_email", this::confirmMail);
        StandInServer.on("certification_photo_info", this::photoInfo);
        StandInServer.on("add_certification_photo", this::addPhoto);
        StandInServer.on("certification_friend_info", this::friendInfo);
        StandInServer.on("add_certification_friend", this::askFriends);
        StandInServer.on("initiative_help_certification", r -> {
            User me = r.user(), u = FriendActions.known(r.need("fuuid", "缺少用户"));
            r.message(vouch(me, u) ? "已帮" + u.name + "完成认证" : "已帮" + u.name + "认证");
            return null;
        });
        StandInServer.on("friend_data_info", r -> {
            return StandInServer.data("user_info", seenBy(FriendActions.known(r.need("fuuid", "缺少用户")), r.user()));
        });
    }

    @Override
    public void reset() {
        MAILS.clear();
    }

    static Profile profile(User u) {
        return (Profile) u.ext.computeIfAbsent("profile", k -> new Profile());
    }

    /** The last mail sent to address, as its owner would read it; null if none. */
    public static String lastMail(String address) {
        synchronized (Store.LOCK) {
            return MAILS.get(address);
        }
    }

    // ---- profile edits ----

    /**
     * The fields of update_personal_data (avatar, sex, username, birthday_yangli, the three
     * native_place_*_code, personalized_signature); each present one is checked and saved. Returns
     * whether the request held any.
     */
    private static boolean updatePersonalData(Req r) throws Fail {
        User u = r.user();
        boolean any = false;
        if (r.files.containsKey("avatar")) {
            Upload avatar = r.file("avatar");
            if (avatar == null || !isImage(avatar.bytes)) {
                throw new Fail("请上传图片格式的头像");
            }
            u.avatar = StandInServer.saveFile(avatar);
            r.message("修改头像成功");
            any = true;
        }
        if (r.fields.containsKey("sex")) {
            String sex = r.opt("sex");
            if (!"0".equals(sex) && !"1".equals(sex)) {
                throw new Fail("性别有误");
            }
            u.sex = sex;
            r.message("修改性别成功");
            any = true;
        }
        if (r.fields.containsKey("username")) {
            String name = r.opt("username");
            if (!u.username.isEmpty()) {
                throw new Fail("骚年号只能设置一次");
            }
            if (!name.matches("[A-Za-z][A-Za-z0-9_-]{5,19}")) {
                throw new Fail("骚年号可以使用6—20个字母、数字、下划线和减号，必须以字母开头，不支持中文。");
            }
            if (Store.byUsername(name) != null) {
                throw new Fail("该骚年号已被使用");
            }
            u.username = name;
            r.message("设置骚年号成功");
            any = true;
        }
        if (r.fields.containsKey("birthday_yangli")) {
            LocalDate d = birthday(r.opt("birthday_yangli"));
            u.birthday_yangli = d.toString();
            u.birthday_yinli = Lunar.of(d);
            u.age = String.valueOf(Period.between(d, LocalDate.now()).getYears());
            u.constellation = constellation(d);
            u.chinese_zodiac = Lunar.zodiac(d);
            r.message("修改生日成功");
            any = true;
        }
        if (r.fields.containsKey("native_place_province_code")) {
            AccountActions.setNativePlace(r, u);
            any = true;
        }
        if (r.fields.containsKey("personalized_signature")) {
            String s = r.opt("personalized_signature");
            if (s.codePointCount(0, s.length()) > SIGNATURE_MAX) {
                throw new Fail("个性签名最多" + SIGNATURE_MAX + "个字");
            }
            u.personalized_signature = s;
            r.message("修改个性签名成功");
            any = true;
        }
        return any;
    }

    private static LocalDate birthday(String s) throws Fail {
        Matcher m = DATE.matcher(s);
        LocalDate d;
        try {
            d = m.matches() ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
        } catch (DateTimeException e) {
            d = null;
        }
        if (d == null || d.isAfter(LocalDate.now()) || d.isBefore(Lunar.BASE)) {
            throw new Fail("生日日期有误");
        }
        return d;
    }

    /** The constellation of a birthday, by the names the app lists. */
    static String constellation(LocalDate d) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天平座", "天蝎座", "射手座", "摩羯座"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int m = d.getMonthValue();
        return d.getDayOfMonth() >= starts[m - 1] ? names[m] : names[m - 1];
    }

    static boolean isImage(byte[] b) {
        int n = b.length;
        return n >= 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF
                || n >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                || n >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8'
                || n >= 2 && b[0] == 'B' && b[1] == 'M'
                || n >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P';
    }

    // ---- extra emails and phone numbers ----

    /** The user whose list fuuid names (the caller when absent); another user's only for a friend. */
    private static User owner(Req r, User me, boolean forChange) throws Fail {
        String fuuid = r.opt("fuuid");
        User o = fuuid.isEmpty() ? me : Store.byUuid(fuuid);
        if (o == null) {
            throw new Fail("用户不存在");
        }
        if (forChange && o != me && !Social.areFriends(me.uuid, o.uuid)) {
            throw new Fail("只能为好友添加信息");
        }
        return o;
    }

    /** Whether viewer may see what owner shows with display_range range ("1" all, "2" friends, "0" nobody). */
    private static boolean visible(String range, User owner, User viewer) {
        return owner == viewer || "1".equals(range) || "2".equals(range) && Social.areFriends(owner.uuid, viewer.uuid);
    }

    private static JsonObject extraList(Req r, boolean email) throws Fail {
        User me = r.user(), o = owner(r, me, false);
        Profile p = profile(o);
        JsonArray list = new JsonArray();
        // The account's own entry (type "2", not deletable): the verification email, or the phone the account was registered with.
        boolean near = o == me || Social.areFriends(me.uuid, o.uuid);
        if (email ? !o.email.isEmpty() && (o == me || "1".equals(p.emailState)) : near) {
            JsonObject row = new JsonObject();
            row.addProperty("id", "0");
            row.addProperty("val", email ? o.email : o.tel);
            row.addProperty("type", "2");
            row.addProperty("email_certification_ed", email && "1".equals(p.emailState) ? "1" : "0");
            list.add(row);
        }
        for (Extra e : email ? p.emails : p.tels) {
            if (e.adder.equals(me.uuid) || e.adder.equals(o.uuid) && visible(e.display_range, o, me)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", e.id);
                row.addProperty("val", e.val);
                row.addProperty("type", "1");
                row.addProperty("email_certification_ed", "0");
                list.add(row);
            }
        }
        return StandInServer.data(email ? "email_list" : "tel_list", list);
    }

    private static String range(Req r) throws Fail {
        String range = r.opt("display_range");
        if (range.isEmpty()) {
            return "1";
        }
        if (!range.matches("[012]")) {
            throw new Fail("展示范围有误");
        }
        return range;
    }

    private static JsonObject addExtra(Req r, boolean email) throws Fail {
        User me = r.user(), o = owner(r, me, true);
        String val = r.need(email ? "email" : "tel", email ? "请输入邮箱地址" : "请输入手机号码");
        if (email ? !val.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+") : !val.matches("1[3-9]\\d{9}")) {
            throw new Fail(email ? "邮箱地址格式不正确" : "手机号码格式不正确");
        }
        List<Extra> list = email ? profile(o).emails : profile(o).tels;
        for (Extra e : list) {
            if (e.val.equalsIgnoreCase(val) && e.adder.equals(me.uuid)) {
                throw new Fail(email ? "该邮箱已添加" : "该号码已添加");
            }
        }
        if (val.equalsIgnoreCase(email ? o.email : o.tel)) {
            throw new Fail(email ? "该邮箱已添加" : "该号码已添加");
        }
        Extra e = new Extra();
        e.id = String.valueOf(Store.nextId());
        e.val = val;
        e.display_range = range(r);
        e.adder = me.uuid;
        list.add(e);
        r.message(email ? "添加邮箱成功" : "添加电话成功");
        return null;
    }

    /** By id, among the entries the caller added to anyone's list (the phone list sends the caller's own uuid as fuuid). */
    private static JsonObject deleteExtra(Req r, boolean email) throws Fail {
        User me = r.user();
        String id = r.need("id", "请选择要删除的信息");
        for (User o : Store.users()) {
            for (Iterator<Extra> it = (email ? profile(o).emails : profile(o).tels).iterator(); it.hasNext(); ) {
                Extra e = it.next();
                if (e.id.equals(id) && e.adder.equals(me.uuid)) {
                    it.remove();
                    r.message(email ? "删除邮箱成功" : "删除电话成功");
                    return null;
                }
            }
        }
        throw new Fail("0".equals(id) ? (email ? "认证邮箱不能删除" : "账号手机号不能删除") : (email ? "邮箱不存在" : "电话不存在"));
    }

    // ---- shipping addresses ----

    private JsonObject addressList(Req r) throws Fail {
        JsonArray list = new JsonArray();
        for (Address a : profile(r.user()).addresses) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("name", a.name);
            o.addProperty("tel", a.tel);
            o.addProperty("address_area", a.address_area);
            o.addProperty("address_detail", a.address_detail);
            o.addProperty("post_code", a.post_code);
            list.add(o);
        }
        return StandInServer.data("address_lists", list);
    }

    private static Address address(Profile p, String id) throws Fail {
        for (Address a : p.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new Fail("地址不存在");
    }

    private JsonObject saveAddress(Req r, boolean update) throws Fail {
        Profile p = profile(r.user());
        Address a = update ? address(p, r.opt("id")) : new Address();
        String name = r.need("name", "收货人不能为空");
        String tel = r.need("tel", "电话号码不能为空");
        if (!tel.matches("1[3-9]\\d{9}")) {
            throw new Fail("请输入正确的电话号码");
        }
        String area = r.need("address_area", "地区信息不能为空");
        String detail = r.need("address_detail", "详细地址不能为空");
        String code = r.need("post_code", "邮编不能为空");
        if (!code.matches("\\d{6}")) {
            throw new Fail("邮编应为6位数字");
        }
        a.name = name;
        a.tel = tel;
        a.address_area = area;
        a.address_detail = detail;
        a.post_code = code;
        if (!update) {
            a.id = String.valueOf(Store.nextId());
            p.addresses.add(a);
        }
        r.message("保存地址成功");
        return null;
    }

    private JsonObject deleteAddress(Req r) throws Fail {
        Profile p = profile(r.user());
        p.addresses.remove(address(p, r.opt("id")));
        r.message("删除地址成功");
        return null;
    }

    // ---- school records ----

    private JsonObject schoolList(Req r) throws Fail {
        User me = r.user(), o = owner(r, me, false);
        Profile p = profile(o);
        JsonArray all = Store.userInfo(o).getAsJsonArray("xueji_list"), shown = new JsonArray();
        for (int i = 0; i < o.xueji_list.size(); i++) {
            XueJi x = o.xueji_list.get(i);
            if ("1".equals(x.is_main) || visible(p.xuejiRange.getOrDefault(x.xueji_id, "1"), o, me)) {
                shown.add(all.get(i));
            }
        }
        return StandInServer.data("xueji_list", shown);
    }

    /** A further school record (not the main one), checked as the main one is (AccountActions). */
    private JsonObject addSchool(Req r) throws Fail {
        User u = r.user();
        String range = range(r);
        XueJi x = new XueJi();
        AccountActions.fillSchool(r, x);
        for (XueJi o : u.xueji_list) {
            if (o.school_info != null && o.school_info.id.equals(x.school_info.id) && x.degree.equals(o.degree)) {
                throw new Fail("该学籍已存在");
            }
        }
        x.xueji_id = String.valueOf(Store.nextId());
        u.xueji_list.add(x);
        profile(u).xuejiRange.put(x.xueji_id, range);
        r.message("学籍信息已保存");
        return null;
    }

    private JsonObject deleteSchool(Req r) throws Fail {
        User u = r.user();
        String id = r.need("id", "请选择要删除的学籍");
        for (XueJi x : u.xueji_list) {
            if (x.xueji_id.equals(id)) {
                if ("1".equals(x.is_main)) {
                    throw new Fail("主学籍不能删除");
                }
                u.xueji_list.remove(x);
                profile(u).xuejiRange.remove(id);
                r.message("删除学籍成功");
                return null;
            }
        }
        throw new Fail("学籍不存在");
    }

    // ---- tags ----

    /** A user's tags by kind, in the app's order: 学籍、籍贯、姓名、生日、星座、属相、性别, then 自定义 (the user's own). */
    private static Map<String, Set<String>> kinds(User u) {
        XueJi main = u.mainXueJi();
        String[][] fixed = {
                {"学籍", main == null || main.school_info == null ? "" : main.school_info.name},
                {"籍贯", u.native_place_province, u.native_place_city},
                {"姓名", u.name},
                {"生日", u.birthday_yangli},
                {"星座", u.constellation},
                {"属相", u.chinese_zodiac},
                {"性别", "1".equals(u.sex) ? "男" : "0".equals(u.sex) ? "女" : ""},
        };
        Map<String, Set<String>> kinds = new LinkedHashMap<>();
        for (String[] k : fixed) {
            Set<String> tags = new LinkedHashSet<>();
            for (int i = 1; i < k.length; i++) {
                if (!k[i].isEmpty()) {
                    tags.add(k[i]);
                }
            }
            kinds.put(k[0], tags);
        }
        kinds.put("自定义", new LinkedHashSet<>(profile(u).tags));
        return kinds;
    }

    /** Every tag of a user, as search_member_for_tag matches them. */
    static Set<String> tagsOf(User u) {
        Set<String> tags = new LinkedHashSet<>();
        for (Set<String> k : kinds(u).values()) {
            tags.addAll(k);
        }
        return tags;
    }

    /** data.tags_list: {type_name, tag_list, pairing_list} a kind; the signs that pair with one's own under 星座 and 属相. */
    private JsonObject tagsList(Req r) throws Fail {
        User u = r.user();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Set<String>> k : kinds(u).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("type_name", k.getKey());
            o.add("tag_list", strings(k.getValue()));
            o.add("pairing_list", strings(Arrays.asList(
                    "星座".equals(k.getKey()) ? u.constellation_pairing : "属相".equals(k.getKey()) ? u.chinese_zodiac_pairing : new String[0])));
            list.add(o);
        }
        return StandInServer.data("tags_list", list);
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    private JsonObject addTag(Req r) throws Fail {
        Profile p = profile(r.user());
        String tag = r.need("tag_name", "标签不能为空");
        if (tag.length() > 10) {
            throw new Fail("标签不能超过10个字");
        }
        if (p.tags.contains(tag)) {
            throw new Fail("该标签已存在");
        }
        if (p.tags.size() >= MAX_TAGS) {
            throw new Fail("自定义标签最多" + MAX_TAGS + "个");
        }
        p.tags.add(tag);
        r.message("添加自定义标签成功");
        return null;
    }

    // ---- verification ----

    /** Marks u and u's main school record certified by one way: "email", "photo" or "friend". */
    static void certify(User u, String way) {
        XueJi x = u.mainXueJi();
        if (x != null) {
            x.certification_ed = "1";
            if ("email".equals(way)) {
                x.email_certification_ed = "1";
            } else if ("photo".equals(way)) {
                x.photo_certification_ed = "1";
            } else {
                x.friend_certification_ed = "1";
            }
        }
        u.certification_ed = "1";
    }

    private static XueJi mainRecord(User u) throws Fail {
        XueJi x = u.mainXueJi();
        if (x == null || x.school_info == null) {
            throw new Fail("请先填写学籍信息");
        }
        return x;
    }

    /** email_suffix "@" + the main school's mail domain; state_code "0" mail sent, "1" verified, "2" none. */
    private JsonObject emailInfo(Req r) throws Fail {
        User u = r.user();
        XueJi x = mainRecord(u);
        Profile p = profile(u);
        JsonObject data = new JsonObject();
        data.addProperty("email_suffix", "@" + x.school_info.email_suffix);
        data.addProperty("state_code", p.emailState);
        data.addProperty("certification_ed_email", "2".equals(p.emailState) ? "" : u.email);
        return data;
    }

    /** email_prefix: the part before "@" of an address at the main school; sends a mail with the link that verifies it. */
    private JsonObject sendMail(Req r) throws Fail {
        User u = r.user();
        XueJi x = mainRecord(u);
        Profile p = profile(u);
        String prefix = r.need("email_prefix", "邮箱地址不能为空");
        if (!prefix.matches("[A-Za-z0-9._+-]{1,64}")) {
            throw new Fail("邮箱地址格式不正确");
        }
        if ("1".equals(p.emailState)) {
            throw new Fail("您的邮箱已通过认证");
        }
        String address = prefix + "@" + x.school_info.email_suffix;
        for (User o : Store.users()) {
            if (o != u && address.equalsIgnoreCase(o.email) && "1".equals(profile(o).emailState)) {
                throw new Fail("该邮箱已被其他用户认证");
            }
        }
        p.mailToken = UUID.randomUUID().toString().replace("-", "");
        p.emailState = "0";
        u.email = address;
        MAILS.put(address, "【骚年】" + u.name + "，您好！请点击以下链接完成邮箱认证："
                + StandInServer.url("api?action=confirm_certification_email&token=" + p.mailToken));
        Store.advanceStage(u, "5");
        r.message("认证邮件已发送至" + address + "，请注意查收！");
        return null;
    }

    /** The link in the mail: verifies the address it was sent to, if it is still the user's latest. */
    private JsonObject confirmMail(Req r) throws Fail {
        String token = r.need("token", "链接无效");
        for (User u : Store.users()) {
            Profile p = profile(u);
            if (token.equals(p.mailToken)) {
                p.mailToken = null;
                p.emailState = "1";
                certify(u, "email");
                r.message("邮箱认证成功");
                return null;
            }
        }
        throw new Fail("链接无效或已过期");
    }

    /** photo1 and state_code of fuuid; another user's photo only once verified. */
    private JsonObject photoInfo(Req r) throws Fail {
        User me = r.user(), o = owner(r, me, false);
        Profile p = profile(o);
        JsonObject data = new JsonObject();
        data.addProperty("photo1", o == me || "1".equals(p.photoState) ? p.photo : "");
        data.addProperty("state_code", p.photoState);
        return data;
    }

    private JsonObject addPhoto(Req r) throws Fail {
        User u = r.user();
        mainRecord(u);
        Profile p = profile(u);
        Upload photo = r.file("photo1");
        if (photo == null || !isImage(photo.bytes)) {
            throw new Fail("请上传证件照片");
        }
        if ("1".equals(p.photoState)) {
            throw new Fail("您的照片认证已通过");
        }
        p.photo = StandInServer.saveFile(photo);
        p.photoState = "0";
        Store.advanceStage(u, "5");
        JsonObject data = new JsonObject();
        data.addProperty("state_msg", "证件照片已提交，请等待审核");
        return data;
    }

    /** The reviewer's verdict on the photo u submitted: accepted certifies u, refused lets u submit again. */
    public static void reviewPhoto(User u, boolean accept) {
        Profile p = profile(u);
        if ("0".equals(p.photoState)) {
            p.photoState = accept ? "1" : "2";
            if (accept) {
                certify(u, "photo");
            }
        }
    }

    private static JsonArray people(Iterable<String> uuids) {
        JsonArray a = new JsonArray();
        for (String id : uuids) {
            a.add(Store.person(Store.byUuid(id)));
        }
        return a;
    }

    /**
     * Friend vouching of fuuid: relation_friend_list (the owner's certified friends who have not vouched
     * yet) and i_requested_friend_list (asked, not yet answered nor vouched) for the owner only;
     * friend_helped_i_list and i_helped_friend_list for anyone.
     */
    private JsonObject friendInfo(Req r) throws Fail {
        User me = r.user(), o = owner(r, me, false);
        Profile p = profile(o);
        List<String> relation = new ArrayList<>(), requested = new ArrayList<>(), helped = new ArrayList<>();
        if (o == me) {
            for (Social.Friend f : Social.friendsOf(o.uuid)) {
                User u = Store.byUuid(f.uuid);
                if (u != null && "1".equals(u.certification_ed) && !p.helpedMe.contains(f.uuid)) {
                    relation.add(f.uuid);
                }
            }
            for (Social.Request q : Social.requestsOf(o.uuid)) {
                if (q.from.equals(o.uuid) && "2".equals(q.purpose) && "0".equals(q.status) && !p.helpedMe.contains(q.to)) {
                    requested.add(q.to);
                }
            }
        }
        for (User f : Store.users()) {
            if (profile(f).helpedMe.contains(o.uuid)) {
                helped.add(f.uuid);
            }
        }
        JsonObject data = new JsonObject();
        data.add("relation_friend_list", people(relation));
        data.add("i_requested_friend_list", people(requested));
        data.add("friend_helped_i_list", people(p.helpedMe));
        data.add("i_helped_friend_list", people(helped));
        return data;
    }

    /**
     * fuuids "a-b-c": certified friends asked to vouch for the caller, each by a request of purpose "2"
     * pushed to them as the friend actions push requests; accepting it vouches.
     */
    private JsonObject askFriends(Req r) throws Fail {
        User u = r.user();
        mainRecord(u);
        if (profile(u).helpedMe.size() >= FRIENDS_NEEDED) {
            throw new Fail("您已通过好友认证");
        }
        List<User> asked = new ArrayList<>();
        for (String id : FriendActions.uuids(r, "fuuids", "请选择同学进行认证")) {
            User f = Store.byUuid(id);
            if (f == null || !Social.areFriends(u.uuid, f.uuid)) {
                throw new Fail("只能邀请好友帮您认证");
            }
            if (!"1".equals(f.certification_ed)) {
                throw new Fail(f.name + "尚未通过认证，不能帮您认证");
            }
            asked.add(f);
        }
        for (User f : asked) {
            Social.Request q = FriendActions.waiting(u.uuid, f.uuid, "2");
            if (q == null) {
                q = Social.request(u.uuid, f.uuid, "2", "请帮我认证");
            }
            FriendActions.push(u, f.uuid, "1", "2", q.id, q.note);
        }
        Store.advanceStage(u, "5");
        JsonObject data = new JsonObject();
        data.addProperty("state_msg", "已邀请" + asked.size() + "位同学帮您认证，需" + FRIENDS_NEEDED + "位同学确认");
        return data;
    }

    /**
     * helper, a certified user, vouches for target once, asked or not (the app offers 帮他认证 also to
     * people who are not friends); the third one completes target's friend verification. Returns
     * whether this one did.
     */
    static boolean vouch(User helper, User target) throws Fail {
        if (helper == target) {
            throw new Fail("不能帮自己认证");
        }
        if (!"1".equals(helper.certification_ed)) {
            throw new Fail("您尚未通过认证，不能帮好友认证");
        }
        Profile p = profile(target);
        if (p.helpedMe.size() >= FRIENDS_NEEDED) {
            throw new Fail(target.name + "已通过好友认证");
        }
        if (!p.helpedMe.add(helper.uuid)) {
            throw new Fail("您已帮" + target.name + "认证过了");
        }
        if (p.helpedMe.size() < FRIENDS_NEEDED) {
            return false;
        }
        certify(target, "friend");
        return true;
    }

    /**
     * user_info of u as viewer sees it (the app's FriendInfo): no tokens; phone numbers only for
     * friends, the email only once verified; is_friend "1" for a friend, and note, the viewer's remark.
     */
    static JsonObject seenBy(User u, User viewer) {
        JsonObject info = Store.userInfo(u);
        for (String k : new String[]{"login_token", "rongcloud_token", "have_password", "login_type"}) {
            info.remove(k);
        }
        Social.Friend f = Social.friend(viewer.uuid, u.uuid);
        if (f == null && u != viewer) {
            info.addProperty("tel", "");
            info.addProperty("inviter_tel", "");
        }
        if (!"1".equals(profile(u).emailState)) {
            info.addProperty("email", "");
        }
        info.addProperty("is_friend", f != null ? "1" : "0");
        info.addProperty("note", f != null ? f.note : "");
        return info;
    }

    /** The Chinese lunar calendar, 1900-2100. */
    static final class Lunar {
        /** 1900-01-31, the first day of lunar 1900. */
        static final LocalDate BASE = LocalDate.of(1900, 1, 31);
        /**
         * One entry a lunar year from 1900: bits 0-3 the leap month (0 none), bit 16-m set when month m
         * has 30 days (else 29), bit 16 set when the leap month has 30 days.
         */
        private static final int[] YEARS = {
                0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
                0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
                0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
                0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
                0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
                0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
                0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
                0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
                0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
                0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
                0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
                0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
                0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
                0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
                0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
                0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
                0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
                0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
                0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
                0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
                0x0d520,
        };
        private static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥",
                ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪", MONTHS = "正二三四五六七八九十冬腊", TENS = "初十廿三";
        private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

        /** {lunar year, month (1-12), day, 1 if the leap month} of d. */
        static int[] date(LocalDate d) {
            long left = ChronoUnit.DAYS.between(BASE, d);
            for (int y = 1900; y < 1900 + YEARS.length; y++) {
                int info = YEARS[y - 1900];
                for (int m = 1; m <= 12; m++) {
                    int len = (info & (0x10000 >> m)) != 0 ? 30 : 29;
                    if (left < len) {
                        return new int[]{y, m, (int) left + 1, 0};
                    }
                    left -= len;
                    if ((info & 0xf) == m) {
                        len = (info & 0x10000) != 0 ? 30 : 29;
                        if (left < len) {
                            return new int[]{y, m, (int) left + 1, 1};
                        }
                        left -= len;
                    }
                }
            }
            throw new IllegalArgumentException("out of range: " + d);
        }

        /** e.g. "庚午年闰五月初二" */
        static String of(LocalDate d) {
            int[] l = date(d);
            int day = l[2];
            String dayText = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : TENS.charAt(day / 10) + DIGITS[day % 10];
            return "" + STEMS.charAt((l[0] - 4) % 10) + BRANCHES.charAt((l[0] - 4) % 12) + "年"
                    + (l[3] == 1 ? "闰" : "") + MONTHS.charAt(l[1] - 1) + "月" + dayText;
        }

        /** The animal of d's lunar year. */
        static String zodiac(LocalDate d) {
            return String.valueOf(ANIMALS.charAt((date(d)[0] - 4) % 12));
        }
    }
}
