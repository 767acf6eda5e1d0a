/*
 * Builds request bodies for account, profile, verification, school, contact, address, message and
 * settings calls, and hands each one to SNApiUtil.doPostWithAction. Each call passes a
 * string-resource action id, the caller's Fragment and the caller's TVHttpResponseHandler. A
 * single lazily created instance holds one Context, which every call reuses for string lookups and
 * posting. Plain fields go into a JSONObject and files into a RequestParams; either is null when a
 * call has nothing of that kind. If building the body fails, onFailure is called directly with
 * code 40002 and a localized message. Apart from getInstance, no method returns a value; results
 * arrive only through the handler.
 */
package tv.galsalia.saonian.net;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.http.RequestParams;
import com.galsalia.SDK.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

/**
 * No method keeps state from one request to the next. The school lookups chain through their
 * parameters: getSchoolList takes coordinates, getXueyuanList takes a school_id, getXiList a
 * college_id and getZhuanyeList a department_id.
 */
public class UserApi {
    /**
     * Shared instance, created by the first getInstance call and returned unchanged by every later
     * call.
     */
    private static UserApi api;
    /**
     * Used for every error-message lookup and passed to every SNApiUtil post; it is set once, in
     * the constructor.
     */
    protected Context context;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserApi(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's Context is kept. Later callers get the same object even if they pass a
     * different Context, so the Context argument is ignored after the first call.
     */
    public static UserApi getInstance(Context context) {
        if (api == null) {
            // Prefers the application context so the long-lived shared instance does not hold an
            // Activity. If getApplicationContext returns null, the given context is kept instead.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            api = new UserApi(context);
        }
        return api;
    }

    /**
     * The three code-request wrappers differ only in the from_model string they pass to getCode. A
     * new purpose needs only a new value there.
     */
    public void getRegisterCode(Fragment fragment, String phone, TVHttpResponseHandler responseHandler) {
        getCode(fragment, phone, "1", responseHandler);
    }

    public void getForgetPswdCode(Fragment fragment, String tel, TVHttpResponseHandler responseHandler) {
        getCode(fragment, tel, "2", responseHandler);
    }

    public void getLoginCode(Fragment fragment, String tel, TVHttpResponseHandler responseHandler) {
        getCode(fragment, tel, "3", responseHandler);
    }

    /**
     * 获取短信验证码，from_model：1注册，2找回密码，3登录
     */
    public void getCode(Fragment fragment, String tel, String from_model, TVHttpResponseHandler responseHandler) {
        // The body has exactly two fields. Whatever the purpose, it is posted to the same
        // action_get_code action.
        JSONObject obj = new JSONObject();
        try {
            obj.put("tel", tel);
            obj.put("from_model", from_model);
        } catch (JSONException e) {
            e.printStackTrace();
            // Wraps the localized get_data_err text in a Throwable and reports it with code 40002.
            // Null and an empty string fill the other two arguments because no server response
            // exists. Every JSON catch in this class follows the same pattern.
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        // The null fifth argument means no RequestParams; all fields travel in the JSON object.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_get_code, obj, null, responseHandler);
    }

    /**
     * Posts the phone number and the SMS code to action_register. The body has no password field;
     * setPswd sends passwords through its own action.
     */
    public void register(Fragment fragment, String tel, String sms_code, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tel", tel);
            obj.put("sms_code", sms_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_register, obj, null, responseHandler);
    }

    /**
     * Shares action_login with loginCodes. The two bodies differ in login_type ("0" here, "3"
     * there) and in sending password instead of sms_code.
     */
    public void loginPswd(Fragment fragment, String username, String password, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("login_type", "0");
            obj.put("username", username);
            obj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_login, obj, null, responseHandler);
    }

    /**
     * Same action as loginPswd. The username key carries whatever identifier the caller passes;
     * nothing is validated here.
     */
    public void loginCodes(Fragment fragment, String username, String sms_code, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("login_type", "3");
            obj.put("username", username);
            obj.put("sms_code", sms_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_login, obj, null, responseHandler);
    }

    /**
     * 获取学校列表
     */
    public void getSchoolList(Fragment fragment, String latitude, String longitude, TVHttpResponseHandler responseHandler) {
        // All four list lookups post to action_school_original_data and are told apart only by
        // data_type. The coordinates are sent as the strings given, without parsing or range
        // checks.
        JSONObject obj = new JSONObject();
        try {
            obj.put("data_type", "school");
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_school_original_data, obj, null, responseHandler);
    }

    /**
     * 获取学院列表
     */
    public void getXueyuanList(Fragment fragment, String school_id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // With data_type "college", the parent school_id narrows the result to one school.
            obj.put("data_type", "college");
            obj.put("school_id", school_id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_school_original_data, obj, null, responseHandler);
    }

    /**
     * 获取系列表
     */
    public void getXiList(Fragment fragment, String college_id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Department level, keyed by the college_id chosen at the previous step.
            obj.put("data_type", "department");
            obj.put("college_id", college_id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_school_original_data, obj, null, responseHandler);
    }

    /**
     * 获取专业列表
     */
    public void getZhuanyeList(Fragment fragment, String department_id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Major level, keyed by department_id. The four data_type strings must match the
            // server's values exactly, since nothing else tells the lookups apart.
            obj.put("data_type", "major");
            obj.put("department_id", department_id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_school_original_data, obj, null, responseHandler);
    }

    /**
     * 添加个人的学校信息
     */
    public void addSchoolInfo(Fragment fragment, String school_id, String college_id, String department_id, String major_id, String admission_time, String degree, String classa, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Sends data_type "major" followed by the whole chain of chosen ids, from school down
            // to major, plus admission_time, degree and class.
            obj.put("data_type", "major");
            obj.put("school_id", school_id);
            obj.put("college_id", college_id);
            obj.put("department_id", department_id);
            obj.put("major_id", major_id);
            obj.put("admission_time", admission_time);
            obj.put("degree", degree);
            // The parameter is named classa because class is a Java reserved word; the JSON key is
            // still class.
            obj.put("class", classa);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_user_school_data, obj, null, responseHandler);
    }

