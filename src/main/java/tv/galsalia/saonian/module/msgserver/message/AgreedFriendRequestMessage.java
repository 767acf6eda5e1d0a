/*
 * Custom IM message content for friend-request notices. It is decoded from UTF-8 JSON bytes on
 * receipt and encoded back to the same four keys plus an optional user object. It crosses process
 * or component boundaries as a Parcel. There are no setters, so only the byte and Parcel
 * constructors fill the fields. The annotation's tag value identifies this content type to the IM
 * library.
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
 * 好友请求相关的推送消息。type: 1 请求加好友，2 同意，3 拒绝，4 解除好友（purpose 为 "1" 时）。
 * purpose: 1 加好友，2 认证。user 为发出请求/操作的一方。
 */
@MessageTag("APP:AgreeFriend")
public class AgreedFriendRequestMessage extends MessageContent {
    private String type;
    private String message;// 验证信息或提示文字
    private String other_id;
    private String purpose;

    public static final Parcelable.Creator<AgreedFriendRequestMessage> CREATOR = new Parcelable.Creator<AgreedFriendRequestMessage>() {

        @Override
        public AgreedFriendRequestMessage createFromParcel(Parcel source) {
            return new AgreedFriendRequestMessage(source);
        }

        @Override
        public AgreedFriendRequestMessage[] newArray(int size) {
            return new AgreedFriendRequestMessage[size];
        }
    };

    /**
     * Builds the content from received bytes. A JSONException is logged, and any fields not yet
     * read stay null.
     */
    public AgreedFriendRequestMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            SDLog.i("AgreedFriendRequestMessage    " + jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optString returns "" for an absent key. A payload without purpose therefore yields
            // "", not null.
            type = jsonObj.optString("type");
            message = jsonObj.optString("message");
            other_id = jsonObj.optString("other_id");
            purpose = jsonObj.optString("purpose");
            // User info is set only when the key exists, so getUserInfo stays null for payloads
            // without it.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Keys mirror the byte constructor, so an encoded object decodes back to equal strings.
        JSONObject jsonObj = new JSONObject();
        try {
            // put with a null value leaves the key out. A field that was null here therefore
            // decodes as "" on the other side.
            jsonObj.put("type", type);
            jsonObj.put("message", message);
            jsonObj.put("other_id", other_id);
            jsonObj.put("purpose", purpose);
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
    public AgreedFriendRequestMessage(Parcel in) {
        // Reads the four strings and then the user info. Adding a field means inserting it at the
        // same position in both methods.
        type = ParcelUtils.readFromParcel(in);
        message = ParcelUtils.readFromParcel(in);
        other_id = ParcelUtils.readFromParcel(in);
        purpose = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, message);
        ParcelUtils.writeToParcel(dest, other_id);
        ParcelUtils.writeToParcel(dest, purpose);
        // User info is written last, matching the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Holds the notice kind as a digit string; see the class comment for its values.
     */
    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getOther_id() {
        return other_id;
    }

    public String getPurpose() {
        return purpose;
    }
}
