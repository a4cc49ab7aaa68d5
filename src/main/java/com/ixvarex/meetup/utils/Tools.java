/*
 * Adds an accessor for the current user's living-with value on top of the shared library Tools.
 */
package com.ixvarex.meetup.utils;

import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.ixvarex.meetup.entity.AppUserInfo;

public class Tools extends com.zentafen.library.utils.Tools {

    //获取当前用户的同居状态
    public static String getVestLivingWith() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getBaseUserInfo();
        if (baseUserInfo != null) {
            // Assumes the stored user is an AppUserInfo; any other subclass throws
            // ClassCastException here.
            AppUserInfo userInfo = (AppUserInfo) baseUserInfo;
            return userInfo.getLivingWith();
        }
        return "1";
    }

}
