/*
 * Custom IM message content for random-match notices. It is decoded from UTF-8 JSON bytes with
 * seven string keys plus an optional user object, encoded back to the same keys, and carried as a
 * Parcel in the same field order. Unlike the other message classes here, it has a public empty
 * constructor and setters for type, msg and target_id. This lets code build an instance directly
 * and post it as an event. toString prints the seven strings for logging and leaves out user info.
 */
package tv.galsalia.saonian.module.msgserver.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galsalia.SDK.utils.SDLog;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随缘消息。type: "1" 匹配成功（target_id 为对方），"2" 对方退出随缘。
 * 收到后 MessageUtil 还会把它本身发到 EventBus 上。
 */
@MessageTag("APP:Suiyuan")
public class SuiyuanRequestMessage extends MessageContent {
    /**
     * Digit string: "1" for a successful match, "2" when the other side has left.
     */
    private String type;
    private String msg;
    private String target_id;// 随缘对象id
    private String sex;// 对方性别
    private String place;// 对方所在地
    private String school;// 对方学校
    /**
     * Passed through untouched by every method here.
     */
    private String extra;

    public static final Parcelable.Creator<SuiyuanRequestMessage> CREATOR = new Parcelable.Creator<SuiyuanRequestMessage>() {

        @Override
        public SuiyuanRequestMessage createFromParcel(Parcel source) {
            return new SuiyuanRequestMessage(source);
        }

        @Override
        public SuiyuanRequestMessage[] newArray(int size) {
            return new SuiyuanRequestMessage[size];
        }
    };

    /**
     * Starts with all fields null. encode then leaves out every key that was not set.
     */
    public SuiyuanRequestMessage() {
    }

    /**
     * Builds the content from received bytes. A JSONException is logged, and any fields not yet
     * read stay null.
     */
    public SuiyuanRequestMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            SDLog.i("SuiyuanRequestMessage    " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString returns "" for an absent key. For example, a payload without school yields
            // "" from getSchool.
            type = jsonObj.optString("type");
            msg = jsonObj.optString("msg");
            target_id = jsonObj.optString("target_id");
            sex = jsonObj.optString("sex");
            place = jsonObj.optString("place");
            school = jsonObj.optString("school");
            extra = jsonObj.optString("extra");
            // User info is set only when the key exists, so getUserInfo stays null otherwise.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // put with a null value leaves the key out. An instance built with only type and
            // target_id set therefore encodes just those two keys.
            jsonObj.put("type", type);
            jsonObj.put("msg", msg);
            jsonObj.put("target_id", target_id);
            jsonObj.put("sex", sex);
            jsonObj.put("place", place);
            jsonObj.put("school", school);
            jsonObj.put("extra", extra);
            // putOpt also skips null, so the user key appears only when user info is set.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding throws; callers then get null instead of bytes.
        return null;
    }

    /**
     * 读取顺序与 writeToParcel 相同
     */
    public SuiyuanRequestMessage(Parcel in) {
        // Seven strings in a fixed order and then user info. Any new field must take the same slot
        // in writeToParcel.
        type = ParcelUtils.readFromParcel(in);
        msg = ParcelUtils.readFromParcel(in);
        target_id = ParcelUtils.readFromParcel(in);
        sex = ParcelUtils.readFromParcel(in);
        place = ParcelUtils.readFromParcel(in);
        school = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, msg);
        ParcelUtils.writeToParcel(dest, target_id);
        ParcelUtils.writeToParcel(dest, sex);
        ParcelUtils.writeToParcel(dest, place);
        ParcelUtils.writeToParcel(dest, school);
        ParcelUtils.writeToParcel(dest, extra);
        // User info is written last, matching the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getType() {
        return type;
    }

    /**
     * These three setters are the only way to change an instance after construction. msg can be
     * set but has no getter.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getSex() {
        return sex;
    }

    public String getPlace() {
        return place;
    }

    public String getSchool() {
        return school;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // Leaves user info out, so two logged instances can look equal while coming from different
        // senders.
        return "SuiyuanRequestMessage{" +
                "type='" + type + '\'' +
                ", msg='" + msg + '\'' +
                ", target_id='" + target_id + '\'' +
                ", sex='" + sex + '\'' +
                ", place='" + place + '\'' +
                ", school='" + school + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
