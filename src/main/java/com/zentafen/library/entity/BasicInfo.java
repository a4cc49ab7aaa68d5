package com.zentafen.library.entity;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * The signed-in user's basic record: how they sign in, the password (credential) sent on
 * register and login, and the match preferences. Subclasses parcel preference themselves, with
 * its own class loader.
 */
public class BasicInfo<P extends BasePreferenceInfo> extends BaseUserInfo {

    /**
     * 1 email, 2 Facebook, 3 Apple, 4 phone, 5 Google.
     */
    protected int identityType;
    /**
     * The email of an email sign-up, sent on register as login sends it.
     */
    private String identity;
    private String credential;
    protected P preference;
    /**
     * Users recommended at registration.
     */
    private ArrayList<BaseUserInfo> followUserList;

    public BasicInfo() {
    }

    /**
     * Reads identityType, identity, credential, then followUserList, after the BaseUserInfo fields.
     */
    public BasicInfo(Parcel in) {
        super(in);
        identityType = in.readInt();
        identity = in.readString();
        credential = in.readString();
        followUserList = in.createTypedArrayList(BaseUserInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(identityType);
        dest.writeString(identity);
        dest.writeString(credential);
        dest.writeTypedList(followUserList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public P getPreference() {
        return preference;
    }

    public void setPreference(P preference) {
        this.preference = preference;
    }

    public ArrayList<BaseUserInfo> getFollowUserList() {
        return followUserList;
    }

    public void setFollowUserList(ArrayList<BaseUserInfo> followUserList) {
        this.followUserList = followUserList;
    }
}
