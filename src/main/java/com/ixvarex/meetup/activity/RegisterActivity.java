/*
 * Sets up the shared registration flow for this app: it picks the ordered step fragments and names
 * both the splash screen and the route to open after signing up. Email and password steps are
 * added in front only when the "basicInfo" extra reports identity type 1.
 */
package com.ixvarex.meetup.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.zentafen.sign.fragment.RegisterBirthDayFragment;
import com.zentafen.sign.fragment.RegisterEmailFragment;
import com.zentafen.sign.fragment.RegisterLocationFragment;
import com.zentafen.sign.fragment.RegisterNickFragment;
import com.zentafen.sign.fragment.RegisterPassFragment;
import com.ixvarex.meetup.entity.DistBasicInfo;
import com.ixvarex.meetup.fragment.RegisterAvatarFragment;
import com.ixvarex.meetup.fragment.RegisterGenderFragment;
import com.ixvarex.meetup.fragment.RegisterLiveWithFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册流程
 */
@Route(path = "/app/RegisterActivity")
public class RegisterActivity extends com.zentafen.sign.activity.RegisterActivity {

    private int identityType;

    @Override
    public List<BaseRegisterFragment> getRegisterFragment() {
        List<BaseRegisterFragment> fragments = new ArrayList<>();
        // Any other identity type, including the default 0 when no basicInfo arrived, starts at
        // the nickname step.
        if (identityType == 1) {
            //邮箱注册
            fragments.add(new RegisterEmailFragment());
            fragments.add(new RegisterPassFragment());
        }
        fragments.add(new RegisterNickFragment());
        fragments.add(new RegisterLiveWithFragment());
        fragments.add(new RegisterBirthDayFragment());
        fragments.add(new RegisterGenderFragment());
        fragments.add(new RegisterLocationFragment());
        fragments.add(new RegisterAvatarFragment());
        return fragments;
    }

    protected String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }

    @Override
    protected void initViews() {
        // identityType and basicInfo are set before super.initViews() so they are in place for the
        // base initialization; without the extra, the base initViews is not called at all.
        DistBasicInfo basicInfo = super.getIntent().getParcelableExtra("basicInfo");
        if (basicInfo != null) {
            //1.子类传递参数
            identityType = basicInfo.getIdentityType();
            this.basicInfo = basicInfo;
            //2.调用基类初始化View
            super.initViews();
        }
    }

    //获取注册成功页面的路由Path
    public String getRoutePath() {
        return "/app/MainActivity";
    }

}
