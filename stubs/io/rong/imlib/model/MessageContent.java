// Stand-in for the RongCloud IM SDK (not served): a small working replacement, members the app calls only.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message body. Subclasses carry a @MessageTag, encode() to bytes and a constructor that decodes
 * those bytes.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private boolean destruct;
    private long destructTime;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Burn-after-reading mark (seconds after it is read); the stand-in records it and burns nothing.
     */
    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }

    /**
     * The attached user as JSON (id, name, portrait, extra), or null when none is attached.
     */
    public JSONObject getJSONUserInfo() throws JSONException {
        if (userInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("id", userInfo.getUserId());
        json.put("name", userInfo.getName());
        json.put("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
        json.put("extra", userInfo.getExtra());
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        UserInfo info = new UserInfo(json.optString("id"), json.optString("name"),
                json.has("portrait") ? Uri.parse(json.optString("portrait")) : null);
        info.setExtra(json.has("extra") ? json.optString("extra") : null);
        return info;
    }

    /**
     * Writes the encoded bytes; the built-in types read them back through their byte[] constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
