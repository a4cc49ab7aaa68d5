/*
 * Names /app/SplashActivity1 as the route the launcher opens for splash.
 */
package com.ixvarex.meetup.activity;

public class LauncherActivity extends com.zentafen.sign.activity.LauncherActivity {
    @Override
    protected String getSplashActivity() {
        return "/app/SplashActivity1";
    }
}
