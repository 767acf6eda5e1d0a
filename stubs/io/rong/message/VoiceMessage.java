/*
 * Stand-in for the RongCloud IM client library (not served): a voice message. RongIMClient uploads
 * the recording before sending and sets its remote Uri, which the JSON carries:
 * {"uri","duration","extra","user"}; getUri() of a received one is that address.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

/**
 * The tag here is "IM:Voice", unlike the RongCloud library, whose VoiceMessage is registered as
 * "RC:VcMsg", so this class and the library's do not share an object name.
 */
@MessageTag("IM:Voice")
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private Uri remoteUri;
    private int duration;
    private String extra;

    public static final Parcelable.Creator<VoiceMessage> CREATOR = new Parcelable.Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in);
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };

    private VoiceMessage() {
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage msg = new VoiceMessage();
        msg.uri = uri;
        msg.duration = duration;
        return msg;
    }

    public VoiceMessage(byte[] data) {
        JSONObject obj = Codec.parse(data);
        remoteUri = Codec.uri(obj, "uri");
        uri = remoteUri;
        duration = obj.optInt("duration");
        extra = Codec.str(obj, "extra");
        Codec.readUser(obj, this);
    }

    public VoiceMessage(Parcel in) {
        uri = Codec.readUri(in);
        remoteUri = Codec.readUri(in);
        duration = in.readInt();
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        // Only the uploaded address goes into the JSON, under "uri"; the RongCloud library's
        // VoiceMessage instead carries the recording itself, base64-encoded, in "content".
        Codec.put(obj, "uri", remoteUri == null ? null : remoteUri.toString());
        Codec.put(obj, "duration", duration);
        Codec.put(obj, "extra", extra);
        return Codec.bytes(obj, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Codec.writeUri(dest, uri);
        Codec.writeUri(dest, remoteUri);
        dest.writeInt(duration);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    /**
     * Set by RongIMClient once the recording is uploaded.
     */
    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
