/*
 * Listens for Android location updates and uploads the device position at most once every five
 * hours, and only for users whose state passes Tools.filterLocationUser. startLocation picks the
 * best enabled provider for coarse accuracy, confirms it exists, and registers this instance for
 * updates. onLocationChanged throttles uploads with firstUploadTime and hands the fix to
 * AsyncUploadLocation. getLastKnownLocation also calls startLocation, then returns the most
 * accurate cached fix. Location permission is assumed to be granted; without it, Android's
 * location calls throw SecurityException.
 */
package com.zentafen.library.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.utils.AsyncUploadLocation;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import java.util.Iterator;
import java.util.List;

/**
 * 定位服务
 */
public class AppLocationManager implements LocationListener {

    private volatile static AppLocationManager instance;

    public static AppLocationManager Instance() {

        if (instance == null) {
            synchronized (AppLocationManager.class) {
                instance = new AppLocationManager();
            }
        }
        return instance;
    }

    private LocationManager locationManager;
    /**
     * Zero means nothing has been uploaded since the last startLocation, so the next fix passes
     * the interval check at once.
     */
    private volatile long firstUploadTime;

    public AppLocationManager() {

        // Uses the application context, so the singleton does not hold on to an Activity.
        locationManager = (LocationManager) App.mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 开始定位
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {

        // Resetting here means every startLocation, including the one inside getLastKnownLocation,
        // lets the next fix upload immediately. getBestProvider(criteria, true) only considers
        // enabled providers, and updates are then requested at a minimum of 10000 ms and 10 m
        // apart.
        firstUploadTime = 0;
        Criteria criteria = new Criteria();
        // 粗略精度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 高功耗
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        // 不要求海拔
        criteria.setAltitudeRequired(false);
        // 不要求方位
        criteria.setBearingRequired(false);
        // 允许有花费
        criteria.setCostAllowed(true);
        // 速度
        criteria.setSpeedRequired(false);
        // 根据设置的Criteria对象，获得最符合此标准的provider对象
        String provider = locationManager.getBestProvider(criteria, true);
        // 如果得到了location provider对象
        if (!StringUtils.isEmpty(provider) && checkLocation(provider)) {
            // 请求周期/设定米数
            locationManager.requestLocationUpdates(provider, 10000L, 10.0F, this);
        }
    }

    /**
     * 获得精度最高的最后已知位置
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {

        // Registers for updates as a side effect each time it is called.
        startLocation();
        Location bestLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            if (lastLocation == null) continue;
            // getAccuracy is a radius in metres, so smaller is better: a 20 m fix replaces a 50 m
            // one. Providers with no cached fix are skipped, and the result is null if none has
            // one.
            if (bestLocation == null || lastLocation.getAccuracy() < bestLocation.getAccuracy())
                bestLocation = lastLocation;
        }
        return bestLocation;
    }

    /**
     * 检查有没有这个provider
     */
    private boolean checkLocation(String provider) {

        boolean isOk = false;
        // Checks against all providers, enabled or not, and returns true on an exact name match.
        List<String> providerList = locationManager.getAllProviders();
        Iterator<String> iterator = providerList.iterator();
        while (iterator.hasNext()) {
            String itemProvider = iterator.next();
            if (itemProvider.equals(provider)) {
                isOk = true;
                break;
            }
        }
        return isOk;
    }

    @Override
    public void onLocationChanged(Location location) {

        // The class monitor makes the throttle check and the firstUploadTime update one step
        // across overlapping callbacks.
        synchronized (AppLocationManager.class) {
            if (location != null) {
                BaseUserInfo myUser = AppUserManager.Instance().getBaseUserInfo();
                // Nothing is uploaded when no user is loaded or the user's state is filtered out.
                if (myUser != null && Tools.filterLocationUser(myUser.getState())) {//是否开放定位用户
                    long curMillis = System.currentTimeMillis();
                    // 18000000 ms is 5 hours. After an upload at T, a fix at T+4h is dropped and
                    // the first fix at or after T+5h is uploaded.
                    if ((curMillis - firstUploadTime) >= 18000000L) {
                        firstUploadTime = curMillis;
                        new AsyncUploadLocation().execute(location);
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        // The provider status callbacks only log and do not change what startLocation registered.
        UIHelper.log("定位服务:onStatusChanged-->" + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {

        UIHelper.log("定位服务:onProviderEnabled-->" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {

        UIHelper.log("定位服务:onProviderDisabled-->" + provider);
    }
}
