/*
 * Sends Firebase Analytics events and sets the analytics user id. Each event's bundle is tagged
 * with the device language, the platform "Android" and a fixed version name. FirebaseAnalytics is
 * looked up with the app context on every call; the class keeps no state apart from its lazily
 * created instance.
 */
package com.zentafen.library.manager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentafen.library.application.App;

import java.util.Locale;

/**
 * Firebase统计
 */
public class FirebaseStatisticsManager {

    /**
     * Volatile together with the second null check inside the lock ensures only one instance is
     * created and that other threads see it fully built.
     */
    private volatile static FirebaseStatisticsManager instance;

    public static FirebaseStatisticsManager Instance() {

        if (instance == null) {
            synchronized (FirebaseStatisticsManager.class) {
                if (instance == null) {
                    instance = new FirebaseStatisticsManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void statisticsEvent(String eventName, Bundle bundle) {

        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        // The caller's bundle must not be null and is changed in place: these keys are added, and
        // any caller values under the same keys are overwritten.
        bundle.putString("language", locale.getLanguage());
        bundle.putString("deviceType", "Android");
        bundle.putString("versionName", "2.8.7");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.mContext);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @SuppressLint("MissingPermission")
    public void setUserId(String userId) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.mContext);
        mFirebaseAnalytics.setUserId(userId);
    }
}
