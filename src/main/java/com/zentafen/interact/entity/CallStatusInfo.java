/*
 * A mutable holder of a channel id, an app code and an event code, filled through the setters and
 * passed around as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order: channelId, appCode, event.
 */
package com.zentafen.interact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call status report (invite, connected, hung up, foreground...) for a channel; the body of
 * the call status request.
 */
public class CallStatusInfo implements Parcelable {

    private String channelId;
    private int appCode;
    private int event;

    public CallStatusInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; reordering either side would swap
     * the two ints.
     */
    protected CallStatusInfo(Parcel in) {
        channelId = in.readString();
        appCode = in.readInt();
        event = in.readInt();
    }

    /**
     * Required by Parcelable; rebuilds each object through the protected Parcel constructor.
     */
    public static final Creator<CallStatusInfo> CREATOR = new Creator<CallStatusInfo>() {
        @Override
        public CallStatusInfo createFromParcel(Parcel in) {
            return new CallStatusInfo(in);
        }

        @Override
        public CallStatusInfo[] newArray(int size) {
            return new CallStatusInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // channelId may be null, because writeString and readString carry null across.
        dest.writeString(channelId);
        dest.writeInt(appCode);
        dest.writeInt(event);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
