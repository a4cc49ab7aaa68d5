/*
 * Parcelable preference settings that extend BasePreferenceInfo with eight string fields, from
 * smoking through longitude, and a boxed vipFlag. writeToParcel appends the eight strings after
 * the base data, and the parcel constructor reads them back in the same order. vipFlag is held
 * only in memory and is not part of the parcel, so an unparceled copy starts with vipFlag null.
 */
package com.ixvarex.meetup.entity;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BasePreferenceInfo;

//偏好
@SuppressLint("NewApi")
public class PreferenceInfo extends BasePreferenceInfo {
    /**
     * Parcel uses this to rebuild PreferenceInfo through the parcel constructor. DistBasicInfo
     * depends on it when it reads its preference with this class's loader.
     */
    public static final Parcelable.Creator<PreferenceInfo> CREATOR = new Parcelable.Creator<PreferenceInfo>() {
        @Override
        public PreferenceInfo createFromParcel(Parcel in) {
            return new PreferenceInfo(in);
        }

        @Override
        public PreferenceInfo[] newArray(int size) {
            return new PreferenceInfo[size];
        }
    };
    private String smoking;
    private String ethnicity;
    private String religion;
    /**
     * Height is kept as a string, like every other field in this class.
     */
    private String height;
    private String livingWith;
    private String distanceType;
    /**
     * Coordinates are strings, so any numeric use must parse them and deal with null or
     * non-numeric text.
     */
    private String latitude;
    private String longitude;

    /**
     * Boxed Boolean with three states: true, false and null for unset. Unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean vipFlag;

    public PreferenceInfo() {
        super();
    }

    /**
     * Order after the base data: smoking, ethnicity, religion, height, livingWith, distanceType,
     * latitude, longitude. It must stay in step with writeToParcel.
     */
    public PreferenceInfo(Parcel in) {
        super(in);
        smoking = in.readString();
        ethnicity = in.readString();
        religion = in.readString();
        height = in.readString();
        livingWith = in.readString();
        distanceType = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(smoking);
        dest.writeString(ethnicity);
        dest.writeString(religion);
        dest.writeString(height);
        dest.writeString(livingWith);
        dest.writeString(distanceType);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLivingWith() {
        return livingWith;
    }

    public void setLivingWith(String livingWith) {
        this.livingWith = livingWith;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Boolean getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(Boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
