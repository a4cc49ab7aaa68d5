/*
 * Launch screen that decides where the app goes first. onMyCreate records the start time and may
 * finish at once. initViews either asks SignPresenter for the user's basic info or routes straight
 * to the splash path. findDataCallBack then stores the user and routes to the main screen, or
 * falls back to splash. Every route goes through startAimsActivity, which may delay navigation
 * with a Handler that onDestroy clears.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * With a stored token it loads the user's basic info and routes to the main screen; without one it
 * routes to the subclass's splash path. Either way the launch screen stays up for at least
 * minimumShowTime.
 */
public abstract class LauncherActivity extends BasePermissionMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private long startDateTime;
    /**
     * In milliseconds; the minimum time between onMyCreate and navigation.
     */
    private long minimumShowTime = 3000;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping pending callbacks keeps a delayed navigation from running after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        startDateTime = System.currentTimeMillis();
        // This branch runs when other activities are already in the task, the intent is a launcher
        // MAIN intent, and a token exists. In that case the intent goes to UIHelper.notifyClick
        // and the activity finishes, returning false instead of setting the layout.
        if (!super.isTaskRoot()) {
            Intent intent = super.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action) && !StringUtils.isEmpty(AppUserManager.Instance().getToken())) {
                    UIHelper.notifyClick(intent);
                    super.finish();
                    return false;
                }
            }
        }
        super.setContentView(R.layout.activity_launcher);
        return true;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initViews() {
        Tools.clearDeclineNumber();
        String token = AppUserManager.Instance().getToken();
        if (!StringUtils.isEmpty(token)) {
            mPresenter.findUserBasicInfo(token);
        } else {
            startAimsActivity(getSplashActivity());
        }
    }

    @Override
    protected void onDelayClick(View v) {
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object extraData) {
        // Any failure along the way ends at the splash route below: no success, a code other than
        // 200, empty data, no parsed info, or an empty user ID.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            BaseInfo parsedInfo = AppUserManager.Instance().getBaseInfo(result.getData());
            BasicInfo baseInfo = parsedInfo != null ? (BasicInfo) parsedInfo : null;
            if (baseInfo != null && !StringUtils.isEmpty(baseInfo.getUserId())) {
                // The callback's extra object is stored alongside the user info.
                AppUserManager.Instance().setUserInfo(baseInfo, extraData.toString());
                FirebaseStatisticsManager.Instance().setUserId(baseInfo.getUserId());
                ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());
                // Location starts after navigation is requested. This activity finishes inside
                // startAimsActivity, possibly only after the delay.
                startAimsActivity("/app/MainActivity");
                AppLocationManager.Instance().startLocation();
                return;
            }
        }
        startAimsActivity(getSplashActivity());
    }

    protected abstract String getSplashActivity();

    // Keeps the launch screen visible for at least minimumShowTime before navigating
    protected void startAimsActivity(String routePath) {
        // Example: if the result arrives 1200 ms after onMyCreate, elapsedTime is 1200 and
        // navigation is posted with a delay of 3000 - 1200 = 1800 ms. At 3500 ms it would run at
        // once.
        long elapsedTime = System.currentTimeMillis() - startDateTime;
        if (elapsedTime >= minimumShowTime) {
            getStartNewIntent(routePath);
        } else {
            if (handler == null) {
                // Created lazily and reused, so onDestroy only has something to clear once a delay
                // has been needed.
                handler = new Handler();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getStartNewIntent(routePath);
                }
            };
            handler.postDelayed(runnable, minimumShowTime - elapsedTime);
        }
    }

    private void getStartNewIntent(String routePath) {
        Postcard postcard = ARouter.getInstance().build(routePath);
        // Extras from the launch intent are forwarded to the target route before this activity
        // finishes.
        Intent intent = super.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                postcard.with(extras);
            }
        }
        postcard.navigation();
        super.finish();
    }
}
