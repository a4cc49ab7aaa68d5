/*
 * Holds a custom chat message made of a content string, an integer type and an optional extra
 * string, plus the user info kept by the base class. It converts to and from two forms. The JSON
 * byte form (the byte[] constructor and encode) is what the IM library sends and receives. The
 * Parcel form (writeToParcel, CREATOR and the Parcel constructor) carries it between Android
 * components. The JSON keys must stay the same on both sides, and the Parcel fields must be
 * written and read in the same order.
 */
package com.zentafen.library.rong;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.utils.UIHelper;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：自定义的消息格式
 */
@SuppressLint("ParcelCreator")
@MessageTag(value = "odatings:custom", flag = 3)
public class CustomizeMessage extends MessageContent {

    private String content;
    private int customType;//1：名片消息  2：礼物消息  3：索要礼物
    protected String extra;

    /**
     * Leaves extra null, so encode drops the "extra" key and a decoded copy also has a null extra.
     */
    public CustomizeMessage(int customType, String content) {
        this.customType = customType;
        this.content = content;
    }

    public CustomizeMessage(int customType, String content, String extra) {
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

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 读取接收的消息，并且赋值属性和类型
     */
    public CustomizeMessage(byte[] data) {
        // Decodes as UTF-8 to match the charset encode uses.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Each key is optional. An absent key leaves its field at the Java default: null for
            // the strings and 0 for customType. Type 0 matches none of the types the item provider
            // handles, so that message shows as unknown.
            if (jsonObject.has("content")) {
                this.content = jsonObject.optString("content");
            }
            if (jsonObject.has("customType")) {
                customType = jsonObject.optInt("customType");
            }
            if (jsonObject.has("extra")) {
                this.extra = jsonObject.optString("extra");
            }
            // The nested "user" object is turned back into the base-class user info by the
            // inherited parser, mirroring getJSONUserInfo in encode.
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误：" + e.getMessage());
        }
    }

    /**
     * 消息序列化的方法，将消息内容的所有字段经过序列化成json结构后，通过UTF-8转码为byte[]数组
     *
     * @return byte[] 返回的为消息的json结构的字符串通过UTF-8转成的数组。
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With org.json, putting a null value removes the key instead of storing null. A
            // missing content or extra is therefore just left out of the JSON.
            jsonObject.put("content", content);
            jsonObject.put("customType", customType);
            jsonObject.put("extra", extra);
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        try {
            // Produces the UTF-8 bytes that the byte[] constructor reads back.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息写入错误：" + e.getMessage());
        }
        return null;
    }

    /**
     * 将消息的各字段写入Parcel
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is content, customType, extra, then user info. The Parcel constructor
        // reads in exactly this order, so both must change together.
        ParcelUtils.writeToParcel(parcel, this.content);
        ParcelUtils.writeToParcel(parcel, this.customType);
        ParcelUtils.writeToParcel(parcel, this.extra);
        ParcelUtils.writeToParcel(parcel, getUserInfo());
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * Creator的标准写法，将写入到 Parcel 的数据再次读出来，并赋值给 CustomizeMessage 实例。
     */
    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {
        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            // Rebuilds the message through the Parcel constructor below.
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };



    /**
     * 从Parcel读取消息
     *
     * @param in 写入的Parcel
     */
    public CustomizeMessage(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them; any mismatch would shift
        // every later field.
        this.content = ParcelUtils.readFromParcel(in);
        this.customType = ParcelUtils.readIntFromParcel(in);
        this.extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

}
