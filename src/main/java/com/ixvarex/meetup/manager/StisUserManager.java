/*
 * Keeps the signed-in user as an AppUserInfo in the inherited baseInfo field and saves it as JSON
 * under the "userInfo" key. Getters cast getUserInfo() to AppUserInfo and return false, 0 or null
 * when no user is loaded. Each refresh method reads the current user, changes one field and passes
 * the object back through setUserInfo. setUserInfo refreshes RongIM's user cache, copies the
 * user's preference into the saved search filter and sets the App's current user. It then stores
 * the object in memory and on disk, so any change made through a refresh method goes through all
 * of these steps.
 */
package com.ixvarex.meetup.manager;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.search.entity.SearchParamInfo;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.entity.PreferenceInfo;
import com.ixvarex.meetup.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;

/**
 * 用户个人信息
 * */
public class StisUserManager extends AppUserManager {
    @Override
    public Class getAppClass() {
        return AppUserInfo.class;
    }

    @Override
    public boolean isVipFlag() {
        // Like the getters below, a missing user gives a neutral value instead of an exception.
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        return appUserInfo==null?false:appUserInfo.isVipFlag();
    }

    @Override
    public int getFaceFlag() {
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        return appUserInfo==null?0:appUserInfo.getFaceFlag();
    }

    @Override
    public String getRyToken() {
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        return appUserInfo==null?null:appUserInfo.getRyToken();
    }

    @Override
    public String getToken() {
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        return appUserInfo==null?null:appUserInfo.getToken();
    }

    @Override
    public String getPushToken() {
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        return appUserInfo==null?null:appUserInfo.getPushToken();
    }

    /**
     * 存放全局人员信息
     * app启动初始用户信息、登录信息
     * */
    @Override
    public void setUserInfo(BaseInfo baseInfo){
        // The three guarded steps run only for a non-null user with a non-empty userId. The field
        // assignment and the save below run for any input, including null, which Gson writes as
        // the string "null".
        BasicInfo basicUserInfo=(BasicInfo)baseInfo;
        //刷新融云用户信息缓存
        if (basicUserInfo != null && !StringUtils.isEmpty(basicUserInfo.getUserId())) {
            Uri imageUri = null;
            // The avatar URL is requested at crop size 80. An empty URL leaves imageUri null, so
            // RongIM gets the user without a portrait.
            String headImg = basicUserInfo.getCropUrl(80);
            if (!StringUtils.isEmpty(headImg)) {
                imageUri = Uri.parse(headImg);
            }
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(basicUserInfo.getUserId(), basicUserInfo.getNickName(), imageUri));
        }
        //将搜索选项设置为与用户一致
        if (basicUserInfo != null && !StringUtils.isEmpty(basicUserInfo.getUserId())) {
            // setUserPreferenceInfo casts to AppUserInfo, so the object passed in here must really
            // be an AppUserInfo and not only a BasicInfo.
            setUserPreferenceInfo(basicUserInfo);
        }
        //设置当前用户信息
        if (basicUserInfo != null && !StringUtils.isEmpty(basicUserInfo.getUserId())) {
            ((App) App.mContext).setCurrentUserInfo(basicUserInfo);
        }

        Gson gson=new Gson();
        this.baseInfo=baseInfo;
        //存储数据字符串
        Tools.updateDataSp("userInfo",gson.toJson(baseInfo));
    }


    @Override
    public BaseUserInfo getBaseUserInfo() {
        return (BasicInfo)getUserInfo();
    }

    @Override
    public BaseInfo getConfigurationInfo() {
        AppUserInfo appUserInfo=(AppUserInfo)getUserInfo();
        return appUserInfo==null?null:appUserInfo.getConfigInfo();
    }

    /**
     * 将搜索选项设置为与用户一致
     * */
    @Override
    public void setUserPreferenceInfo(BaseInfo baseInfo) {
        AppUserInfo appUserInfo=(AppUserInfo)baseInfo;
        // The default "{}" makes a missing filter parse into an empty SearchParamInfo rather than
        // null.
        String searchFilterJson=Tools.getDataParam("searchFilterKey","{}");
        //使用Gson将其转换成指定类型
        Type searchParamType=new TypeToken<SearchParamInfo<PreferenceInfo>>(){}.getType();
        //生成SearchParamInfo数据
        SearchParamInfo searchParamInfo=new Gson().fromJson(searchFilterJson,searchParamType);
        // With no user the filter is read but never written back, so the saved filter stays
        // unchanged.
        if(appUserInfo!=null){
            searchParamInfo.setCondition(appUserInfo.getPreference());
            Tools.updateDataSp("searchFilterKey",new Gson().toJson(searchParamInfo));
        }
    }


    /**
     * 用户信息设置并包括了token
     * */
    @Override
    public void setUserInfo(BaseInfo info,String token){
        AppUserInfo userInfo=(AppUserInfo)info;
        // The token is written onto the passed object itself before it is stored, so info must be
        // a non-null AppUserInfo.
        userInfo.setToken(token);
        setUserInfo(userInfo);
    }

    /**
     *刷新vip状态
     * */
    @Override
    public void refreshUserVipState(boolean vipFlag){
        //获取用户信息
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        // The refresh methods change the stored object in place and then save it again. If no user
        // is loaded, the update is skipped without notice.
        if(appUserInfo!=null){
            appUserInfo.setVipFlag(vipFlag);
            //设置用户信息
            setUserInfo(appUserInfo);
        }
    }
    /**
     * 刷新fcmToken
     * */
    @Override
    public void refreshFcmToken(String fcmToken){
        //获取用户信息
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        if(appUserInfo!=null){
            appUserInfo.setPushToken(fcmToken);
            //设置用户信息
            setUserInfo(appUserInfo);
        }
    }

    /**
     * 刷新个人金币分钟
     * */
    @Override
    public void refreshMyCoinsMinutes(UserCoinsMinutes userCoinsMinutes){
        //获取用户信息
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        if(appUserInfo!=null){
            appUserInfo.setCoinsMinutes(userCoinsMinutes);
            //设置用户信息
            setUserInfo(appUserInfo);
        }
    }


    /**
     * 刷新用户性别
     * gender
     * */
    @Override
    public void refreshGender(int gender){
        //获取用户信息
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        if(appUserInfo!=null){
            appUserInfo.setGender(gender);
            //设置用户信息
            setUserInfo(appUserInfo);
        }
    }

    /**
     * 获取个人金币分钟信息
     * */
    @Override
    public UserCoinsMinutes getMyCoinsMinutes() {
        // The result is null both when no user is loaded and when the user has no coin and minute
        // data.
        UserCoinsMinutes coinsMinutes=null;
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        if(appUserInfo!=null){
            coinsMinutes=appUserInfo.getCoinsMinutes();
        }
        return coinsMinutes;
    }

    /**
     * 刷新地址信息
     * */
    @Override
    public void refreshLocationInfo(LocationInfo locationInfo){
        //获取用户信息
        AppUserInfo appUserInfo=(AppUserInfo) getUserInfo();
        // locationInfo must be non-null whenever a user is loaded, because its fields are read
        // without a check.
        if(appUserInfo!=null){
            //设置经纬度
            appUserInfo.setLatitude(locationInfo.getLatitude());
            appUserInfo.setLongitude(locationInfo.getLongitude());
            //设置其他地区信息
            appUserInfo.setCityName(locationInfo.getCityName());
            appUserInfo.setStateName(locationInfo.getStateName());
            appUserInfo.setCountryName(locationInfo.getCountryName());

            //设置用户信息
            setUserInfo(appUserInfo);
        }
    }
}
