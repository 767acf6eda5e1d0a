/*
 * Stand-in for the RongCloud IM client library (not served): a command notice with a name and its data.
 * It is only received; JSON: {"name","data","user"}.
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
 * Unlike the library's class, this stub has no obtain(name, data) factory, so it can only be built
 * from received bytes or a Parcel.
 */
@MessageTag("IM:CmdNtf")
public class CommandNotificationMessage extends MessageContent {
    private String name;
    private String data;

    public static final Parcelable.Creator<CommandNotificationMessage> CREATOR = new Parcelable.Creator<CommandNotificationMessage>() {
        @Override
        public CommandNotificationMessage createFromParcel(Parcel in) {
            return new CommandNotificationMessage(in);
        }

        @Override
        public CommandNotificationMessage[] newArray(int size) {
            return new CommandNotificationMessage[size];
        }
    };

    public CommandNotificationMessage(byte[] bytes) {
        JSONObject obj = Codec.parse(bytes);
        name = Codec.str(obj, "name");
        data = Codec.str(obj, "data");
        Codec.readUser(obj, this);
    }

    public CommandNotificationMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        Codec.put(obj, "name", name);
        Codec.put(obj, "data", data);
        return Codec.bytes(obj, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, data);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
