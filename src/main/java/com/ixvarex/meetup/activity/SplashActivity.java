/*
 * Splash screen that extends SplashActivity4 so new users go to this app's registration route. It
 * packs the identity type, open id and nickname into a DistBasicInfo and passes it to
 * "/app/RegisterActivity" under the "basicInfo" key.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.sign.activity.splash.SplashActivity4;
import com.ixvarex.meetup.entity.DistBasicInfo;

@Route(path = "/app/SplashActivity1")
public class SplashActivity extends SplashActivity4 {

    @Override
    protected void startRegisterActivity(int identityType, String openId, String nickName) {
        DistBasicInfo basicInfo = new DistBasicInfo(identityType, openId, nickName);
        Bundle b = new Bundle();
        b.putParcelable("basicInfo", basicInfo);
        ARouter.getInstance().build("/app/RegisterActivity").with(b).navigation();
    }

}
