/*
 * Parcelable record of the signed-in style user data, extending DistBasicInfo with a chat
 * permission flag, a face flag, push, session and RongIM tokens, coin details and config info. The
 * parcel constructor reads these after the superclass data in exactly the order writeToParcel
 * writes them. CREATOR rebuilds instances through that constructor.
 */
package com.ixvarex.meetup.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.AppConfigInfo;
import com.zentafen.library.event.UserCoinsMinutes;

public class AppUserInfo extends DistBasicInfo {

    private boolean chatFlag;//是否可以聊天标识
    private String pushToken;
    private int faceFlag;//认证标志
    private String token;
    private String ryToken;//融云返回的token
    private UserCoinsMinutes coinsMinutes;//提供和Coin相关的信息
    private AppConfigInfo configInfo;//初始化信息

    public AppUserInfo() {
        super();
    }

    /**
     * Read order must match writeToParcel: base fields, then faceFlag, pushToken, token, ryToken,
     * the chatFlag byte, configInfo and coinsMinutes. A new field has to go in at the same
     * position in both methods, or every later field is read from the wrong bytes.
     */
    public AppUserInfo(Parcel in) {
        super(in);
        faceFlag = in.readInt();
        pushToken = in.readString();
        token = in.readString();
        ryToken = in.readString();
        // The boolean travels as one byte. Writing gives 1 for true and 0 for false, and any
        // non-zero byte reads back as true.
        chatFlag = in.readByte() != 0;
        // Each nested parcelable is read with its own class's loader. A null written by
        // writeParcelable reads back as null.
        configInfo = in.readParcelable(AppConfigInfo.class.getClassLoader());
        coinsMinutes = in.readParcelable(UserCoinsMinutes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(faceFlag);
        dest.writeString(pushToken);
        dest.writeString(token);
        dest.writeString(ryToken);
        dest.writeByte((byte) (chatFlag ? 1 : 0));
        dest.writeParcelable(configInfo, flags);
        dest.writeParcelable(coinsMinutes, flags);
    }

    /**
     * Parcel reads this static field to rebuild AppUserInfo objects, and each one is built by the
     * parcel constructor.
     */
    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel in) {
            return new AppUserInfo(in);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };

    public boolean isChatFlag() {
        return chatFlag;
    }

    public void setChatFlag(boolean chatFlag) {
        this.chatFlag = chatFlag;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getFaceFlag() {
        return faceFlag;
    }

    public void setFaceFlag(int faceFlag) {
        this.faceFlag = faceFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public UserCoinsMinutes getCoinsMinutes() {
        return coinsMinutes;
    }

    public void setCoinsMinutes(UserCoinsMinutes coinsMinutes) {
        this.coinsMinutes = coinsMinutes;
    }

    public AppConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(AppConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
