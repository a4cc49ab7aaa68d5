/*
 * Holds one contact entry, a type code and its account text, and carries it across a Parcel.
 * writeToParcel writes the int and then the string, and the Parcel constructor reads them back in
 * that same order.
 */
package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One contact account of a user: type is a ContactDataID id, value the account.
 */
public class ProfileContactInfo implements Parcelable {
    private int type;
    private String value;

    public ProfileContactInfo() {
    }

    /**
     * Must read in the order writeToParcel writes, int then string. A mismatch reads the wrong
     * data instead of failing.
     */
    public ProfileContactInfo(Parcel in) {
        type = in.readInt();
        value = in.readString();
    }

    public static final Parcelable.Creator<ProfileContactInfo> CREATOR = new Parcelable.Creator<ProfileContactInfo>() {
        @Override
        public ProfileContactInfo createFromParcel(Parcel in) {
            return new ProfileContactInfo(in);
        }

        @Override
        public ProfileContactInfo[] newArray(int size) {
            return new ProfileContactInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
