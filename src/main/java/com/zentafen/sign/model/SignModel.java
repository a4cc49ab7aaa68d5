/*
 * Wraps each sign-in related server call (basic user info, login, name and email checks,
 * registration, verification code, password reset, third-party, random and fast login) in one
 * asynchronous JSON POST. Every method builds a new RequestManager from its tag and activity and
 * adapts that manager's single-argument reply into the caller's ResultCallBack, adding a second
 * value chosen per method. Every method but findUserBasicInfo calls showDialog when cancelable is
 * true, and always before postAsync. The body is serialized with Gson and posted to a URL
 * completed by Tools.getCompleteUrl. No fields are kept, so one instance can serve any number of
 * requests.
 */
package com.zentafen.sign.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.sign.entity.FireBaseInfo;

import io.rong.imlib.MD5;

import java.util.HashMap;

/**
 * login module
 */
public class SignModel {


    /**
     * 填充用户信息
     *
     * @param tag
     * @param token
     * @param activity
     * @param resultCallBack
     */
    public void findUserBasicInfo(String tag, final String token, FragmentActivity activity, final ResultCallBack resultCallBack) {
        // The token is captured here only so the reply can be paired with it; it is not placed in
        // the request body.
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, token);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_USER_BASIC_URL);
        HashMap<String, Object> map = new HashMap<>();
        // Gson turns the empty map into the body {}, so this request carries no fields of its own.
        String jsonStr = new Gson().toJson(map);
        // No showDialog call precedes this post, unlike the other requests in this class.
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * user login
     *
     * @param tag
     * @param account
     * @param password
     * @param identityType
     * @param activity
     * @param cancelable
     * @param resultCallBack
     */
    public void login(String tag, String account, String password, String identityType, FragmentActivity activity, boolean cancelable, final ResultCallBack resultCallBack) {
        // Login replies carry null as the extra value, so the caller gets only the Result.
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("identity", account);
        map.put("identityType", identityType);
        // The password is passed through MD5.encrypt before it leaves the device, so the plain
        // password never appears in the body.
        map.put("credential", MD5.encrypt(password));
        String jsonStr = new Gson().toJson(map);
        // The body is built before the dialog is requested; the order does not change what is
        // sent.
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.USER_LOGIN_URL);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * check email is already to use
     *
     * @param tag
     * @param email
     * @param activity
     * @param cancelable
     * @param resultCallBack
     */
    public void checkEmail(String tag, String email, FragmentActivity activity, boolean cancelable, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Requesting the dialog before postAsync means it is requested before the request is sent.
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.CHECK_EMAIL_URL);
        // The email travels under the generic key param, the same key checkName,
        // sendVerificationCode and fastLogin use.
        HashMap<String, Object> map = new HashMap<>();
        map.put("param", email);
        String json = new Gson().toJson(map);
        requestManager.postAsync(url, json);
    }

    /**
     * check name is already to use
     *
     * @param tag
     * @param name
     * @param activity
     * @param cancelable
     * @param resultCallBack
     */
    public void checkName(String tag, String name, FragmentActivity activity, boolean cancelable, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (cancelable) {
            requestManager.showDialog();
        }
        // Differs from checkEmail only in the endpoint constant and in sending the name as param.
        String url = Tools.getCompleteUrl(Constants.CHECK_NAME_URL);
        HashMap<String, Object> map = new HashMap<>();
        map.put("param", name);
        String json = new Gson().toJson(map);
        requestManager.postAsync(url, json);
    }

    /**
     * user register
     *
     * @param tag
     * @param basicInfo
     * @param activity
     * @param cancelable
     * @param resultCallBack
     */
    public void register(String tag, final BasicInfo basicInfo, FragmentActivity activity, boolean cancelable, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The identity type is read from the caller's original object when the reply
                // arrives, not from the clone.
                resultCallBack.findDataCallBack(result, basicInfo.getIdentityType());
            }
        });
        // Works on a copy so that hashing the credential below leaves the caller's BasicInfo
        // unchanged.
        BasicInfo cloneBasicInfo;
        try {
            cloneBasicInfo = (BasicInfo) basicInfo.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, the caller's own object is used and its credential is
            // overwritten with the digest.
            cloneBasicInfo = basicInfo;
        }
        // A credential that StringUtils.isEmpty treats as empty is sent unchanged instead of being
        // hashed.
        if (!StringUtils.isEmpty(cloneBasicInfo.getCredential())) {
            cloneBasicInfo.setCredential(MD5.encrypt(cloneBasicInfo.getCredential()));
        }
        // The whole BasicInfo copy, with its hashed credential, becomes the request body.
        String jsonStr = new Gson().toJson(cloneBasicInfo);
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.USER_REGISTER_URL);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * send verification code to email
     *
     * @param tag
     * @param email
     * @param cancelable
     * @param activity
     * @param resultCallBack
     */
    public void sendVerificationCode(String tag, final String email, boolean cancelable, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Echoing the email back lets the caller know which address the code was sent to.
                resultCallBack.findDataCallBack(result, email);
            }
        });
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.SEND_VERIFICATION_CODE_URL);
        HashMap<String, Object> map = new HashMap<>();
        map.put("param", email);
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * get user new password
     *
     * @param tag
     * @param jsonStr
     * @param cancelable
     * @param activity
     * @param resultCallBack
     */
    public void forgetPassChange(String tag, final String jsonStr, boolean cancelable, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The same string that is posted is handed back with the reply.
                resultCallBack.findDataCallBack(result, jsonStr);
            }
        });
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.FORGET_PASS_CHANGE_URL);
        // jsonStr is posted verbatim; the caller must supply a complete JSON body.
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * firebase authentication login url
     *
     * @param tag
     * @param fireBaseInfo
     * @param cancelable
     * @param activity
     * @param fireBaseSaveFlag sent as fireBaseEnable
     * @param resultCallBack
     */
    public void frLogin(String tag, final FireBaseInfo fireBaseInfo, boolean fireBaseSaveFlag, boolean cancelable
            , FragmentActivity activity, ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The caller gets back the same FireBaseInfo it passed in, so it can continue with
                // that identity after the reply.
                resultCallBack.findDataCallBack(result, fireBaseInfo);
            }
        });
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.FIRE_BASE_LOGIN_URL);
        HashMap<String, String> map = new HashMap<>();
        map.put("identity", fireBaseInfo.getIdToken());
        // The flag is sent as text, for example true becomes "true".
        map.put("fireBaseEnable", String.valueOf(fireBaseSaveFlag));
        // String.valueOf also turns a null identity type into the text "null" instead of failing.
        map.put("identityType", String.valueOf(fireBaseInfo.getIdentityType()));
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * random user login url
     *
     * @param tag
     * @param cancelable
     * @param activity
     * @param resultCallBack
     */
    public void randomUserLogin(String tag, boolean cancelable, FragmentActivity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The extra value is a FireBaseInfo built with 2, made fresh on each reply rather
                // than taken from any input.
                resultCallBack.findDataCallBack(result, new FireBaseInfo(2));
            }
        });

        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.RANDOM_USER_LOGIN_URL);
        // As in findUserBasicInfo, the body is the empty object {}.
        HashMap<String, Object> map = new HashMap<>();
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

    /**
     * fast login
     *
     * @param tag
     * @param param
     * @param cancelable
     * @param activity
     * @param resultCallBack
     */
    public void fastLogin(String tag, String param, boolean cancelable, FragmentActivity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Like login, the reply carries null as its extra value.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (cancelable) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.FAST_LOGIN_URL);
        HashMap<String, Object> map = new HashMap<>();
        // Builds {"param": param}; a null param is omitted, since Gson drops null map values by
        // default.
        map.put("param", param);
        String jsonStr = new Gson().toJson(map);
        requestManager.postAsync(url, jsonStr);
    }

}
