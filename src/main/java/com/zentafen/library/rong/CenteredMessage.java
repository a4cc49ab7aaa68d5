/*
 * Custom chat message shown centered, holding an integer custom type, a content string, an
 * optional extra string and the sender's user info. encode and the byte-array constructor convert
 * these to and from UTF-8 JSON. writeToParcel and the Parcel constructor convert them to and from
 * a Parcel in a fixed order. CenteredMessageItemProvider draws it as a centered row.
 */
package com.zentafen.library.rong;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.zentafen.library.utils.UIHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "odatings:centered", flag = 3)
@SuppressLint("ParcelCreator")
public class CenteredMessage extends MessageContent {
    /**
     * Stays 0 when the decoded JSON has no customType key.
     */
    private int customType;
    private String content;
    protected String extra;

    public CenteredMessage(int customType,String content) {
        this.customType = customType;
        this.content = content;
    }

    public CenteredMessage(int customType,String content,String extra) {
        this.customType = customType;
        this.content = content;
        this.extra = extra;
    }

    public int getCustomType() {
        return customType;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String text) {
        this.content = text;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Missing keys leave their fields at null or 0. Unparseable JSON is only logged, leaving the
     * object empty.
     */
    public CenteredMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
           UIHelper.log("融云自定义消息读取错误：" + e1.getMessage());
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                content = jsonObj.optString("content");
            }
            if (jsonObj.has("customType")) {
                // optInt also yields 0 when the value is present but cannot be read as a number.
                customType = jsonObj.optInt("customType");
            }
            if (jsonObj.has("extra")) {
                extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
           UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            // customType is always written, so a decoded message gets back the same number,
            // including 0.
            jsonObj.put("customType", customType);
            jsonObj.put("extra",extra);
            // User info is added only when present.
            if (getJSONUserInfo() != null)
            jsonObj.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
           UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
           UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        // Reached only if UTF-8 encoding fails, so callers can receive null.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        // Boxed here and read back with readIntFromParcel. The order of content, customType, extra
        // and user info must match the Parcel constructor exactly.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(customType));
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Creator<CenteredMessage> CREATOR = new Creator<CenteredMessage>() {

        @Override
        public CenteredMessage createFromParcel(Parcel source) {
            return new CenteredMessage(source);
        }

        @Override
        public CenteredMessage[] newArray(int size) {
            return new CenteredMessage[size];
        }
    };

    /**
     * 读取实例
     */
    public CenteredMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        // This second read matches the boxed integer written second in writeToParcel.
        customType = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
