/*
 * Custom IM message content that shares one user as a card. It is decoded from UTF-8 JSON bytes,
 * encoded back to five string keys plus an optional user object, and carried as a Parcel in that
 * same order. Every field has a getter and setter, so a card can be built in code with the empty
 * constructor and then encoded. The user fields describe the shared person, while the inherited
 * user info describes the sender.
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
 * 名片消息：把一位好友（user_id/user_name/user_icon）发给对方，msg 为 "[名片:名字]"。
 */
@MessageTag("APP:UserCard")
public class UserCardMessage extends MessageContent {
    private String user_id;
    private String user_name;
    private String user_icon;
    private String msg;
    private String extra;

    public static final Parcelable.Creator<UserCardMessage> CREATOR = new Parcelable.Creator<UserCardMessage>() {

        @Override
        public UserCardMessage createFromParcel(Parcel source) {
            return new UserCardMessage(source);
        }

        @Override
        public UserCardMessage[] newArray(int size) {
            return new UserCardMessage[size];
        }
    };

    /**
     * Starts with all fields null. encode then leaves out every key that was not set.
     */
    public UserCardMessage() {
    }

    /**
     * Builds the content from received bytes. A JSONException is logged, and any fields not yet
     * read stay null.
     */
    public UserCardMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            SDLog.i("UserCardMessage    " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString returns "" for an absent key. A card without user_icon therefore yields
            // "", not null.
            user_id = jsonObj.optString("user_id");
            user_name = jsonObj.optString("user_name");
            user_icon = jsonObj.optString("user_icon");
            msg = jsonObj.optString("msg");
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
            // put with a null value leaves the key out. A card with only user_id and user_name set
            // encodes just those two keys.
            jsonObj.put("user_id", user_id);
            jsonObj.put("user_name", user_name);
            jsonObj.put("user_icon", user_icon);
            jsonObj.put("msg", msg);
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
    public UserCardMessage(Parcel in) {
        // Five strings and then user info, in the same order writeToParcel uses. A new field must
        // take the same slot in both methods.
        user_id = ParcelUtils.readFromParcel(in);
        user_name = ParcelUtils.readFromParcel(in);
        user_icon = ParcelUtils.readFromParcel(in);
        msg = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, user_id);
        ParcelUtils.writeToParcel(dest, user_name);
        ParcelUtils.writeToParcel(dest, user_icon);
        ParcelUtils.writeToParcel(dest, msg);
        ParcelUtils.writeToParcel(dest, extra);
        // User info is written last, matching the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        // No format is enforced here. The text is stored exactly as given and encoded under the
        // msg key.
        this.msg = msg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
