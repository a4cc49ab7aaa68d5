/*
 * Gives the sign-in flow the splash class's simple name, as FastLoginActivity does.
 */
package com.ixvarex.meetup.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/app/LoginActivity")
public class LoginActivity extends com.zentafen.sign.activity.LoginActivity {
    @Override
    protected String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }
}
