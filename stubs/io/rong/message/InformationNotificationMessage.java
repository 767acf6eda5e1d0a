/*
 * Stand-in for the RongCloud IM client library (not served): a grey information line shown in a conversation.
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
 * Unlike the library's class, this stub has no obtain(message) factory, so it can only be built
 * from received bytes or a Parcel.
 */
@MessageTag("IM:InfoNtf")
public class InformationNotificationMessage extends MessageContent {
    private String message;
    private String extra;

    public static final Parcelable.Creator<InformationNotificationMessage> CREATOR = new Parcelable.Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel in) {
            return new InformationNotificationMessage(in);
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };

    public InformationNotificationMessage(byte[] bytes) {
        JSONObject obj = Codec.parse(bytes);
        message = Codec.str(obj, "message");
        extra = Codec.str(obj, "extra");
        Codec.readUser(obj, this);
    }

    public InformationNotificationMessage(Parcel in) {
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
