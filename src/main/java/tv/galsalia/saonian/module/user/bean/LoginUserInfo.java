/*
 * Plain data holder for the user record returned at login, with a getter and setter per field and
 * no logic of its own. Every field starts null, since nothing initialises them. Most values,
 * including age, have_password and certification_ed, are Strings, so callers must parse or compare
 * them as text. The list and both arrays are stored and returned by reference.
 */
package tv.galsalia.saonian.module.user.bean;

import java.util.ArrayList;

import tv.galsalia.saonian.module.bean.XueLi;

/**
 * 类名：LoginUserInfo
 * 作用：登陆返回的用户信息
 */
public class LoginUserInfo {
    /**
     * uid and uuid are separate fields with separate accessors; nothing here ties one to the
     * other.
     */
    private String uid;
    private String uuid;
    private String username;
    private String tel;
    private String age;
    private String native_place_area;
    private String name;
    /**
     * login_token and rongcloud_token each have their own setter, and this class neither checks
     * nor clears either of them.
     */
    private String rongcloud_token;
    private String login_token;
    private String have_password;
    private String login_type;
    private String certification_ed;
    private String personal_data_stage;
    private String avatar;
    private String native_place_province;
    private String native_place_city;
    private String sex;
    /**
     * Native place is kept as three names (province, city, area) plus three matching codes. The
     * six setters are independent, so a caller that changes a name must also set its code to keep
     * each pair consistent.
     */
    private String native_place_province_code;
    private String native_place_city_code;
    private String native_place_area_code;
    private String email;
    private String inviter_tel;
    private String constellation;
    private String chinese_zodiac;
    /**
     * The two pairing arrays are handed out as the same array object the bean holds, so writing
     * into a returned array changes this bean too.
     */
    private String[] constellation_pairing;
    private String[] chinese_zodiac_pairing;
    private String main_school_name;

    /**
     * These accessors appear before the declarations of birthday_yangli and birthday_yinli further
     * down. Java permits this, because field order in a class does not affect its methods.
     */
    public String getBirthday_yangli() {
        return birthday_yangli;
    }

    public void setBirthday_yangli(String birthday_yangli) {
        this.birthday_yangli = birthday_yangli;
    }

    public String getBirthday_yinli() {
        return birthday_yinli;
    }

    public void setBirthday_yinli(String birthday_yinli) {
        this.birthday_yinli = birthday_yinli;
    }

    /**
     * age is a String, so numeric comparisons need parsing by the caller, and a null age passes
     * through unchanged.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Both birthday fields are kept as text, and no format is enforced here.
     */
    private String birthday_yangli;
    private String birthday_yinli;
    /**
     * 个人介绍
     */
    private String personalized_signature;
    /**
     * 学历信息
     */
    private ArrayList<XueLi> xueji_list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns whatever token was stored; if none was ever set, the result is null.
     */
    public String getLogin_token() {
        return login_token;
    }

    public void setLogin_token(String login_token) {
        this.login_token = login_token;
    }

    public String getRongcloud_token() {
        return rongcloud_token;
    }

    public void setRongcloud_token(String rongcloud_token) {
        this.rongcloud_token = rongcloud_token;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getCertification_ed() {
        return certification_ed;
    }

    public void setCertification_ed(String certification_ed) {
        this.certification_ed = certification_ed;
    }

    public String getPersonal_data_stage() {
        return personal_data_stage;
    }

    public void setPersonal_data_stage(String personal_data_stage) {
        this.personal_data_stage = personal_data_stage;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNative_place_province_code() {
        return native_place_province_code;
    }

    public void setNative_place_province_code(String native_place_province_code) {
        this.native_place_province_code = native_place_province_code;
    }

    public String getNative_place_city_code() {
        return native_place_city_code;
    }

    public void setNative_place_city_code(String native_place_city_code) {
        this.native_place_city_code = native_place_city_code;
    }

    public String getNative_place_area_code() {
        return native_place_area_code;
    }

    public void setNative_place_area_code(String native_place_area_code) {
        this.native_place_area_code = native_place_area_code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInviter_tel() {
        return inviter_tel;
    }

    public void setInviter_tel(String inviter_tel) {
        this.inviter_tel = inviter_tel;
    }

    public String getNative_place_province() {
        return native_place_province;
    }

    public void setNative_place_province(String native_place_province) {
        this.native_place_province = native_place_province;
    }

    public String getNative_place_city() {
        return native_place_city;
    }

    public void setNative_place_city(String native_place_city) {
        this.native_place_city = native_place_city;
    }

    public String getNative_place_area() {
        return native_place_area;
    }

    public void setNative_place_area(String native_place_area) {
        this.native_place_area = native_place_area;
    }

    public String getPersonalized_signature() {
        return personalized_signature;
    }

    public void setPersonalized_signature(String personalized_signature) {
        this.personalized_signature = personalized_signature;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getChinese_zodiac() {
        return chinese_zodiac;
    }

    public void setChinese_zodiac(String chinese_zodiac) {
        this.chinese_zodiac = chinese_zodiac;
    }

    public String[] getConstellation_pairing() {
        return constellation_pairing;
    }

    public void setConstellation_pairing(String[] constellation_pairing) {
        this.constellation_pairing = constellation_pairing;
    }

    public String[] getChinese_zodiac_pairing() {
        return chinese_zodiac_pairing;
    }

    public void setChinese_zodiac_pairing(String[] chinese_zodiac_pairing) {
        this.chinese_zodiac_pairing = chinese_zodiac_pairing;
    }

    public String getMain_school_name() {
        return main_school_name;
    }

    public void setMain_school_name(String main_school_name) {
        this.main_school_name = main_school_name;
    }

    /**
     * The list itself is returned, not a copy, so adding or removing XueLi entries through it
     * edits this object's list.
     */
    public ArrayList<XueLi> getXueji_list() {
        return xueji_list;
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it show up here.
     */
    public void setXueji_list(ArrayList<XueLi> xueji_list) {
        this.xueji_list = xueji_list;
    }

    /**
     * have_password is text rather than a boolean, so callers compare it as a String.
     */
    public String getHave_password() {
        return have_password;
    }

    public void setHave_password(String have_password) {
        this.have_password = have_password;
    }
}
