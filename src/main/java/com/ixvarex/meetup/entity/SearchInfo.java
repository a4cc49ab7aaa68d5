/*
 * Parcelable search result entry that extends ObjectUserInfo with an album count, online status,
 * living arrangement, distance and a recently-active flag. Only a Parcel constructor is declared.
 * Its reads follow writeToParcel's write order after the base class data.
 */
package com.ixvarex.meetup.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.ObjectUserInfo;

public class SearchInfo extends ObjectUserInfo {
    private int albums;
    private int onlineStatus;
    private String livingWith;
    private double distance;
    private boolean recentlyActiveFlag;

    /**
     * Parcel layout is albums, onlineStatus, livingWith, distance, then the flag byte. This order,
     * not the order of the getters, defines the layout, and writeToParcel must match it.
     */
    public SearchInfo(Parcel in) {
        super(in);
        albums = in.readInt();
        onlineStatus = in.readInt();
        livingWith = in.readString();
        // Distance travels as a full double, so no precision is lost across the parcel.
        distance = in.readDouble();
        // Any non-zero byte means true. writeToParcel stores true as 1 and false as 0.
        recentlyActiveFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(albums);
        dest.writeInt(onlineStatus);
        dest.writeString(livingWith);
        dest.writeDouble(distance);
        dest.writeByte((byte) (recentlyActiveFlag ? 1 : 0));
    }

    public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel in) {
            return new SearchInfo(in);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };

    public int getAlbums() {
        return albums;
    }

    public void setAlbums(int albums) {
        this.albums = albums;
    }

    public String getLivingWith() {
        return livingWith;
    }

    public void setLivingWith(String livingWith) {
        this.livingWith = livingWith;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isRecentlyActiveFlag() {
        return recentlyActiveFlag;
    }

    public void setRecentlyActiveFlag(boolean recentlyActiveFlag) {
        this.recentlyActiveFlag = recentlyActiveFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
