/*
 * Keeps the logged-in user's session and profile in one named preference store through SPFUtil,
 * with one string key per field. Every static entry point builds a fresh instance, and the
 * constructor derives the store name from an app string resource plus a fixed suffix. saveLogin
 * writes every field from a LoginUserInfo together with the raw login JSON and sets the login flag
 * last. updateUserInfo rewrites the same profile fields but leaves both tokens and the login flag
 * alone, while loginOut overwrites every field with an empty or default value. The study-record
 * helpers read no single keys: they reparse the stored raw JSON on each call, so they only work
 * after saveLogin or updateUserInfo has stored a full response.
 */
package tv.galsalia.saonian.sharedata;

import android.content.Context;

import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.SPFUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.module.user.bean.LoginUserInfo;
import tv.galsalia.saonian.utils.Config;

/**
 * An instance holds nothing but the preference handle, so all instances built from the same
 * Context resolve to the same store name and see each other's writes.
 */
public class UserDataUtils {

    /**
     * Declared with a String type argument, yet the class also stores booleans and ints through
     * putBoolean and putInt on this same handle.
     */
    private final SPFUtil<String> spfutil;
    /**
     * Suffix appended to the share_name resource to form the store name, which keeps these keys
     * apart from any other store built from the same resource.
     */
    private static final String SHARE_NAME = "_FOR_USER";

    /**
     * 是否登录
     */
    private static final String ISLOGIN = "ISLOGIN";
    /**
     * 用户id
     */
    private static final String UID = "UID";
    /**
     * UUID
     */
    private static final String UUID = "UUID";
    /**
     * 用户名
     */
    private static final String NICKNAME = "NICKNAME";
    /**
     * 用户头像
     */
    private static final String HEAD_IMG = "HEAD_IMG";
    /**
     * 用户登入名
     */
    private static final String LOGINNAME = "LOGINNAME";
    /**
     * 融云 token
     */
    private static final String RY_TOKEN = "RY_TOKEN";
    /**
     * 登录 token
     */
    private static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    /**
     * 登录手机号
     */
    private static final String TEL = "TEL";
    /**
     * 登录类型
     */
    private static final String LOGIN_TYPE = "LOGIN_TYPE";
    /**
     * 是否实名认证
     */
    private static final String CERTIFICATION_ED = "CERTIFICATION_ED";
    /**
     * 个人资料完成度
     */
    private static final String PERSONAL_DATA_STAGE = "PERSONAL_DATA_STAGE";
    /**
     * 智能搜索:是否被手机号找到
     */
    private static final String FIND_ME_NUM = "FIND_ME_NUM";
    /**
     * 智能搜索:是否被手机通讯录找到
     */
    private static final String FIND_ME_TEL = "FIND_ME_TEL";
    /**
     * 是否是随缘用户
     */
    private static final String IS_SUIYUAN = "IS_SUIYUAN";
    /**
     * 对方的名字
     */
    private static final String SUIYUAN_NAME_NIMING = "SUIYUAN_NAME_NIMING";
    /**
     * 对方性别
     */
    private static final String SUIYUAN_SEX = "SUIYUAN_SEX";
    /**
     * 对方的ID
     */
    private static final String SUIYUAN_TARGET_ID = "SUIYUAN_TARGET_ID";
    /**
     * 是否处于实名状态
     */
    private static final String SUIYUAN_IS_SHIMING = "SUIYUAN_IS_SHIMING";
    /**
     * 随缘消息条数
     */
    private static final String SUIYUAN_MSG_COUNT = "SUIYUAN_MSG_COUNT";
    /**
     * 新的好友请求条数
     */
    private static final String NEW_FRIEND_REQUEST_COUNT = "NEW_FRIEND_REQUEST_COUNT";
    /**
     * 新的群通知条数
     */
    private static final String NEW_GROUP_REQUEST_COUNT = "NEW_GROUP_REQUEST_COUNT";

    /**
     * 登录返回的json_data原始数据
     */
    private static final String JSON_DATA = "JSON_DATA";

    /**
     * Builds only the preference handle and reads nothing, so construction per call is the normal
     * pattern used by every static helper here.
     */
    public UserDataUtils(Context mContext) {
        // For example, if the share_name resource were "app", the store would be named
        // "app_FOR_USER".
        String share_name = StringUtil.getStringByID(mContext, R.string.share_name) + SHARE_NAME;
        spfutil = new SPFUtil<>(mContext, share_name);
    }

