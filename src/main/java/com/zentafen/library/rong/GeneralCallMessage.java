/*
 * A custom RongCloud message content that carries an integer command type, a text body and an
 * optional extra string, plus the sender's user info inherited from MessageContent. It moves in
 * two forms: encode() writes it as UTF-8 JSON bytes and the byte[] constructor parses them back,
 * while writeToParcel and the Parcel constructor (reached through CREATOR) pass it between Android
 * components. The parcel writer and reader must keep the same field order: content, cmdType,
 * extra, user info. Encoding and decoding errors are logged through UIHelper instead of thrown.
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
 * 自定义消息模版
 */
@MessageTag(value = "odatings:call", flag = 16)
@SuppressLint("ParcelCreator")
public class GeneralCallMessage extends MessageContent {

    //客户端约定的cmdType
    private int cmdType;
    //消息
    private String content;
    /**
     * May stay null; it is only filled by the three-argument constructor, the setter or a decoded
     * "extra" key.
     */
    protected String extra;

    public GeneralCallMessage(int cmdType, String content) {
        this.cmdType = cmdType;
        this.content = content;
    }

    public GeneralCallMessage(int cmdType, String content,String extra) {
        this.cmdType = cmdType;
        this.content = content;
        this.extra = extra;
    }

    /**
     * 给消息赋值的构造方法。
     */
    public GeneralCallMessage(byte[] data) {
        String jsonStr = null;
        try {
            // UTF-8 is always available on Java, so this catch is not expected to run.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息读取错误："+e.getMessage());
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // Keys missing from the JSON leave the field at its default, e.g.
            // {"cmdType":3,"content":"hi"} gives cmdType 3, content "hi", extra null and no user
            // info.
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("cmdType")) {
                cmdType = jsonObject.optInt("cmdType");
            }
            if (jsonObject.has("extra")){
                extra = jsonObject.optString("extra");
            }
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (JSONException e) {
            UIHelper.log("融云自定义消息读取错误："+e.getMessage());
        }
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    /**
     * 序列化此消息
     *
     * @return 消息数据
     */
    @Override
    public byte[] encode() {
        byte[] data = null;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("cmdType", cmdType);
            // With org.json, putting a null value removes the key, so a null extra is left out of
            // the JSON and decodes back to null.
            jsonObj.put("extra",extra);

            // The user key is written only when user info exists, matching the has("user") check
            // on decoding.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            UIHelper.log("融云自定义消息写入错误："+e.getMessage());
        }

        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UIHelper.log("融云自定义消息写入错误："+e.getMessage());
        }

        // Null only if the UTF-8 conversion fails.
        return data;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor, or fields would be read
        // into the wrong members.
        ParcelUtils.writeToParcel(dest, content);//该类为工具类，消息属性
        ParcelUtils.writeToParcel(dest, cmdType);
        ParcelUtils.writeToParcel(dest,extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());//该类为工具类，消息发送者、接收者信息，
    }

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     *
     * @return 一个新的实例。
     */
    public static final Parcelable.Creator<GeneralCallMessage> CREATOR = new Parcelable.Creator<GeneralCallMessage>() {

        /**
         * 从序列化后的对象中创建原始对象
         */
        @Override
        public GeneralCallMessage createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new GeneralCallMessage(source);
        }

        /**
         * 创建指定长度的原始对象数组
         */
        @Override
        public GeneralCallMessage[] newArray(int size) {
            return new GeneralCallMessage[size];
        }
    };

    /**
     * 构造函数。
     *
     * @param in 初始化传入的 Parcel。
     */
    public GeneralCallMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        cmdType = ParcelUtils.readIntFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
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
}
