/*
 * Records a like or a pass on another user, along with that user's name, avatar, VIP flag and
 * gender. The constructor sets only userId and likeFlag; the other fields come through setters.
 * The class is Parcelable, so the parcel constructor and writeToParcel must keep the same order of
 * six fields.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A like (likeFlag true) or pass on a user, sent by MatchService as JSON. The name, avatar,
 * VIP flag and gender go along so a match can be shown at once.
 */
public class LikeChooseInfo implements Parcelable {
    private String userId;
    private boolean likeFlag;
    private String nickName;
    private String avatarUrl;
    private boolean vipFlag;
    private int gender;

    public LikeChooseInfo(String userId, boolean likeFlag) {
        this.userId = userId;
        this.likeFlag = likeFlag;
    }

    public LikeChooseInfo(Parcel in) {
        userId = in.readString();
        // A boolean travels as a byte: any nonzero byte reads as true, and writeToParcel writes 1
        // or 0.
        likeFlag = in.readByte() != 0;
        nickName = in.readString();
        avatarUrl = in.readString();
        vipFlag = in.readByte() != 0;
        gender = in.readInt();
    }

    /**
     * Android rebuilds LikeChooseInfo objects from a parcel through this public static CREATOR.
     */
    public static final Parcelable.Creator<LikeChooseInfo> CREATOR = new Parcelable.Creator<LikeChooseInfo>() {
        @Override
        public LikeChooseInfo createFromParcel(Parcel in) {
            return new LikeChooseInfo(in);
        }

        @Override
        public LikeChooseInfo[] newArray(int size) {
            return new LikeChooseInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        // The write order is userId, likeFlag, nickName, avatarUrl, vipFlag, gender. Changing it
        // without changing the parcel constructor would make every later field read wrongly.
        dest.writeByte((byte) (likeFlag ? 1 : 0));
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeByte((byte) (vipFlag ? 1 : 0));
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        // Only the id and the choice appear, for example "LikeChooseInfo{userId=42,
        // likeFlag=true}"; the name, avatar, VIP flag and gender are left out.
        return "LikeChooseInfo{userId=" + userId + ", likeFlag=" + likeFlag + "}";
    }
}