    /**
     * 保存用户信息
     */
    public static void saveLogin(Context mContext, LoginUserInfo info,String json_data) {
        // Config.dbInit runs before the new user's fields are written, while loginOut calls it
        // after clearing; keep that order if either path changes.
        Config.dbInit();
        // A throwaway instance; the preference store is the only shared state, so nothing is kept
        // between calls.
        UserDataUtils udu = new UserDataUtils(mContext);
        udu.saveLogin(info, json_data);
    }

    /**
     * 退出登录
     */
    public static void loginOut(Context mContext) {
        // Clears the store first, then reinitialises via Config.dbInit, the reverse of the order
        // used in saveLogin.
        UserDataUtils udu = new UserDataUtils(mContext);
        udu.loginOut();
        Config.dbInit();
    }

    /**
     * Overwrites each key with an empty value or a default instead of removing it, so later reads
     * return what was written here, not the getters' fallback defaults. inviter_tel is neither
     * cleared here nor written by saveLogin; only saveInviter_tel changes it.
     */
    public void loginOut() {

        // Emptying the raw JSON first means getXueLiList returns null, getXiaoHui returns "" and
        // getXueLi returns null once logged out, because parsing an empty string fails.
        saveJsoNData("");
        saveRYToken("");
        saveNickName("");
        saveUid("");
        saveUUID("");
        saveLoginName("");
        saveLoginToken("");

        saveTel("");
        saveLoginType("");
        saveCertificationEd("");
        savePersonalDataStage("");
        saveHeadImage("");
        saveSex("");

        saveBirthday_yangli("");
        saveBirthday_yinli("");
        saveNative_place_area_code("");
        saveNative_place_city_code("");
        saveNative_place_province_code("");
        saveEmail("");
        saveNative_place_province("");
        saveNative_place_city("");
        saveNative_place_area("");
        savePersonalized_signature("");
        saveConstellation("");
        saveChinese_zodiac("");
        saveConstellation_pairing("");
        saveChinese_zodiac_pairing("");
        saveMain_school_name("");
        saveAge("");
        // After this, getNickName returns "*" because the stored nickname is now empty.
        saveIsLogin(false);
        saveHave_password("");
        // Reset to true, the same value isFindMeNum and isFindMeTel return for a never-written
        // key, so a logged-out store behaves like a fresh install for these two flags.
        saveFindMeNum(true);
        saveFindMeTel(true);

        // The Suiyuan state and the three unread counters are per-session and go back to false,
        // empty or zero.
        saveIsSuiyuan(false);
        saveSuiyuanShiming(false);
        saveSuiyuanTargetID("");
        saveSuiyuanNameNiming("");
        saveSuiyuanSex("");
        saveSuiyuanMsgCount(0);
        saveNewFriendRequestCount(0);
        saveNewGroupRequestCount(0);
    }

