/*
 * Handles the quick-login result. On success it stores the user, connects chat with the token,
 * sets the analytics user id, starts location, closes the splash screen through an event and opens
 * the main screen. Code 5003 with a message shows a message dialog. Every other outcome, including
 * success with empty data or an empty 5003 message, ends in a failure toast.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.ixvarex.meetup.R;

@Route(path = "/app/FastLoginActivity")
public class FastLoginActivity extends com.zentafen.sign.activity.FastLoginActivity {
    @Override
    public void findDataCallBack(Result r, Object object) {
        if (r.isSuccess() && r.getCode() == 200) {
            if (!StringUtils.isEmpty(r.getData())) {
                BasicInfo userInfo = (BasicInfo) AppUserManager.Instance().
                        getBaseInfo(r.getData());

                // A parsed user without an id ends the handler silently, with no toast.
                if (userInfo == null || StringUtils.isEmpty(userInfo.getUserId())) {
                    return;
                }

                userInfo.setIdentityType(1);
                AppUserManager.Instance().setUserInfo(userInfo);
                String simpleName = getSplashSimpleName();
                ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());
                FirebaseStatisticsManager.Instance().setUserId(userInfo.getUserId());
                // Posts ActivityFinish carrying the splash class's simple name, the same name
                // LoginActivity supplies.
                EventBusManager.Instance().post(new ActivityFinish(simpleName));
                ARouter.getInstance().build("/app/MainActivity").navigation();
                AppLocationManager.Instance().startLocation();
                super.finish();
                return;
            }
        } else if (r.getCode() == 5003) {
            String message = r.getMessage();
            if (!StringUtils.isEmpty(message)) {
                showGeneralMsgDialog(message);
                return;
            }
        }
        UIHelper.showToast(r, R.string.network_request_failed);
    }

    /**
     * Added with commitAllowingStateLoss, so the dialog can still be added after the activity's
     * state is saved.
     */
    protected void showGeneralMsgDialog(String msg) {
        GeneralMsgDialog dialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg", msg);
        dialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "generalMsgDialog");
        ft.commitAllowingStateLoss();
    }


    private String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }
}