    /**
     * 添加个人籍贯信息
     */
    public void addBirthPlaceInfo(Fragment fragment, String native_place_province_code, String native_place_city_code, String native_place_area_code, TVHttpResponseHandler responseHandler) {
        // Sends the three place codes as separate fields to the add action. updateUserPlace sends
        // the same three keys through updateUserInfo instead.
        JSONObject obj = new JSONObject();
        try {
            obj.put("native_place_province_code", native_place_province_code);
            obj.put("native_place_city_code", native_place_city_code);
            obj.put("native_place_area_code", native_place_area_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_native_place, obj, null, responseHandler);
    }

    /**
     * 添加个人其他一些信息（姓名、性别、邀请人电话、头像）
     */
    public void addUserInfo(Fragment fragment, String name, String sex, String inviter_tel, File file_head, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        // Text fields and the avatar travel separately: name, sex and inviter_tel in the JSON
        // body, the file in RequestParams under the key avatar.
        RequestParams params = new RequestParams();
        try {
            obj.put("name", name);
            obj.put("sex", sex);
            obj.put("inviter_tel", inviter_tel);
            // RequestParams.put with a File declares FileNotFoundException, which the second catch
            // below handles.
            params.put("avatar", file_head);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
            // Returns so the post below is never made when the avatar file cannot be opened.
            return;
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_personal_data, obj, params, responseHandler);
    }

    /**
     * 获取邮箱认证信息
     */
    public void getAuthEmalInfo(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // Both body arguments are null, so only the action id goes to SNApiUtil.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_certification_email_info, null, null, responseHandler);
    }

    /*
     * 添加邮箱认证
     */
    public void sendAuthEmail(Fragment fragment, String email_prefix, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The only field is email_prefix; this body carries no domain or full address.
            obj.put("email_prefix", email_prefix);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_certification_email, obj, null, responseHandler);
    }

