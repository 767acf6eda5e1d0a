/*
 * Stand-in for the RongCloud IM client library (not served): the base of every message type. A type
 * names itself with @MessageTag, writes itself as UTF-8 JSON in encode() and is rebuilt from those
 * bytes by its byte[] constructor. The sender's UserInfo travels under the JSON key "user" as
 * {"id","name","portrait"}.
 */
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Null when there is no UserInfo, so callers can leave the key out.
     */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("id", userInfo.getUserId());
            obj.putOpt("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                obj.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (JSONException e) {
            RLog.e("MessageContent", "JSONException " + e.getMessage());
        }
        return obj;
    }

    public UserInfo parseJsonToUserInfo(JSONObject obj) {
        String id = obj.isNull("id") ? null : obj.optString("id");
        String name = obj.isNull("name") ? null : obj.optString("name");
        Uri portrait = obj.isNull("portrait") ? null : Uri.parse(obj.optString("portrait"));
        return new UserInfo(id, name, portrait);
    }
}
