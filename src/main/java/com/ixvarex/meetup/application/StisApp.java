/*
 * Application subclass that fills in the shared App base with this app's parts. On startup it runs
 * the base setup and then builds a StisUserManager. It hands the base the app's own chat message
 * item provider and its receive-message listener. On exit-to-splash it opens the splash route,
 * then signs out of the RongIM, Facebook and Firebase sessions, clears stored user info and
 * deletes the messaging token. Last, it posts an ActivityFinish event that names SplashActivity.
 */
package com.ixvarex.meetup.application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.rong.CustomizeMessageItemProvider;
import com.ixvarex.meetup.activity.SplashActivity;
import com.ixvarex.meetup.listener.OnReceiveMessageWrapperListener;
import com.ixvarex.meetup.manager.StisUserManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class StisApp extends App {
    @Override
    public void onCreate() {
        // Base initialization must finish before the user manager is built. The manager instance
        // is not kept, so any effect comes from its constructor alone.
        super.onCreate();
        // 初始化用户，就是初始化自己
        new StisUserManager();
    }

    /**
     * 退出应用开启闪屏时 - 额外操作
     */
    @Override
    public void exitAppStartSplash() {
        super.exitAppStartSplash();
        // 1.打开闪屏
        startSplashActivity();
        // 2.额外的操作都放这里
        RongIM.getInstance().logout();
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        AppUserManager.Instance().clearUserInfo();
        FirebaseMessaging.getInstance().deleteToken();
        // 3.关闭当前Activity
        String mActivity = SplashActivity.class.getSimpleName();
        // The event carries true plus SplashActivity's simple name. Event bus subscribers decide
        // from these two values which screens to close.
        ActivityFinish activityFinish = new ActivityFinish(true, mActivity);
        EventBusManager.Instance().post(activityFinish);
    }

    @Override
    public CustomizeMessageItemProvider getCustomizeMessageItemProvider() {
        // Fully qualified because this app class has the same simple name as the imported library
        // type it is returned as.
        return new com.ixvarex.meetup.rong.CustomizeMessageItemProvider();
    }

    @Override
    public RongIMClient.OnReceiveMessageWrapperListener getOnReceiveMessageWrapperListener() {
        return new OnReceiveMessageWrapperListener();
    }

    /**
     * 打开闪屏
     */
    private void startSplashActivity() {
        // The route string must match the path registered for the splash activity, or navigation
        // finds no target.
        ARouter.getInstance().build("/app/SplashActivity1").navigation();
    }

}
