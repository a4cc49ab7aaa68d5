/*
 * Custom chat message carrying a content string, an optional extra string and the sender's user
 * info. encode and the byte-array constructor convert it to and from UTF-8 JSON, while
 * writeToParcel and the Parcel constructor convert it to and from a Parcel.
 * CallRecordMessageItemProvider reads the call details as JSON from content.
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

@MessageTag(value = "odatings:callRecord", flag = 3)
@SuppressLint("ParcelCreator")
public class CallRecordMessage extends MessageContent {
    private String content;
    protected String extra;

    public CallRecordMessage(String text) {
        this.content = text;
    }

    public CallRecordMessage(String text, String extra) {
        this.content = text;
        this.extra = extra;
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
     * Keys missing from the JSON leave their fields null. If the JSON cannot be parsed, the error
     * is only logged and the object stays empty.
     */
    public CallRecordMessage(byte[] data) {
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
            if (jsonObj.has("extra")) {
                extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("user")) {
                // The base class parser turns the nested user object into the message's UserInfo.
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
            jsonObj.put("extra", extra);
            // User info is written only when present, so decoding leaves it unset otherwise.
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
        // The write order of content, extra and user info must match the reads in the Parcel
        // constructor; swapping two writes would put values into the wrong fields.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallRecordMessage> CREATOR = new Creator<CallRecordMessage>() {

        @Override
        public CallRecordMessage createFromParcel(Parcel source) {
            return new CallRecordMessage(source);
        }

        @Override
        public CallRecordMessage[] newArray(int size) {
            return new CallRecordMessage[size];
        }
    };

    /**
     * 读取实例
     */
    public CallRecordMessage(Parcel in) {
        // Reads in the same order writeToParcel wrote.
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

}
