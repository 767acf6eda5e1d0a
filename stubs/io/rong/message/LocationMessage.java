/*
 * Stand-in for the RongCloud IM client library (not served): a location message with its map image.
 * JSON: {"latitude","longitude","poi","imgUri","content","extra","user"}; "content" is the map image
 * as Base64 when it is a local file, and a received one is written to a temporary file that
 * getImgUri() then returns (else the sender's imgUri is kept).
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

@MessageTag("IM:Location")
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;
    private String base64;
    private String extra;

    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in);
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };

    private LocationMessage() {
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage msg = new LocationMessage();
        msg.lat = lat;
        msg.lng = lng;
        msg.poi = poi;
        msg.imgUri = imgUri;
        return msg;
    }

    public LocationMessage(byte[] data) {
        JSONObject obj = Codec.parse(data);
        lat = obj.optDouble("latitude");
        lng = obj.optDouble("longitude");
        poi = Codec.str(obj, "poi");
        base64 = Codec.str(obj, "content");
        imgUri = Codec.base64File(base64, ".png");
        if (imgUri == null) {
            imgUri = Codec.uri(obj, "imgUri");
        }
        extra = Codec.str(obj, "extra");
        Codec.readUser(obj, this);
    }

    public LocationMessage(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        poi = ParcelUtils.readFromParcel(in);
        imgUri = Codec.readUri(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject obj = new JSONObject();
        Codec.put(obj, "latitude", lat);
        Codec.put(obj, "longitude", lng);
        Codec.put(obj, "poi", poi);
        Codec.put(obj, "imgUri", imgUri == null ? null : imgUri.toString());
        Codec.put(obj, "content", getBase64());
        Codec.put(obj, "extra", extra);
        return Codec.bytes(obj, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        ParcelUtils.writeToParcel(dest, poi);
        Codec.writeUri(dest, imgUri);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    /**
     * The library's LocationMessage also has setters such as setImgUri; in this stub the image Uri
     * is set only by obtain or when decoding.
     */
    public Uri getImgUri() {
        return imgUri;
    }

    /**
     * The map image as Base64: as received, or read from the local image file; null if neither.
     */
    public String getBase64() {
        if (base64 == null) {
            base64 = Codec.fileBase64(imgUri);
        }
        return base64;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
