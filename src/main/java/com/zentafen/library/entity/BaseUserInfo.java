/*
 * Describes a user by extending LocationInfo with identity, profile, VIP and media fields, and
 * passes it between components as a Parcelable. The parcel constructor and writeToParcel share one
 * field order after the LocationInfo part, starting with cardId and state. Several getters shape
 * their value instead of returning the raw field. getState reports 4 for ids starting with
 * "workbench", getNickName trims, and getBlurCropUrl appends an image-processing query to the
 * avatar.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.utils.StringUtils;

public class BaseUserInfo extends LocationInfo {
    private String userId;
    private String nickName;
    private String avatar;
    private String birthday;
    private int gender;
    private int state;
    private boolean vipFlag;//会员标记
    private String coverVideoUri;//封面视频地址
    private int cardId;//视频通话
    private String avatarFrameUrl;

    public BaseUserInfo() {

    }

    /**
     * Passes only the location values to LocationInfo; every user field stays at its default until
     * a setter runs.
     */
    public BaseUserInfo(String longitude, String latitude, String city, double longitudeValue, double latitudeValue) {
        super(longitude, latitude, city, longitudeValue, latitudeValue);
    }

    /**
     * Reads in the writeToParcel order, cardId, state, userId, avatar, nickName, gender, birthday,
     * vipFlag, coverVideoUri, avatarFrameUrl; a change to one side must be matched on the other.
     */
    public BaseUserInfo(Parcel in) {
        super(in);
        cardId = in.readInt();
        state = in.readInt();
        userId = in.readString();
        avatar = in.readString();
        nickName = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        vipFlag = in.readByte() != 0;
        coverVideoUri = in.readString();
        avatarFrameUrl = in.readString();
    }

    public static final Parcelable.Creator<BaseUserInfo> CREATOR = new Parcelable.Creator<BaseUserInfo>() {
        @Override
        public BaseUserInfo createFromParcel(Parcel in) {
            return new BaseUserInfo(in);
        }

        @Override
        public BaseUserInfo[] newArray(int size) {
            return new BaseUserInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(cardId);
        dest.writeInt(state);
        dest.writeString(userId);
        dest.writeString(avatar);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeString(birthday);
        dest.writeByte((byte) (vipFlag ? 1 : 0));
        dest.writeString(coverVideoUri);
        dest.writeString(avatarFrameUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCoverVideoUri() {
        return coverVideoUri;
    }

    public void setCoverVideoUri(String coverVideoUri) {
        this.coverVideoUri = coverVideoUri;
    }

    /**
     * A non-empty userId that begins with "workbench" reports state 4 whatever is stored; for
     * example, userId "workbench01" with state 1 gives 4. The stored state is left unchanged.
     */
    public int getState() {
        if (!StringUtils.isEmpty(userId) && userId.startsWith("workbench"))
            return 4;
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * An empty value is returned as it is; otherwise surrounding whitespace is trimmed, so "  abc
     * " becomes "abc", while the field keeps the untrimmed text.
     */
    public String getNickName() {
        if (StringUtils.isEmpty(nickName))
            return nickName;
        return nickName.trim();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    /**
     * The type argument is not used; the avatar URL is returned as stored.
     */
    public String getCropUrl(int type) {
        return avatar;
    }

    /**
     * A non-empty avatar "a.jpg" becomes "a.jpg?x-oss-process=image/blur,r_50,s_25", and an empty
     * one is returned unchanged; type is not used.
     */
    public String getBlurCropUrl(int type) {
        if (!StringUtils.isEmpty(avatar)) {
            return avatar + "?x-oss-process=image/blur,r_50,s_25";
        }
        return avatar;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getAvatarFrameUrl() {
        return avatarFrameUrl;
    }

    public void setAvatarFrameUrl(String avatarFrameUrl) {
        this.avatarFrameUrl = avatarFrameUrl;
    }
}
