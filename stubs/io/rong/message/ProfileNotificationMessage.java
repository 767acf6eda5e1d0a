/*
 * Stand-in for the RongCloud IM client library (not served): a notice that a profile changed (whose: getUserInfo()).
 * It is only received; JSON: {"operation","data","extra","user"}.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

/**
 * The tag here is "IM:ProfileNtf", unlike the RongCloud library, whose ProfileNotificationMessage
 * is registered as "RC:ProfileNtf", so this class and the library's do not share an object name.
 */
@MessageTag("IM:ProfileNtf")
public class ProfileNotificationMessage extends MessageContent {
    private String operation;
    private String data;
    private String extra;

    public static final Parcelable.Creator<ProfileNotificationMessage> CREATOR = new Parcelable.Creator<ProfileNotificationMessage>() {
        @Override
        public ProfileNotificationMessage createFromParcel(Parcel in) {
            return new ProfileNotificationMessage(in);
        }

        @Override
        public ProfileNotificationMessage[] newArray(int size) {
            return new ProfileNotificationMessage[size];
        }
    };

    public ProfileNotificationMessage(byte[] bytes) {
        JSONObject obj = Codec.parse(bytes);
        operation = Codec.str(obj, "operation");
        data = Codec.str(obj, "data");
        extra = Codec.str(obj, "extra");
        Codec.readUser(obj, this);
    }

    public ProfileNotificationMessage(Parcel in) {
        operation = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        Codec.put(obj, "operation", operation);
        Codec.put(obj, "data", data);
        Codec.put(obj, "extra", extra);
        return Codec.bytes(obj, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operation);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }
}
