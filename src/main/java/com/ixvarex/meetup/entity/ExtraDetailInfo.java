/*
 * Holds a user's extended profile attributes as strings and carries them between Android
 * components through a Parcel. After BaseInfo's own data, the 21 fields travel as 21 strings. The
 * Parcel constructor reads them and writeToParcel writes them in the same fixed order, and CREATOR
 * rebuilds an instance from that stream. The remaining methods are plain getters and setters
 * without checks, so any field may be null.
 */
package com.ixvarex.meetup.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.library.entity.BaseInfo;

/**
 * The profile details. Each value is a comma-separated list of dictionary ids (PMDataID types),
 * e.g. "3,7"; the field names are the JSON keys of UPDATE_EXTRA_URL and of the user detail.
 */
public class ExtraDetailInfo extends BaseInfo {
    /**
     * These values are kept as raw strings. Nothing in this class splits or checks them, so a
     * reader must split on commas and parse each id itself.
     */
    private String livingWith;
    private String positiveFor;
    private String height;
    private String bodyType;
    private String eyeColor;
    private String hairColor;
    private String personality;
    private String languages;
    private String ethnicity;
    private String religion;
    private String education;
    private String politicalBeliefs;
    private String occupation;
    private String annualIncome;
    private String drinking;
    private String smoking;
    private String music;
    private String haveChildren;
    private String wantChildren;
    private String havePets;
    private String interest;

    /**
     * Every field starts as null. Gson can use this constructor to make an empty instance before
     * filling it from JSON.
     */
    public ExtraDetailInfo() {
    }

    /**
     * Field order must match writeToParcel.
     */
    public ExtraDetailInfo(Parcel in) {
        // BaseInfo's data comes first in the stream, so it must be read before the 21 strings.
        super(in);
        // A null written with writeString comes back as null from readString, so fields that were
        // unset stay unset after the round trip.
        livingWith = in.readString();
        positiveFor = in.readString();
        height = in.readString();
        bodyType = in.readString();
        eyeColor = in.readString();
        hairColor = in.readString();
        personality = in.readString();
        languages = in.readString();
        ethnicity = in.readString();
        religion = in.readString();
        education = in.readString();
        politicalBeliefs = in.readString();
        occupation = in.readString();
        annualIncome = in.readString();
        drinking = in.readString();
        smoking = in.readString();
        music = in.readString();
        haveChildren = in.readString();
        wantChildren = in.readString();
        havePets = in.readString();
        interest = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseInfo's data is written first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        // A new field needs a write here and a read at the same position in the constructor. For
        // example, a write added after height without a matching read would put its value into
        // bodyType and shift each later field by one.
        dest.writeString(livingWith);
        dest.writeString(positiveFor);
        dest.writeString(height);
        dest.writeString(bodyType);
        dest.writeString(eyeColor);
        dest.writeString(hairColor);
        dest.writeString(personality);
        dest.writeString(languages);
        dest.writeString(ethnicity);
        dest.writeString(religion);
        dest.writeString(education);
        dest.writeString(politicalBeliefs);
        dest.writeString(occupation);
        dest.writeString(annualIncome);
        dest.writeString(drinking);
        dest.writeString(smoking);
        dest.writeString(music);
        dest.writeString(haveChildren);
        dest.writeString(wantChildren);
        dest.writeString(havePets);
        dest.writeString(interest);
    }

    /**
     * Android looks for a public static field named CREATOR to rebuild a Parcelable, so this name
     * cannot change.
     */
    public static final Parcelable.Creator<ExtraDetailInfo> CREATOR = new Parcelable.Creator<ExtraDetailInfo>() {
        @Override
        public ExtraDetailInfo createFromParcel(Parcel in) {
            return new ExtraDetailInfo(in);
        }

        @Override
        public ExtraDetailInfo[] newArray(int size) {
            // The array has the requested size, and every slot is null.
            return new ExtraDetailInfo[size];
        }
    };

    /**
     * The accessors below store and return values as they are, without copying or checking them.
     */
    public String getLivingWith() {
        return livingWith;
    }

    public void setLivingWith(String livingWith) {
        this.livingWith = livingWith;
    }

    public String getPositiveFor() {
        return positiveFor;
    }

    public void setPositiveFor(String positiveFor) {
        this.positiveFor = positiveFor;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public String getHairColor() {
        return hairColor;
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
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

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getPoliticalBeliefs() {
        return politicalBeliefs;
    }

    public void setPoliticalBeliefs(String politicalBeliefs) {
        this.politicalBeliefs = politicalBeliefs;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getAnnualIncome() {
        return annualIncome;
    }

    public void setAnnualIncome(String annualIncome) {
        this.annualIncome = annualIncome;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getHaveChildren() {
        return haveChildren;
    }

    public void setHaveChildren(String haveChildren) {
        this.haveChildren = haveChildren;
    }

    public String getWantChildren() {
        return wantChildren;
    }

    public void setWantChildren(String wantChildren) {
        this.wantChildren = wantChildren;
    }

    public String getHavePets() {
        return havePets;
    }

    public void setHavePets(String havePets) {
        this.havePets = havePets;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }
}
