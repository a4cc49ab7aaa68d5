/*
 * Plain container, not parcelable, for the full data of one user's profile view. It holds contact
 * entries, albums, the base AppUserInfo, the extra detail and introduction blocks, and like,
 * say-hi, recently-active and online-status values. It has no logic beyond getters and setters.
 * Lists and objects are stored and returned by reference, so changes made through a returned list
 * show up in this holder.
 */
package com.ixvarex.meetup.entity;

import com.zentafen.library.entity.AlbumInfo;
import com.zentafen.library.entity.ProfileContactInfo;

import java.util.ArrayList;

public class UserDetailInfo {
    /**
     * Null until set, like every other reference field here. Check it before iterating.
     */
    private ArrayList<ProfileContactInfo> contactDetailList;
    private ArrayList<AlbumInfo> albumInfos;
    /**
     * Reuses the parcelable AppUserInfo type for the profile's base data.
     */
    private AppUserInfo baseInfo;
    private ExtraDetailInfo extraDetailInfo;
    private ExtraIntroduceInfo extraIntroduceInfo;
    /**
     * Defaults to false until set.
     */
    private boolean likeFlag;//是否点过心

    private boolean sayHi;//是否say hi
    private boolean recentlyActiveFlag;
    /**
     * An int code, as in SearchInfo. It is 0 until set.
     */
    private int onlineStatus;

    public ArrayList<ProfileContactInfo> getContactDetailList() {
        return contactDetailList;
    }

    public void setContactDetailList(ArrayList<ProfileContactInfo> contactDetailList) {
        this.contactDetailList = contactDetailList;
    }

    public boolean isSayHi() {
        return sayHi;
    }

    public void setSayHi(boolean sayHi) {
        this.sayHi = sayHi;
    }

    public ArrayList<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setAlbumInfos(ArrayList<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public AppUserInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(AppUserInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ExtraDetailInfo getExtraDetailInfo() {
        return extraDetailInfo;
    }

    public void setExtraDetailInfo(ExtraDetailInfo extraDetailInfo) {
        this.extraDetailInfo = extraDetailInfo;
    }

    public ExtraIntroduceInfo getExtraIntroduceInfo() {
        return extraIntroduceInfo;
    }

    public void setExtraIntroduceInfo(ExtraIntroduceInfo extraIntroduceInfo) {
        this.extraIntroduceInfo = extraIntroduceInfo;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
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
}
