/*
 * Stand-in for the RongCloud IM client library (not served): JSON, Parcel and file helpers shared by
 * the message types of this package (not part of the library's API).
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

final class Codec {

    private Codec() {
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            RLog.e("MessageContent", "JSONException " + e.getMessage());
            return new JSONObject();
        }
    }

    /** Adds the sender's UserInfo under "user" and returns the UTF-8 bytes. */
    static byte[] bytes(JSONObject obj, MessageContent content) {
        put(obj, "user", content.getJSONUserInfo());
        return obj.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void readUser(JSONObject obj, MessageContent content) {
        JSONObject user = obj.optJSONObject("user");
        if (user != null) {
            content.setUserInfo(content.parseJsonToUserInfo(user));
        }
    }

    /** A null value leaves the key out. */
    static void put(JSONObject obj, String key, Object value) {
        try {
            obj.putOpt(key, value);
        } catch (JSONException e) {
            RLog.e("MessageContent", "JSONException " + e.getMessage());
        }
    }

    static String str(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }

    static Uri uri(JSONObject obj, String key) {
        String s = str(obj, key);
        return s == null ? null : Uri.parse(s);
    }

    static void writeUri(Parcel out, Uri uri) {
        out.writeString(uri == null ? null : uri.toString());
    }

    static Uri readUri(Parcel in) {
        String s = in.readString();
        return s == null ? null : Uri.parse(s);
    }

    /** The file behind a file:// Uri or a plain path, as Base64; null when it cannot be read. */
    static String fileBase64(Uri uri) {
        if (uri == null || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) {
            return null;
        }
        String path = uri.getScheme() == null ? uri.toString() : uri.getPath();
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Writes Base64 data to a new temporary file and returns its file:// Uri; null on failure. */
    static Uri base64File(String base64, String suffix) {
        if (base64 == null) {
            return null;
        }
        try {
            File file = File.createTempFile("rong_", suffix);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(base64, Base64.NO_WRAP));
            }
            return Uri.fromFile(file);
        } catch (IOException | IllegalArgumentException e) {
            RLog.e("MessageContent", "media " + e.getMessage());
            return null;
        }
    }
}
