/*
 * Parcelable basic user info that fixes the base class's preference type to PreferenceInfo and
 * adds openId and livingWith. The constructors set identityType, and optionally openId and the
 * nick name. Parceling writes openId, livingWith and the preference after the base data and reads
 * them back in the same order.
 */
package com.ixvarex.meetup.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BasicInfo;

public class DistBasicInfo extends BasicInfo<PreferenceInfo> {
    private String openId;
    private String livingWith;

    public DistBasicInfo() {
        super();
    }

    public DistBasicInfo(int identityType) {
        super();
        // identityType is inherited from BasicInfo and is assigned directly after the no-argument
        // super constructor runs.
        this.identityType = identityType;
    }

    public DistBasicInfo(int identityType, String openId, String nickName) {
        // Chains to the identityType constructor first, so all three values are set on one object.
        this(identityType);
        this.openId = openId;
        super.setNickName(nickName);
    }

    public DistBasicInfo(Parcel in) {
        super(in);
        openId = in.readString();
        livingWith = in.readString();
        // preference is an inherited field, read last to match writeToParcel. A null preference
        // reads back as null.
        preference = in.readParcelable(PreferenceInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(openId);
        dest.writeString(livingWith);
        dest.writeParcelable(preference, 1);
    }

    public static final Parcelable.Creator<DistBasicInfo> CREATOR = new Parcelable.Creator<DistBasicInfo>() {
        @Override
        public DistBasicInfo createFromParcel(Parcel in) {
            return new DistBasicInfo(in);
        }

        @Override
        public DistBasicInfo[] newArray(int size) {
            return new DistBasicInfo[size];
        }
    };

    public String getLivingWith() {
        return livingWith;
    }

    public void setLivingWith(String livingWith) {
        this.livingWith = livingWith;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
