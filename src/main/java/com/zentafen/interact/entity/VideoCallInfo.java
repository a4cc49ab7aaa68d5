/*
 * Bundles the caller's profile, the call's ChannelInfo and the caller's locale into one
 * Parcelable, so a video call can be handed between components. After BaseInfo's data, the fields
 * are written in the order locale, channel, user, and the Parcel constructor reads them back in
 * that same order. The channel is parceled as a nested ChannelInfo, which brings its own field
 * layout along with it.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BaseUserInfo;

/**
 * 视频通话信息封装
 */
public class VideoCallInfo extends BaseInfo {

    private BaseUserInfo user;

    /**
     * 频道信息
     */
    private ChannelInfo item;

    private String callerLocale;

    /**
     * Stores the given references as they are, so later changes to the passed ChannelInfo or
     * profile show through this object.
     */
    public VideoCallInfo(BaseUserInfo userInfo, ChannelInfo item, String locale) {
        this.user = userInfo;
        this.item = item;
        this.callerLocale = locale;
    }

    /**
     * Read order must mirror writeToParcel exactly. The nested ChannelInfo and BaseUserInfo are
     * rebuilt through their own class loaders and CREATORs.
     */
    public VideoCallInfo(Parcel in) {
        super(in);
        callerLocale = in.readString();
        item = in.readParcelable(ChannelInfo.class.getClassLoader());
        user = in.readParcelable(BaseUserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(callerLocale);
        dest.writeParcelable(item, flags);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoCallInfo> CREATOR = new Parcelable.Creator<VideoCallInfo>() {
        @Override
        public VideoCallInfo createFromParcel(Parcel in) {
            return new VideoCallInfo(in);
        }

        @Override
        public VideoCallInfo[] newArray(int size) {
            return new VideoCallInfo[size];
        }
    };

    public BaseUserInfo getUser() {
        return user;
    }

    public void setUser(BaseUserInfo user) {
        this.user = user;
    }

    public ChannelInfo getItem() {
        return item;
    }

    public void setItem(ChannelInfo item) {
        this.item = item;
    }

    public String getCallerLocale() {
        return callerLocale;
    }

    public void setCallerLocale(String callerLocale) {
        this.callerLocale = callerLocale;
    }
}
