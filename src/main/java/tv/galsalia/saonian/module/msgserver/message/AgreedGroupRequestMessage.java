/*
 * Defines a custom message content registered under the tag APP:AgreeGroup for group join requests
 * and approvals, and carries it two ways: as UTF-8 JSON bytes and as an Android Parcel. The byte[]
 * constructor reads five string keys plus optional nested user and chat_group_info objects, and
 * encode writes the same keys back. The Parcel constructor and writeToParcel must handle the seven
 * values in the same order. getJSONGroupInfo and parseJsonToGroupInfo convert the nested GroupInfo
 * to and from JSON using the same five keys.
 */
package tv.galsalia.saonian.module.msgserver.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galsalia.SDK.utils.SDLog;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string identifies this content type on the wire; sender and receiver must use the same
 * value for the bytes to be decoded by this class.
 */
@MessageTag("APP:AgreeGroup")
public class AgreedGroupRequestMessage extends MessageContent {
    private String type;// group: 同意入群；request 请求加群
    private String message;// 同意入群时，"同意入群"的文字字样；请求加群时，验证信息
    private String other_id;//自己发给自己消息
    private String purpose;// 自己创建成功加群      对方创建加群      对方同意入群    我同意入群  我同意加群   对方同意加群
    private GroupInfo chat_group_info;
    private String uuids;// 自己id和对方id
    
    /**
     * Required by Parcelable; rebuilding from a Parcel goes through the Parcel constructor below.
     */
    public static final Parcelable.Creator<AgreedGroupRequestMessage> CREATOR = new Parcelable.Creator<AgreedGroupRequestMessage>() {

        @Override
        public AgreedGroupRequestMessage createFromParcel(Parcel source) {
            return new AgreedGroupRequestMessage(source);
        }

        @Override
        public AgreedGroupRequestMessage[] newArray(int size) {
            return new AgreedGroupRequestMessage[size];
        }
    };

    /**
     * Inverse of encode: decodes the bytes as UTF-8 and copies JSON keys into fields.
     */
    public AgreedGroupRequestMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            SDLog.i("AgreedGroupRequestMessage    " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // getString throws when a key is absent, and the catch below then stops parsing. For
            // example, {"type":"group"} sets type and leaves message, other_id, purpose, uuids,
            // user and group info all null.
            setType(jsonObj.getString("type"));
            setMessage(jsonObj.getString("message"));
            setOther_id(jsonObj.getString("other_id"));
            setPurpose(jsonObj.getString("purpose"));
            setUuids(jsonObj.getString("uuids"));
            // user and chat_group_info are optional and read only when present, so a missing one
            // is not an error.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("chat_group_info")) {
                setChat_group_info(parseJsonToGroupInfo(jsonObj.getJSONObject("chat_group_info")));
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

    }

    /**
     * org.json's put with a null value removes the key, so a null field is sent as no key at all,
     * and the byte[] constructor stops at that key.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", type);
            jsonObj.put("message", message);
            jsonObj.put("other_id", other_id);
            jsonObj.put("purpose", purpose);
            jsonObj.put("uuids", uuids);
            // putOpt also skips null, so user and group info are included only when set.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            if (getJSONGroupInfo() != null)
                jsonObj.putOpt("chat_group_info", getJSONGroupInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding fails after the JSON has been built.
        return null;
    }

    /**
     * Returns null when there is no group info, which makes encode omit chat_group_info. Otherwise
     * it writes the five keys that parseJsonToGroupInfo reads.
     */
    public JSONObject getJSONGroupInfo() {
        JSONObject jsonObj = null;
        if (getChat_group_info() != null) {
            jsonObj = new JSONObject();
            try {
                jsonObj.put("avatar", getChat_group_info().getAvatar());
                jsonObj.put("chat_group_sn", getChat_group_info().getChat_group_sn());
                jsonObj.put("name", getChat_group_info().getName());
                jsonObj.put("master_main_school_name", getChat_group_info().getMaster_main_school_name());
                jsonObj.put("type", getChat_group_info().getType());
            } catch (JSONException e) {
                RLog.e("MessageContent", "JSONException " + e.getMessage());
            }
        }
        return jsonObj;
    }

    /**
     * optString returns an empty string for a missing key, so {"name":"A"} yields a GroupInfo
     * whose other four fields are "" rather than null.
     */
    public GroupInfo parseJsonToGroupInfo(JSONObject jsonObj) {
        String avatar = jsonObj.optString("avatar");
        String chat_group_sn = jsonObj.optString("chat_group_sn");
        String name = jsonObj.optString("name");
        String master_main_school_name = jsonObj.optString("master_main_school_name");
        String type = jsonObj.optString("type");

        GroupInfo info = new GroupInfo(avatar, chat_group_sn, name, master_main_school_name, type);
        return info;
    }

    /**
     * Reads the seven values in exactly the order writeToParcel writes them. Reordering either
     * side alone shifts every later value into the wrong field.
     */
    public AgreedGroupRequestMessage(Parcel in) {
        setType(ParcelUtils.readFromParcel(in));
        setMessage(ParcelUtils.readFromParcel(in));
        setOther_id(ParcelUtils.readFromParcel(in));
        setPurpose(ParcelUtils.readFromParcel(in));
        setUuids(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setChat_group_info(ParcelUtils.readFromParcel(in, GroupInfo.class));

    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence that the Parcel constructor reads, with the user info and the
     * nested GroupInfo last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, message);
        ParcelUtils.writeToParcel(dest, other_id);
        ParcelUtils.writeToParcel(dest, purpose);
        ParcelUtils.writeToParcel(dest, uuids);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getChat_group_info());
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public GroupInfo getChat_group_info() {
        return chat_group_info;
    }

    public void setChat_group_info(GroupInfo chat_group_info) {
        this.chat_group_info = chat_group_info;
    }

    public String getUuids() {
        return uuids;
    }

    public void setUuids(String uuids) {
        this.uuids = uuids;
    }

    /**
     * Lists every field except the user info.
     */
    @Override
    public String toString() {
        return "AgreedGroupRequestMessage{" +
                "type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", other_id='" + other_id + '\'' +
                ", purpose='" + purpose + '\'' +
                ", uuids='" + uuids + '\'' +
                ", chat_group_info=" + chat_group_info +
                '}';
    }
}
