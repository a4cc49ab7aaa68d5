// Stand-in for the Facebook SDK login (needs the SDK set up with an app id): no account unless a test supplies one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * Login opens the login screen for a result under LOGIN_REQUEST_CODE; the activity hands the
 * result to its CallbackManager, which ends the login with the supplied token, or cancels it.
 */
public class LoginManager {
    /** Request code of the login screen, as the app checks it. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Action of the login screen; no activity answers it here. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager instance = new LoginManager();
    private static AccessToken supplied;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * For tests: the token the next logins end with; null for none.
     */
    public static void supplyAccessToken(AccessToken token) {
        supplied = token;
    }

    /**
     * An OK result with a supplied token logs in with it; anything else is a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && supplied != null) {
                AccessToken.setCurrentAccessToken(supplied);
                callback.onSuccess(new LoginResult(supplied));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
