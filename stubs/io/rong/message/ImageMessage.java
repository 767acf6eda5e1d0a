/*
 * Stand-in for the RongCloud IM client library (not served): an image message. The sender holds a
 * local thumbnail and a local original; RongIMClient.sendImageMessage uploads the original and sets
 * the remote Uri, which is all the JSON carries: {"imageUri","extra","user"}. A received one shows
 * the remote image as its thumbnail too.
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

@MessageTag("IM:Image")
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

    private ImageMessage() {
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage msg = new ImageMessage();
        msg.thumUri = thumUri;
        msg.localUri = localUri;
        return msg;
    }

    public ImageMessage(byte[] data) {
        JSONObject obj = Codec.parse(data);
        remoteUri = Codec.uri(obj, "imageUri");
        thumUri = remoteUri;
        extra = Codec.str(obj, "extra");
        Codec.readUser(obj, this);
    }

    public ImageMessage(Parcel in) {
        thumUri = Codec.readUri(in);
        localUri = Codec.readUri(in);
        remoteUri = Codec.readUri(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Unlike the library's ImageMessage, which also sends a Base64 thumbnail under "content", this
     * stub's JSON carries only the remote Uri, so a receiver has no thumbnail of its own.
     */
    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        Codec.put(obj, "imageUri", remoteUri == null ? null : remoteUri.toString());
        Codec.put(obj, "extra", extra);
        return Codec.bytes(obj, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Codec.writeUri(dest, thumUri);
        Codec.writeUri(dest, localUri);
        Codec.writeUri(dest, remoteUri);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    /**
     * Set by RongIMClient once the original is uploaded.
     */
    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
