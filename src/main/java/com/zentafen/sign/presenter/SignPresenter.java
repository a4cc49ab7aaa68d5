package com.zentafen.sign.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.sign.entity.FireBaseInfo;
import com.zentafen.sign.model.SignModel;

/**
 * login and register module
 */
public class SignPresenter extends BasePresenter<IBaseView> {

    private SignModel model = new SignModel();

    /**
     * 填充用户信息
     *
     * @param token
     */
    public void findUserBasicInfo(String token) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findUserBasicInfo("findUserBasicInfo", token, activity, this);
        }
    }

    /**
     * user login
     *
     * @param account      login account
     * @param password     login password
     * @param identityType identify user third-party login type mode
     * @param cancelable   whether to show the loading dialog
     */
    public void login(String account, String password, String identityType, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.login("login", account, password, identityType, activity, cancelable, this);
        }
    }

    /**
     * check email is already to use
     *
     * @param email
     * @param cancelable
     */
    public void checkEmail(String email, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.checkEmail("checkEmail", email, activity, cancelable, this);
        }
    }

    /**
     * check name is already to use
     *
     * @param name
     * @param cancelable
     */
    public void checkName(String name, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.checkName("checkName", name, activity, cancelable, this);
        }
    }

    /**
     * user register
     *
     * @param basicInfo
     * @param cancelable
     */
    public void register(BasicInfo basicInfo, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.register("register", basicInfo, activity, cancelable, this);
        }
    }

    /**
     * send verification code to email
     *
     * @param email
     * @param cancelable
     */
    public void sendVerificationCode(String email, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.sendVerificationCode("sendVerificationCode", email, cancelable, activity, this);
        }
    }

    /**
     * get user new password
     *
     * @param jsonStr
     * @param cancelable
     */
    public void forgetPassChange(String jsonStr, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.forgetPassChange("forgetPassChange", jsonStr, cancelable, activity, this);
        }
    }

    /**
     * firebase authentication login url
     *
     * @param fireBaseInfo   thirdParty identityInfo
     * @param cancelable     whether to show the loading dialog
     */
    public void frLogin(FireBaseInfo fireBaseInfo, boolean cancelable) {
        frLogin(fireBaseInfo, true, cancelable);
    }
    /**
     * firebase authentication login url
     *
     * @param fireBaseInfo thirdParty identityInfo
     * @param flag         sent as fireBaseEnable
     * @param cancelable   whether to show the loading dialog
     */
    public void frLogin(FireBaseInfo fireBaseInfo, boolean flag, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.frLogin("frLogin", fireBaseInfo, flag, cancelable, activity, this);
        }
    }


    /**
     * random user login url
     */
    public void randomUserLogin() {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.randomUserLogin("frLogin", true, activity, this);
        }
    }


    /**
     * fast login
     *
     * @param param
     * @param cancelable
     */
    public void fastLogin(String param, boolean cancelable) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.fastLogin("fastLogin", param, cancelable, activity, this);
        }
    }
}
