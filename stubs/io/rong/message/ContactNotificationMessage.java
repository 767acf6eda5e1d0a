/*
 * Stand-in for the RongCloud IM client library (not served): a notice about a contact (friend) operation.
 * It is only received; JSON: {"message","extra","user"}.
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
 * Unlike the library's class, this stub carries only message and extra: it has no operation,
 * source or target user id and no obtain factory.
 */
@MessageTag("IM:ContactNtf")
public class ContactNotificationMessage extends MessageContent {
    private String message;
    private String extra;

    public static final Parcelable.Creator<ContactNotificationMessage> CREATOR = new Parcelable.Creator<ContactNotificationMessage>() {
        @Override
        public ContactNotificationMessage createFromParcel(Parcel in) {
            return new ContactNotificationMessage(in);
        }

        @Override
        public ContactNotificationMessage[] newArray(int size) {
            return new ContactNotificationMessage[size];
        }
    };

    public ContactNotificationMessage(byte[] bytes) {
        JSONObject obj = Codec.parse(bytes);
        message = Codec.str(obj, "message");
        extra = Codec.str(obj, "extra");
        Codec.readUser(obj, this);
    }

    public ContactNotificationMessage(Parcel in) {
        message = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        Codec.put(obj, "message", message);
        Codec.put(obj, "extra", extra);
        return Codec.bytes(obj, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, message);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }
}
