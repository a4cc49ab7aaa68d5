/*
 * Abstract holder for the current user. Each concrete subclass makes itself the static instance in
 * its constructor, so Instance() returns null until one is built and afterwards the last one
 * built. The base class loads user info lazily from the stored "userInfo" JSON, decodes it with
 * Gson into the class given by getAppClass, and caches it in baseInfo. clearUserInfo wipes both
 * the stored copy and the cache. Other user state is left to subclasses.
 */
package com.zentafen.library.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.utils.Tools;

/**
 * 用户管理
 */
public abstract class AppUserManager {

    private static AppUserManager ourInstance;

    public static AppUserManager Instance() {

        return ourInstance;
    }

    protected AppUserManager() {

        // Registration happens as a side effect of construction, which is the only way Instance()
        // gets a value.
        ourInstance = this;
    }

    /**
     * Null means not loaded yet, so while nothing is stored every getUserInfo call reads storage
     * again.
     */
    protected BaseInfo baseInfo;

    /**
     * 获取用户信息
     */
    public BaseInfo getUserInfo() {

        if (baseInfo == null) {
            baseInfo = getCacheUserInfo();
        }
        return baseInfo;
    }

    /**
     * 获取本地用户数据
     */
    private BaseInfo getCacheUserInfo() {

        String userJson = Tools.getDataParam("userInfo");
        if (!TextUtils.isEmpty(userJson)) {
            return getBaseInfo(userJson);
        }
        return null;
    }

    public BaseInfo getBaseInfo(String userJson) {

        try {
            // Any parse error is swallowed and returns null, so malformed JSON looks the same as
            // no user.
            return new Gson().fromJson(userJson, getAppClass());
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 清空用户
     */
    public void clearUserInfo() {

        // Clears storage and cache together, so the next getUserInfo finds nothing instead of the
        // old user.
        Tools.updateDataSp("userInfo", null);
        baseInfo = null;
    }

    /**
     * 设置基本信息
     */
    public abstract void setUserInfo(BaseInfo baseInfo);

    /**
     * 设置基本信息
     */
    public abstract void setUserPreferenceInfo(BaseInfo baseInfo);

    /**
     * 设置基本信息
     */
    public abstract void setUserInfo(BaseInfo baseInfo, String state);

    /**
     * 获取基本信息
     */
    public abstract String getToken();

    public abstract String getPushToken();

    public abstract String getRyToken();

    public abstract void refreshLocationInfo(LocationInfo locationInfo);

    public abstract UserCoinsMinutes getMyCoinsMinutes();

    public abstract void refreshMyCoinsMinutes(UserCoinsMinutes userCoinsMinutes);

    public abstract void refreshUserVipState(boolean stateFlag);

    public abstract boolean isVipFlag();

    public abstract int getFaceFlag();

    public abstract BaseInfo getConfigurationInfo();

    public abstract void refreshGender(int gender);

    public abstract void refreshFcmToken(String token);

    /**
     * The Gson target for stored user JSON, so decoding yields the subclass's own type.
     */
    public abstract Class<BaseInfo> getAppClass();

    public abstract BaseUserInfo getBaseUserInfo();

}
