package com.zentafen.library.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The match preferences every app shares: the gender shown, the age range and who may see the
 * contacts. Values are dictionary ids as strings. Subclasses parcel their fields after these.
 */
public class BasePreferenceInfo implements Parcelable {

    private String gender;
    private String ageRange;
    private String contactsGender;

    public BasePreferenceInfo() {
    }

    public BasePreferenceInfo(Parcel in) {
        gender = in.readString();
        ageRange = in.readString();
        contactsGender = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gender);
        dest.writeString(ageRange);
        dest.writeString(contactsGender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getContactsGender() {
        return contactsGender;
    }

    public void setContactsGender(String contactsGender) {
        this.contactsGender = contactsGender;
    }
}