    /*
     * 获取好友认证信息
     */
    public void getAuthFriendInfo(Fragment fragment, String fuuid, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Passes the caller's fuuid unchanged as the only field.
            obj.put("fuuid", fuuid);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_certification_friend_info, obj, null, responseHandler);
    }

    /**
     * 添加好友认证，多个fuuid用"-"连接
     */
    public void sendAuthFriends(Fragment fragment, String[] fuuid, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        // Joins the ids with one dash between neighbours. For example, {"a","b","c"} gives
        // "a-b-c", a single id gives just that id, and an empty array gives an empty string. A
        // null array throws NullPointerException at fuuid.length before any request is made.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fuuid.length; ++i) {
            sb.append(fuuid[i]);
            // Stops a trailing dash: for length 3, dashes are appended only after i = 0 and i = 1.
            if (i < fuuid.length - 1) {
                sb.append("-");
            }
        }
        try {
            // Sent as one string under the plural key fuuids, not as a JSON array.
            obj.put("fuuids", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_certification_friend, obj, null, responseHandler);
    }

    /**
     * 添加照片认证
     */
    public void sendAuthPhoto(Fragment fragment, File photo, TVHttpResponseHandler responseHandler) {
        // Multipart only: the photo goes in RequestParams under photo1, and the JSON argument is
        // null.
        RequestParams params = new RequestParams();
        try {
            params.put("photo1", photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reports upload_data_err rather than get_data_err; this is the only method here that
            // uses that message.
            String err = StringUtil.getStringByID(context, R.string.upload_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
            // Returns so no post is made without the photo.
            return;
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_certification_photo, null, params, responseHandler);
    }

    /**
     * 更新用户账号
     */
    public void udpateUserSaoNum(Fragment fragment, String username, TVHttpResponseHandler responseHandler) {
        // Builds the same username body as updateUserNum and routes it through updateUserInfo, so
        // both reach action_update_personal_data.
        JSONObject obj = new JSONObject();
        try {
            obj.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        updateUserInfo(fragment, obj, null, responseHandler);
    }

    /**
     * 更新用户头像
     */
    public void updateUserHead(Fragment fragment, File avatar, TVHttpResponseHandler responseHandler) {
        // Passes a null JSON body, so updateUserInfo sends only the avatar file.
        updateUserInfo(fragment, null, avatar, responseHandler);
    }

    /**
     * 更新用户生日
     */
    public void updateUserBirthday(Fragment fragment, String birthday_yangli, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The birthday string is sent exactly as given; no date parsing or formatting happens
            // here.
            obj.put("birthday_yangli", birthday_yangli);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        updateUserInfo(fragment, obj, null, responseHandler);
    }

    /**
     * 更新用户籍贯
     */
    public void updateUserPlace(Fragment fragment, String native_place_province_code, String native_place_city_code, String native_place_area_code, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Same three keys as addBirthPlaceInfo, but posted to the personal-data update action.
            obj.put("native_place_province_code", native_place_province_code);
            obj.put("native_place_city_code", native_place_city_code);
            obj.put("native_place_area_code", native_place_area_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        updateUserInfo(fragment, obj, null, responseHandler);
    }

    /**
     * 更新用户性别
     */
    public void updateUserSex(Fragment fragment, String sex, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // A single-field update routed through updateUserInfo like the other update methods.
            obj.put("sex", sex);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        updateUserInfo(fragment, obj, null, responseHandler);
    }

    /**
     * 更新个性签名
     */
    public void updatePersonalizedSignature(Fragment fragment, String personalized_signature, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The signature text is sent unchanged, with no length check here.
            obj.put("personalized_signature", personalized_signature);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        updateUserInfo(fragment, obj, null, responseHandler);
    }

    /**
     * 更新用户账号
     */
    public void updateUserNum(Fragment fragment, String username, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Identical body and route to udpateUserSaoNum.
            obj.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        updateUserInfo(fragment, obj, null, responseHandler);
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(Fragment fragment, JSONObject obj, File avatar, TVHttpResponseHandler responseHandler) {
        // A RequestParams is created even without an avatar, so the post always gets a non-null
        // params object, possibly empty. The obj argument may be null, as it is when
        // updateUserHead calls this.
        RequestParams params = new RequestParams();
        // Text-only updates pass null here, so no file part is added.
        if (avatar != null) {
            try {
                params.put("avatar", avatar);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                String err = StringUtil.getStringByID(context, R.string.get_data_err);
                Throwable throwable = new Throwable(err);
                responseHandler.onFailure(40002, null, "", throwable);
                // Returns so a profile update is never posted without the avatar it was asked to
                // send.
                return;
            }
        }
        // Every profile update funnels into this one action. The server receives only the fields
        // the calling method put in obj.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_update_personal_data, obj, params, responseHandler);
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // No body; the personal data is requested with only the action id.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_personal_data_info, null, null, responseHandler);
    }

    /**
     * 获取他人邮箱列表
     */
    public void getOtherEmail(Fragment fragment, String fuuid, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Keyed by fuuid like getOtherTel, which posts the same one-field body to
            // action_extra_tel_list.
            obj.put("fuuid", fuuid);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_extra_email_list, obj, null, responseHandler);
    }

    /**
     * 获取他人电话列表
     */
    public void getOtherTel(Fragment fragment, String fuuid, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Same body as getOtherEmail; only the action id differs.
            obj.put("fuuid", fuuid);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_extra_tel_list, obj, null, responseHandler);
    }

    /**
     * 获取个人标签列表
     */
    public void getTags(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // Both body arguments are null.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_personal_tags_list, null, null, responseHandler);
    }

    /**
     * 添加个人标签
     */
    public void addTags(Fragment fragment, String tag_nanme, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The parameter is spelled tag_nanme, but the JSON key is tag_name.
            obj.put("tag_name", tag_nanme);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_custom_tag, obj, null, responseHandler);
    }

    /**
     * 获取热门标签
     */
    public void getHotTags(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // No body; only the action id is sent.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_hot_tag_list, null, null, responseHandler);
    }

    //添加学校信息
    public void addSchoolInfoHight(Fragment fragment, String display_range, String school_id, String school_name, String college_id,
                                   String department_id, String major_id,
                                   String admission_time, String degree, String classa, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // fenjiexian is always sent as "1"; no parameter changes it.
            obj.put("fenjiexian", "1");
            // Unlike addSchoolInfo, this body also carries display_range and school_name, and it
            // goes to a different action.
            obj.put("display_range", display_range);
            obj.put("school_id", school_id);
            obj.put("school_name", school_name);
            obj.put("college_id", college_id);
            obj.put("department_id", department_id);
            obj.put("major_id", major_id);
            obj.put("admission_time", admission_time);
            obj.put("degree", degree);
            obj.put("class", classa);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_extra_user_school_data, obj, null, responseHandler);
    }

    //其他人学校信息列表
    public void getSchoolList(Fragment fragment, String fuuid, TVHttpResponseHandler responseHandler) {
        // Overloads getSchoolList by argument count. This three-argument form takes a fuuid, while
        // the four-argument form takes latitude and longitude, so passing two strings selects the
        // coordinate lookup.
        JSONObject obj = new JSONObject();
        try {
            obj.put("fuuid", fuuid);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_extra_user_school_data_list, obj, null, responseHandler);
    }

    //删除学校信息
    public void delSchoolInfo(Fragment fragment, String id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The id field selects which stored school entry is deleted.
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        // The resource is referenced as aciton_delete_extra_user_school_data, so renaming it here
        // means renaming the string resource as well.
        SNApiUtil.doPostWithAction(context, fragment, R.string.aciton_delete_extra_user_school_data, obj, null, responseHandler);
    }

    /**
     * 添加他人邮箱
     */
    public void addEmail(Fragment fragment, String fuuid, String email, String display_range, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The email, its display_range and the owning fuuid are sent as the given strings.
            obj.put("fuuid", fuuid);
            obj.put("email", email);
            obj.put("display_range", display_range);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_extra_email, obj, null, responseHandler);
    }

    /**
     * 删除他人邮箱
     */
    public void delEmail(Fragment fragment, String fuuid, String id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Deletion sends both the owner's fuuid and the entry id.
            obj.put("fuuid", fuuid);
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_delete_extra_email, obj, null, responseHandler);
    }

    /**
     * 添加他人电话
     */
    public void addTel(Fragment fragment, String fuuid, String tel, String display_range, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Same shape as addEmail, with tel in place of email.
            obj.put("fuuid", fuuid);
            obj.put("tel", tel);
            obj.put("display_range", display_range);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_extra_tel, obj, null, responseHandler);
    }

    /**
     * 删除他人电话
     */
    public void delTel(Fragment fragment, String fuuid, String id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Same shape as delEmail, posted to the phone deletion action.
            obj.put("fuuid", fuuid);
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_delete_extra_tel, obj, null, responseHandler);
    }

    /**
     * 设置密码
     * 注意：第一次设置密码时old_password传空，此时不提交该字段
     */
    public void setPswd(Fragment fragment, String old_password, String new_password, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            if (StringUtil.isNotEmpty(old_password)) {
                obj.put("old_password", old_password);
            }
            // new_password is sent on every call, including the first time a password is set.
            obj.put("new_password", new_password);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_set_password, obj, null, responseHandler);
    }

    /**
     * 获取照片认证信息
     */
    public void getPhotoAuth(Fragment fragment, String fuuid, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Passes the caller's fuuid unchanged as the only field.
            obj.put("fuuid", fuuid);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_certification_photo_info, obj, null, responseHandler);
    }

    /**
     * 添加地址
     */
    public void addAddress(Fragment fragment, String name, String tel, String address_area, String address_detail, String post_code, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Five address fields. updateAddress sends the same five plus an id.
            obj.put("name", name);
            obj.put("tel", tel);
            obj.put("address_area", address_area);
            obj.put("address_detail", address_detail);
            obj.put("post_code", post_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_user_address, obj, null, responseHandler);
    }

    /**
     * 更新地址
     */
    public void updateAddress(Fragment fragment, String id, String name, String tel, String address_area, String address_detail, String post_code, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The id selects which stored address the other five fields replace.
            obj.put("id", id);
            obj.put("name", name);
            obj.put("tel", tel);
            obj.put("address_area", address_area);
            obj.put("address_detail", address_detail);
            obj.put("post_code", post_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_update_user_address, obj, null, responseHandler);
    }

    /**
     * 获取地址列表
     */
    public void getAddressList(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // Both body arguments are null.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_get_user_address, null, null, responseHandler);
    }

    /**
     * 删除地址
     */
    public void delAddress(Fragment fragment, String id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Only the address id is sent.
            obj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_del_user_address, obj, null, responseHandler);
    }

    /**
     * 获取关于和反馈的消息列表
     */
    public void aboutSaoNianList(Fragment fragment, String last_id, String data_type, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // last_id and data_type are passed through unchanged. aboutSaoNianUpload uses the same
            // data_type key but posts to a different action.
            obj.put("last_id", last_id);
            obj.put("data_type", data_type);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_message_reply_data, obj, null, responseHandler);
    }

    /**
     * 反馈问题和上传建议
     */
    public void aboutSaoNianUpload(Fragment fragment, String msg, String data_type, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // The message text is sent exactly as entered, alongside the caller's data_type.
            obj.put("msg", msg);
            obj.put("data_type", data_type);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_add_problem_data, obj, null, responseHandler);
    }

    /**
     * 推荐列表
     */
    public void getRecommendList(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // No body; only the action id is sent.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_recommend_list, null, null, responseHandler);
    }

    /**
     * 我的系统消息列表
     */
    public void getSystmeMsgList(Fragment fragment, String last_id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Same one-field body as checkSystemMsg but a different action:
            // action_system_list_data here, action_system_list there.
            obj.put("last_id", last_id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_system_list_data, obj, null, responseHandler);
    }

    /**
     * 查看系统消息
     */
    public void checkSystemMsg(Fragment fragment, String last_id, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Posts last_id to action_system_list.
            obj.put("last_id", last_id);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_system_list, obj, null, responseHandler);
    }

    /**
     * 设置隐私状态
     */
    public void setYinSi(Fragment fragment, String sn_code, String tx_code, TVHttpResponseHandler responseHandler) {
        JSONObject obj = new JSONObject();
        try {
            // Posts sn_code and tx_code to action_recommend_up_data.
            obj.put("sn_code", sn_code);
            obj.put("tx_code", tx_code);
        } catch (JSONException e) {
            e.printStackTrace();
            String err = StringUtil.getStringByID(context, R.string.get_data_err);
            Throwable throwable = new Throwable(err);
            responseHandler.onFailure(40002, null, "", throwable);
        }
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_recommend_up_data, obj, null, responseHandler);
    }

    /**
     * 获取动态数据
     */
    public void getYinSi(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // Posts to action_dynamic_data with no body.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_dynamic_data, null, null, responseHandler);
    }

    /**
     * 退出随缘
     */
    public void quitSuiyuan(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // No body; only the action id is sent.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_quit_suiyuan, null, null, responseHandler);
    }

    /**
     * 检查新版本
     */
    public void checkAppVersion(Fragment fragment, TVHttpResponseHandler responseHandler) {
        // The response handler receives the result; no version number is sent from here.
        SNApiUtil.doPostWithAction(context, fragment, R.string.action_app_version, null, null, responseHandler);
    }
}