    /**
     * Writes the raw login JSON first, then the Rong Cloud and login tokens, identity, the profile
     * fields and the two joined pairing lists, and finally sets the login flag. Every field is
     * overwritten, even when the LoginUserInfo value is null or empty.
     */
    public void saveLogin(LoginUserInfo info,String json_data) {

        // The raw response is kept whole because the study-record helpers reparse it later instead
        // of reading per-field keys.
        saveJsoNData(json_data);

        saveRYToken(info.getRongcloud_token());
        saveNickName(info.getName());
        saveUid(info.getUid());
        saveUUID(info.getUuid());
        saveLoginName(info.getUsername());
        saveLoginToken(info.getLogin_token());

        saveTel(info.getTel());
        saveLoginType(info.getLogin_type());
        saveCertificationEd(info.getCertification_ed());
        savePersonalDataStage(info.getPersonal_data_stage());
        saveHeadImage(info.getAvatar());
        saveSex(info.getSex());

        saveBirthday_yangli(info.getBirthday_yangli());
        saveBirthday_yinli(info.getBirthday_yinli());
        saveNative_place_area_code(info.getNative_place_area_code());
        saveNative_place_city_code(info.getNative_place_city_code());
        saveNative_place_province_code(info.getNative_place_province_code());
        saveEmail(info.getEmail());
        saveNative_place_province(info.getNative_place_province());
        saveNative_place_city(info.getNative_place_city());
        saveNative_place_area(info.getNative_place_area());
        savePersonalized_signature(info.getPersonalized_signature());
        saveConstellation(info.getConstellation());
        saveChinese_zodiac(info.getChinese_zodiac());

        saveAge(info.getAge());
        saveHave_password(info.getHave_password());
        // Joins the constellation pairing array with "|"; for example {"A","B","C"} becomes
        // "A|B|C". A null or empty array yields "", which still overwrites the previous value.
        String[] arr = info.getConstellation_pairing();
        StringBuilder sb = new StringBuilder();
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(arr[i]);
            }
        }
        saveConstellation_pairing(sb.toString());
        // A new builder is required here; reusing the first one would prepend the constellation
        // pairing text to the zodiac pairing string.
        arr = info.getChinese_zodiac_pairing();
        sb = new StringBuilder();
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(arr[i]);
            }
        }
        saveChinese_zodiac_pairing(sb.toString());
        saveMain_school_name(info.getMain_school_name());
        // Set only after every field above has been written, so code that checks isLogin finds the
        // profile keys already filled by this call.
        saveIsLogin(true);
    }

    /**
     * 把登录返回的json_data串解析出用户信息，然后返回用户信息 对象
     */
    public static LoginUserInfo paserUserInfo(String json_data) throws JSONException, SDException {

        // Expects a top-level object holding "data", which holds "user_info"; if either is missing
        // or not an object, JSONException propagates to the caller. Only parses and never touches
        // the store.
        JSONObject obj = new JSONObject(json_data);
        JSONObject user_info = obj.getJSONObject("data").getJSONObject("user_info");
        // GsonUtil maps the user_info object onto LoginUserInfo and may throw SDException, which
        // is also passed on.
        LoginUserInfo userInfo = GsonUtil.fromJson(user_info.toString(), LoginUserInfo.class);
        return userInfo;

    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(Context mContext, LoginUserInfo info,String json_data) {
        // Same one-shot instance pattern as saveLogin, but without the Config.dbInit call.
        UserDataUtils udu = new UserDataUtils(mContext);
        udu.updateUserInfo(info,json_data);
    }

    /**
     * Same field writes as saveLogin, minus the Rong Cloud token, the login token and the login
     * flag, so a profile refresh never changes session credentials or logged-in state. The
     * pairing-join loops duplicate saveLogin's and must be changed together with them.
     */
    public void updateUserInfo(LoginUserInfo info, String json_data) {
        saveJsoNData(json_data);
        saveNickName(info.getName());
        saveUid(info.getUid());
        saveUUID(info.getUuid());
        saveLoginName(info.getUsername());

        saveTel(info.getTel());
        saveLoginType(info.getLogin_type());
        saveCertificationEd(info.getCertification_ed());
        savePersonalDataStage(info.getPersonal_data_stage());
        saveHeadImage(info.getAvatar());
        saveSex(info.getSex());

        saveBirthday_yangli(info.getBirthday_yangli());
        saveBirthday_yinli(info.getBirthday_yinli());
        saveNative_place_area_code(info.getNative_place_area_code());
        saveNative_place_city_code(info.getNative_place_city_code());
        saveNative_place_province_code(info.getNative_place_province_code());
        saveEmail(info.getEmail());
        saveNative_place_province(info.getNative_place_province());
        saveNative_place_city(info.getNative_place_city());
        saveNative_place_area(info.getNative_place_area());
        savePersonalized_signature(info.getPersonalized_signature());
        saveConstellation(info.getConstellation());
        saveChinese_zodiac(info.getChinese_zodiac());

        saveAge(info.getAge());
        saveHave_password(info.getHave_password());
        String[] arr = info.getConstellation_pairing();
        StringBuilder sb = new StringBuilder();
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(arr[i]);
            }
        }
        saveConstellation_pairing(sb.toString());
        arr = info.getChinese_zodiac_pairing();
        sb = new StringBuilder();
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append("|");
                }
                sb.append(arr[i]);
            }
        }
        saveChinese_zodiac_pairing(sb.toString());
        saveMain_school_name(info.getMain_school_name());
    }

    /**
     * 获取登录返回的json_data，然后解析出学籍列表
     */
    public static ArrayList<XueLi> getXueLiList(Context mContext) {

        // Stays null unless parsing succeeds; callers must handle null both for a failed parse and
        // for a response with no study-record list.
        ArrayList<XueLi> list = null;
        UserDataUtils ud = new UserDataUtils(mContext);
        // Reads the raw login JSON each time, so the result always reflects the latest saveLogin
        // or updateUserInfo call, at the cost of a full parse per call.
        String json_data = ud.getJsoNData();
        try {
            JSONObject obj = new JSONObject(json_data);
            JSONObject user_info = obj.getJSONObject("data").getJSONObject("user_info");
            LoginUserInfo userInfo = GsonUtil.fromJson(user_info.toString(), LoginUserInfo.class);
            list = userInfo.getXueji_list();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SDException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取当前用户主学籍的校徽
     */
    public static String getXiaoHui(Context mContext) {

        // Returns the xiaohui of the first study record whose is_main equals "1". For example,
        // records with is_main "0" and then "1" yield the second record's xiaohui.
        UserDataUtils ud = new UserDataUtils(mContext);
        String json_data = ud.getJsoNData();
        try {
            JSONObject obj = new JSONObject(json_data);
            JSONObject user_info = obj.getJSONObject("data").getJSONObject("user_info");
            LoginUserInfo userInfo = GsonUtil.fromJson(user_info.toString(), LoginUserInfo.class);
            ArrayList<XueLi> list = userInfo.getXueji_list();
            // An empty or null list returns "" at once; a list with no record marked "1" falls
            // through the loop to the final return "".
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    XueLi xueLi = list.get(i);
                    // Comparing from the literal side means a record with a null is_main simply
                    // doesn't match.
                    if ("1".equals(xueLi.getIs_main())) {
                        String xiaohui = xueLi.getSchool_info().getXiaohui();
                        return xiaohui;
                    }
                }
            } else {
                return "";
            }
        } catch (JSONException e) {
            // A parse failure is printed and the method ends with "", the same value as the
            // no-main-record case.
            e.printStackTrace();
        } catch (SDException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前用户的第一个学籍
     */
    public static XueLi getXueLi(Context mContext) {

        // Unlike getXiaoHui, this takes index 0 no matter which record is marked main, and returns
        // null when the JSON is missing, malformed or has no records.
        XueLi li = null;

        UserDataUtils ud = new UserDataUtils(mContext);
        String json_data = ud.getJsoNData();
        try {
            JSONObject obj = new JSONObject(json_data);
            JSONObject user_info = obj.getJSONObject("data").getJSONObject("user_info");
            LoginUserInfo userInfo = GsonUtil.fromJson(user_info.toString(), LoginUserInfo.class);
            ArrayList<XueLi> list = userInfo.getXueji_list();
            if (list != null && list.size() > 0) {
                li = list.get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SDException e) {
            e.printStackTrace();
        }
        return li;
    }

    public void saveJsoNData(String json_data) {
        // Holds the full login response text; loginOut stores "" here.
        spfutil.putString(JSON_DATA, json_data);
    }

    public String getJsoNData() {
        // Defaults to "" when the key was never written, which every JSON-parsing helper above
        // turns into a caught JSONException.
        String str = spfutil.getString(JSON_DATA, "");
        return str;
    }

    public void saveIsLogin(boolean isLogin) {
        spfutil.putBoolean(ISLOGIN, isLogin);
    }

    public boolean isLogin() {
        // False when never written, so a fresh install reads as logged out.
        return spfutil.getBoolean(ISLOGIN, false);
    }

    public void saveUid(String uid) {
        spfutil.putString(UID, uid);
    }

    public String getUid() {
        return spfutil.getString(UID, "");
    }

    public void saveNickName(String nick_name) {
        spfutil.putString(NICKNAME, nick_name);
    }

    public String getNickName() {
        // Uses the one-argument getString with no default; both null and "" are replaced by "*",
        // so callers never get an empty nickname.
        String name = spfutil.getString(NICKNAME);
        if (name == null || name.equals("")) {
            name = "*";
        }
        return name;
    }

    public void saveUUID(String uuid) {
        spfutil.putString(UUID, uuid);
    }

    public String getUUID() {
        return spfutil.getString(UUID, "");
    }

    public void saveHeadImage(String userImage) {
        spfutil.putString(HEAD_IMG, userImage);
    }

    public String getHeadImage() {
        String userImage = spfutil.getString(HEAD_IMG, "");
        return userImage;
    }

    public void saveLoginName(String login_name) {
        spfutil.putString(LOGINNAME, login_name);
    }

    public String getLoginName() {
        // The local named HEAD_IMG hides the static key of that name; the value read here comes
        // from the LOGINNAME key.
        String HEAD_IMG = spfutil.getString(LOGINNAME, "");
        return HEAD_IMG;
    }

    public void saveRYToken(String ry_token) {
        spfutil.putString(RY_TOKEN, ry_token);
    }

    public String getRYToken() {
        String ry_token = spfutil.getString(RY_TOKEN, "");
        return ry_token;
    }

    public void saveLoginToken(String login_token) {
        spfutil.putString(LOGIN_TOKEN, login_token);
    }

    public String getLoginToken() {
        // Despite the local's name, this reads the login token, not the Rong Cloud token.
        String ry_token = spfutil.getString(LOGIN_TOKEN, "");
        return ry_token;
    }

    public void saveTel(String tel) {
        spfutil.putString(TEL, tel);
    }

    public String getTel() {
        String tel = spfutil.getString(TEL, "");
        return tel;
    }

    public void saveLoginType(String login_type) {
        spfutil.putString(LOGIN_TYPE, login_type);
    }

    public String getLoginType() {
        String login_type = spfutil.getString(LOGIN_TYPE, "");
        return login_type;
    }

    public void saveCertificationEd(String certification_ed) {
        spfutil.putString(CERTIFICATION_ED, certification_ed);
    }

    public String getCertificationEd() {
        String certification_ed = spfutil.getString(CERTIFICATION_ED, "");
        return certification_ed;
    }

    public void savePersonalDataStage(String personal_data_stage) {
        spfutil.putString(PERSONAL_DATA_STAGE, personal_data_stage);
    }

    public String getPersonalDataStage() {
        String personal_data_stage = spfutil.getString(PERSONAL_DATA_STAGE, "");
        return personal_data_stage;
    }

    /**
     * 性别
     */
    private static final String sex = "sex";
    /**
     * 阳历生辰
     */
    private static final String birthday_yangli = "birthday_yangli";
    /**
     * 阴历生辰
     */
    private static final String birthday_yinli = "birthday_yinli";
    /**
     * 出生地 省id
     */
    private static final String native_place_province_code = "native_place_province_code";
    /**
     * City and area code keys sit alongside the province code key; saveLogin, updateUserInfo and
     * loginOut write all three together.
     */
    private static final String native_place_city_code = "native_place_city_code";
    private static final String native_place_area_code = "native_place_area_code";
    /**
     * 邮箱
     */
    private static final String email = "email";
    /**
     * 邀请人账号
     */
    private static final String inviter_tel = "inviter_tel";
    /**
     * 出生地 省名
     */
    private static final String native_place_province = "native_place_province";
    /**
     * Name counterparts of the three code keys above; the code and name values are stored
     * separately and never checked against each other.
     */
    private static final String native_place_city = "native_place_city";
    private static final String native_place_area = "native_place_area";

    /**
     * 个性签名
     */
    private static final String personalized_signature = "personalized_signature";
    /**
     * 星座
     */
    private static final String constellation = "constellation";
    /**
     * 生肖
     */
    private static final String chinese_zodiac = "chinese_zodiac";
    /**
     * 星座配对 | 分割
     */
    private static final String constellation_pairing = "constellation_pairing";
    /**
     * 生肖配对 | 分割
     */
    private static final String chinese_zodiac_pairing = "chinese_zodiac_pairing";
    /**
     * 主学籍学校名称
     */
    private static final String main_school_name = "main_school_name";
    /**
     * 年龄
     */
    private static final String age = "age";
    /**
     * 是否设置过登录密码
     */
    private static final String have_password = "have_password";

    /**
     * These profile accessors are all plain string writes and reads with "" as the default. Each
     * stored key is the literal text of its constant, so changing a literal leaves existing values
     * under the old key unread.
     */
    public void saveSex(String str) {
        spfutil.putString(sex, str);
    }

    public String getSex() {
        String str = spfutil.getString(sex, "");
        return str;
    }

    public void saveBirthday_yangli(String str) {
        spfutil.putString(birthday_yangli, str);
    }

    public String getBirthday_yangli() {
        String str = spfutil.getString(birthday_yangli, "");
        return str;
    }

    public void saveBirthday_yinli(String str) {
        spfutil.putString(birthday_yinli, str);
    }

    public String getBirthday_yinli() {
        String str = spfutil.getString(birthday_yinli, "");
        return str;
    }

    public void saveNative_place_province_code(String str) {
        spfutil.putString(native_place_province_code, str);
    }

    public String getNative_place_province_code() {
        String str = spfutil.getString(native_place_province_code, "");
        return str;
    }

    public void saveNative_place_city_code(String str) {
        spfutil.putString(native_place_city_code, str);
    }

    public String getNative_place_city_code() {
        String str = spfutil.getString(native_place_city_code, "");
        return str;
    }

    public void saveNative_place_area_code(String str) {
        spfutil.putString(native_place_area_code, str);
    }

    public String getNative_place_area_code() {
        String str = spfutil.getString(native_place_area_code, "");
        return str;
    }

    public void saveEmail(String str) {
        spfutil.putString(email, str);
    }

    public String getEmail() {
        String str = spfutil.getString(email, "");
        return str;
    }

    public void saveInviter_tel(String str) {
        spfutil.putString(inviter_tel, str);
    }

    public String getInviter_tel() {
        String str = spfutil.getString(inviter_tel, "");
        return str;
    }

    public void saveNative_place_province(String str) {
        spfutil.putString(native_place_province, str);
    }

    public String getNative_place_province() {
        String str = spfutil.getString(native_place_province, "");
        return str;
    }

    public void saveNative_place_city(String str) {
        spfutil.putString(native_place_city, str);
    }

    public String getNative_place_city() {
        String str = spfutil.getString(native_place_city, "");
        return str;
    }

    public void saveNative_place_area(String str) {
        spfutil.putString(native_place_area, str);
    }

    public String getNative_place_area() {
        String str = spfutil.getString(native_place_area, "");
        return str;
    }

    public void savePersonalized_signature(String str) {
        spfutil.putString(personalized_signature, str);
    }

    public String getPersonalized_signature() {
        String str = spfutil.getString(personalized_signature, "");
        return str;
    }

    public void saveConstellation(String str) {
        spfutil.putString(constellation, str);
    }

    public String getConstellation() {
        String str = spfutil.getString(constellation, "");
        return str;
    }

    public void saveChinese_zodiac(String str) {
        spfutil.putString(chinese_zodiac, str);
    }

    public String getChinese_zodiac() {
        String str = spfutil.getString(chinese_zodiac, "");
        return str;
    }

    public void saveConstellation_pairing(String str) {
        spfutil.putString(constellation_pairing, str);
    }

    /**
     * Returns the "|"-joined form built in saveLogin; callers splitting it with String.split must
     * escape the bar as "\\|", since split takes a regular expression.
     */
    public String getConstellation_pairing() {
        String str = spfutil.getString(constellation_pairing, "");
        return str;
    }

    public void saveChinese_zodiac_pairing(String str) {
        spfutil.putString(chinese_zodiac_pairing, str);
    }

    /**
     * Same "|"-joined format as getConstellation_pairing, for example "A|B" for a two-item array,
     * or "" when the array was null or empty.
     */
    public String getChinese_zodiac_pairing() {
        String str = spfutil.getString(chinese_zodiac_pairing, "");
        return str;
    }

    public void saveMain_school_name(String str) {
        spfutil.putString(main_school_name, str);
    }

    public String getMain_school_name() {
        String str = spfutil.getString(main_school_name, "");
        return str;
    }

    public void saveAge(String str) {
        spfutil.putString(age, str);
    }

    public String getAge() {
        String str = spfutil.getString(age, "");
        return str;
    }

    public void saveHave_password(String str) {
        spfutil.putString(have_password, str);
    }

    public String getHave_password() {
        String str = spfutil.getString(have_password, "");
        return str;
    }

    /**
     * 保存智能搜索:是否被手机号找到
     */
    public void saveFindMeNum(boolean isFindMe) {
        // Written as true by loginOut and default true on read, so only an explicit false turns
        // this off.
        spfutil.putBoolean(FIND_ME_NUM, isFindMe);
    }

    public boolean isFindMeNum() {
        // Defaults to true for a never-written key, matching the value loginOut stores.
        return spfutil.getBoolean(FIND_ME_NUM, true);
    }

    public void saveFindMeTel(boolean isFindMe) {
        spfutil.putBoolean(FIND_ME_TEL, isFindMe);
    }

    public boolean isFindMeTel() {
        // Same true default as isFindMeNum, kept consistent with the loginOut reset.
        return spfutil.getBoolean(FIND_ME_TEL, true);
    }

    public void saveIsSuiyuan(boolean isSuiyuan) {
        spfutil.putBoolean(IS_SUIYUAN, isSuiyuan);
    }

    public boolean isSuiyuan() {
        return spfutil.getBoolean(IS_SUIYUAN, false);
    }

    public void saveSuiyuanTargetID(String suiyuan_target_id) {
        spfutil.putString(SUIYUAN_TARGET_ID, suiyuan_target_id);
    }

    public String getSuiyuanTargetID() {
        // Uses the one-argument getString with no explicit default, unlike most getters here, so
        // the result for an unset key is whatever SPFUtil returns.
        return spfutil.getString(SUIYUAN_TARGET_ID);
    }

    public void saveSuiyuanShiming(boolean isShiming) {
        spfutil.putBoolean(SUIYUAN_IS_SHIMING, isShiming);
    }

    public boolean getSuiyuanShiming() {
        // False when never written; loginOut also writes false.
        return spfutil.getBoolean(SUIYUAN_IS_SHIMING, false);
    }

    public void saveSuiyuanSex(String suiyuan_sex) {
        spfutil.putString(SUIYUAN_SEX, suiyuan_sex);
    }

    public String getSuiyuanSex() {
        // Also read with no explicit default, like getSuiyuanTargetID.
        return spfutil.getString(SUIYUAN_SEX);
    }

    public void saveSuiyuanNameNiming(String suiyuan_name) {
        spfutil.putString(SUIYUAN_NAME_NIMING, suiyuan_name);
    }

    public String getSuiyuanNameNiming() {
        // Falls back to "匿名" only while the key has never been written; loginOut writes an empty
        // string here instead of removing it.
        return spfutil.getString(SUIYUAN_NAME_NIMING, "匿名");
    }

    public void saveNewFriendRequestCount(int request_count) {
        spfutil.putInt(NEW_FRIEND_REQUEST_COUNT, request_count);
    }

    public int getNewFriendRequestCount() {
        // Read through the one-argument getInt, so the value for a never-written key comes from
        // SPFUtil; loginOut writes 0.
        return spfutil.getInt(NEW_FRIEND_REQUEST_COUNT);
    }

    public void saveNewGroupRequestCount(int request_count) {
        spfutil.putInt(NEW_GROUP_REQUEST_COUNT, request_count);
    }

    public int getNewGroupRequestCount() {
        return spfutil.getInt(NEW_GROUP_REQUEST_COUNT);
    }

    public void addNewFriendRequestCount(int request_count) {
        // Read-then-write on the current total; for example, a stored 2 plus an argument of 3
        // stores 5. A negative argument lowers the count, and int arithmetic wraps on overflow.
        spfutil.putInt(NEW_FRIEND_REQUEST_COUNT, getNewFriendRequestCount() + request_count);
    }

    public void addNewGroupRequestCount(int request_count) {
        // Same read-then-write accumulation as addNewFriendRequestCount, applied to the group
        // notification counter.
        spfutil.putInt(NEW_GROUP_REQUEST_COUNT, getNewGroupRequestCount() + request_count);
    }

    public void saveSuiyuanMsgCount(int msg_count) {
        spfutil.putInt(SUIYUAN_MSG_COUNT, msg_count);
    }

    public int getSuiyuanMsgCount() {
        return spfutil.getInt(SUIYUAN_MSG_COUNT);
    }

    public void addSuiyuanMsgCount(int request_count) {
        // Adds to the stored Suiyuan message total the same way; for example, 4 plus 1 stores 5,
        // and saveSuiyuanMsgCount(0) is the reset.
        spfutil.putInt(SUIYUAN_MSG_COUNT, getSuiyuanMsgCount() + request_count);
    }

}
