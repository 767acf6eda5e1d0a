/*
 * Stand-in for the app's backend (not available): the account actions, i.e. SMS codes, register and
 * the registration steps (school roll -> stage "2", birthplace -> "3", personal info -> "4"; the app's
 * StartPageFragment routes "1", "2" and "3" to those steps and anything else to the main screen),
 * login by password or code, school lists, password, the user's own info and the app version.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandInServer.Fail;
import standin.server.StandInServer.Req;
import standin.server.Store.User;
import standin.server.Store.XueJi;

public class AccountActions implements StandInServer.Area {

    /** How far a school may be to count as nearby. */
    private static final double NEARBY_KM = 50;

    @Override
    public void register() {
        StandInServer.on("get_code", this::getCode);
        StandInServer.on("register", this::register);
        StandInServer.on("login", this::login);
        StandInServer.on("school_original_data", this::schoolData);
        StandInServer.on("add_user_school_data", this::addSchool);
        StandInServer.on("add_native_place", this::addNativePlace);
        StandInServer.on("add_personal_data", this::addPersonalData);
        StandInServer.on("set_password", this::setPassword);
        StandInServer.on("personal_data_info", r -> userInfo(r.user()));
        StandInServer.on("app_version", this::appVersion);
    }

    /** data.user_info of u. */
    static JsonObject userInfo(User u) {
        return StandInServer.data("user_info", Store.userInfo(u));
    }

    private static String phone(Req r, String key) throws Fail {
        String tel = r.need(key, "请输入手机号");
        if (!tel.matches("1\\d{10}")) {
            throw new Fail("手机号格式不正确");
        }
        return tel;
    }

    /** from_model "1" register (phone must be free), "2" forgotten password and "3" login (phone must be known). */
    private JsonObject getCode(Req r) throws Fail {
        String tel = phone(r, "tel");
        String model = r.opt("from_model");
        if ("1".equals(model)) {
            if (Store.byTel(tel) != null) {
                throw new Fail("该手机号已注册，请直接登录");
            }
        } else if ("2".equals(model) || "3".equals(model)) {
            if (Store.byTel(tel) == null) {
                throw new Fail("该手机号尚未注册");
            }
        } else {
            throw new Fail("验证码类型有误");
        }
        Store.sendSms(tel, model);
        r.message("验证码已发送，请查收短信");
        return null;
    }

    private JsonObject register(Req r) throws Fail {
        String tel = phone(r, "tel");
        String code = r.need("sms_code", "请输入验证码");
        if (Store.byTel(tel) != null) {
            throw new Fail("该手机号已注册，请直接登录");
        }
        Store.useSms(tel, "1", code);
        User u = Store.newUser(tel);
        u.login_type = "3";
        r.message("注册成功");
        return userInfo(u);
    }

    /** login_type "0": username is the phone or the account name (username), with password; "3": the phone with sms_code. */
    private JsonObject login(Req r) throws Fail {
        String type = r.opt("login_type");
        User u;
        if ("0".equals(type)) {
            String name = r.need("username", "请输入手机号或账号");
            String password = r.raw("password");
            if (password.isEmpty()) {
                throw new Fail("密码不能为空");
            }
            u = Store.byTel(name);
            if (u == null) {
                u = Store.byUsername(name);
            }
            if (u == null) {
                throw new Fail("用户不存在");
            }
            if (!Store.hasPassword(u)) {
                throw new Fail("该账号尚未设置密码，请使用验证码登录");
            }
            if (!Store.checkPassword(u, password)) {
                throw new Fail("密码错误");
            }
        } else if ("3".equals(type)) {
            String tel = phone(r, "username");
            String code = r.need("sms_code", "验证码不能为空");
            u = Store.byTel(tel);
            if (u == null) {
                throw new Fail("该手机号尚未注册");
            }
            Store.useSms(tel, "3", code);
        } else {
            throw new Fail("不支持的登录方式");
        }
        Store.newSession(u);
        u.login_type = type;
        r.message("登录成功");
        return userInfo(u);
    }

    /** data_type school (with nearby by latitude/longitude), college, department or major. */
    private JsonObject schoolData(Req r) throws Fail {
        JsonObject data = new JsonObject();
        String type = r.opt("data_type");
        switch (type) {
            case "school":
                JsonArray recommend = new JsonArray();
                for (RefData.Item s : RefData.SCHOOLS.values()) {
                    if (s.recommend) {
                        recommend.add(RefData.json(s));
                    }
                }
                data.add("nearby_school_list", RefData.json(RefData.nearby(r.opt("latitude"), r.opt("longitude"), NEARBY_KM)));
                data.add("recommend_school_list", recommend);
                data.add("list", RefData.json(List.copyOf(RefData.SCHOOLS.values())));
                break;
            case "college":
                data.add("list", RefData.json(RefData.children(RefData.COLLEGES, known(RefData.SCHOOLS, r.opt("school_id"), "学校不存在").id)));
                break;
            case "department":
                data.add("list", RefData.json(RefData.children(RefData.DEPARTMENTS, known(RefData.COLLEGES, r.opt("college_id"), "学院不存在").id)));
                break;
            case "major":
                String dep = r.opt("department_id");
                if (!dep.isEmpty()) {
                    data.add("list", RefData.json(RefData.children(RefData.MAJORS, known(RefData.DEPARTMENTS, dep, "系不存在").id)));
                } else {
                    // No department chosen: every major once by name.
                    JsonArray list = new JsonArray();
                    Set<String> seen = new LinkedHashSet<>();
                    for (RefData.Item m : RefData.MAJORS.values()) {
                        if (seen.add(m.name)) {
                            list.add(RefData.json(m));
                        }
                    }
                    data.add("list", list);
                }
                break;
            default:
                throw new Fail("数据类型有误");
        }
        return data;
    }

    private static RefData.Item known(java.util.Map<String, RefData.Item> level, String id, String errmsg) throws Fail {
        RefData.Item item = level.get(id);
        if (item == null) {
            throw new Fail(errmsg);
        }
        return item;
    }

    /** The main school record: school and major needed, college and department optional but consistent. */
    private JsonObject addSchool(Req r) throws Fail {
        User u = r.user();
        XueJi x = u.mainXueJi();
        if (x == null) {
            x = new XueJi();
            x.xueji_id = String.valueOf(Store.nextId());
            x.is_main = "1";
        }
        fillSchool(r, x);
        if (!u.xueji_list.contains(x)) {
            u.xueji_list.add(0, x);
        }
        u.main_school_name = x.school_info.name;
        Store.advanceStage(u, "2");
        r.message("学籍信息已保存");
        JsonObject data = new JsonObject();
        data.addProperty("xueji_id", x.xueji_id);
        return data;
    }

    /** Fills a school record from the request: school, college, department and major each inside the one before, year and degree. */
    static void fillSchool(Req r, XueJi x) throws Fail {
        RefData.Item school = known(RefData.SCHOOLS, r.need("school_id", "请选择学校"), "学校不存在");
        RefData.Item major = known(RefData.MAJORS, r.need("major_id", "请选择专业信息"), "专业不存在");
        RefData.Item college = r.opt("college_id").isEmpty() ? null : known(RefData.COLLEGES, r.opt("college_id"), "学院不存在");
        RefData.Item department = r.opt("department_id").isEmpty() ? null : known(RefData.DEPARTMENTS, r.opt("department_id"), "系不存在");
        if (department != null && college == null) {
            college = RefData.COLLEGES.get(department.parent);
        }
        if (college != null && !college.parent.equals(school.id)) {
            throw new Fail("学院不属于该学校");
        }
        if (department != null && !department.parent.equals(college.id)) {
            throw new Fail("系不属于该学院");
        }
        if (department != null && !major.parent.equals(department.id)) {
            throw new Fail("专业不属于该系");
        }
        String time = r.need("admission_time", "请选入学时间");
        if (!time.matches("\\d{4}")) {
            throw new Fail("入学时间有误");
        }
        x.degree = r.need("degree", "请选择学历");
        x.school_info = Store.Ref.of(school);
        x.college_info = Store.Ref.of(college);
        x.department_info = Store.Ref.of(department);
        x.major_info = Store.Ref.of(major);
        x.school_province_code = school.province;
        x.school_province = RefData.areaName(school.province);
        x.school_city_code = school.city;
        x.school_city = RefData.areaName(school.city);
        x.admission_time = time;
        x.clazz = r.opt("class");
    }

    /** Province, city and county codes of the app's area table, each inside the one before. */
    private JsonObject addNativePlace(Req r) throws Fail {
        User u = r.user();
        setNativePlace(r, u);
        Store.advanceStage(u, "3");
        return null;
    }

    /** The birthplace codes of the request, each inside the one before, with their names. */
    static void setNativePlace(Req r, User u) throws Fail {
        String p = r.need("native_place_province_code", "请选择籍贯信息");
        String c = r.need("native_place_city_code", "请选择籍贯信息");
        String a = r.need("native_place_area_code", "请选择籍贯信息");
        RefData.Item pi = RefData.AREAS.get(p), ci = RefData.AREAS.get(c), ai = RefData.AREAS.get(a);
        if (pi == null || ci == null || ai == null || !"0".equals(pi.parent) || !ci.parent.equals(p) || !ai.parent.equals(c)) {
            throw new Fail("籍贯信息有误");
        }
        u.native_place_province_code = p;
        u.native_place_city_code = c;
        u.native_place_area_code = a;
        u.native_place_province = pi.name;
        u.native_place_city = ci.name;
        u.native_place_area = ai.name;
        r.message("籍贯信息已保存");
    }

    /** name, sex ("1" male, "0" female), optional inviter_tel and the avatar file. */
    private JsonObject addPersonalData(Req r) throws Fail {
        User u = r.user();
        String name = r.need("name", "请输入您的姓名");
        if (name.length() > 20) {
            throw new Fail("姓名不能超过20个字");
        }
        String sex = r.opt("sex");
        if (!"0".equals(sex) && !"1".equals(sex)) {
            throw new Fail("请选择您的性别");
        }
        String inviter = r.opt("inviter_tel");
        if (!inviter.isEmpty() && !inviter.matches("1\\d{10}")) {
            throw new Fail("邀请人手机号格式不正确");
        }
        if (inviter.equals(u.tel)) {
            throw new Fail("邀请人不能是自己");
        }
        StandInServer.Upload avatar = r.file("avatar");
        if (avatar == null) {
            throw new Fail("请设置用户头像");
        }
        u.name = name;
        u.sex = sex;
        u.inviter_tel = inviter;
        u.avatar = StandInServer.saveFile(avatar);
        Store.advanceStage(u, "4");
        r.message("个人资料已保存");
        JsonObject data = new JsonObject();
        data.addProperty("name", u.name);
        data.addProperty("sex", u.sex);
        data.addProperty("inviter_tel", u.inviter_tel);
        data.addProperty("avatar", u.avatar);
        data.addProperty("uid", u.uid);
        data.addProperty("uuid", u.uuid);
        return data;
    }

    /** new_password of 6-12 letters or digits; old_password must match when the user has one. */
    private JsonObject setPassword(Req r) throws Fail {
        User u = r.user();
        String pw = r.raw("new_password");
        if (!pw.matches("[A-Za-z0-9]{6,12}")) {
            throw new Fail("密码须由6-12位的字母或数字的组合构成");
        }
        if (Store.hasPassword(u)) {
            String old = r.raw("old_password");
            if (old.isEmpty()) {
                throw new Fail("请输入原密码");
            }
            if (!Store.checkPassword(u, old)) {
                throw new Fail("原密码错误");
            }
        }
        Store.setPassword(u, pw);
        r.message("设置密码成功");
        return null;
    }

    private JsonObject appVersion(Req r) {
        JsonObject data = new JsonObject();
        data.addProperty("ver", StandInServer.version());
        data.addProperty("durl", StandInServer.versionUrl());
        data.addProperty("msg", StandInServer.versionMsg());
        return data;
    }
}
