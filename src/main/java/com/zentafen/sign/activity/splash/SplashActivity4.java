/*
 * Shows a sign-in screen with Google, Facebook, email sign-up and email login buttons, plus a
 * terms and privacy line whose labels open web pages. The Google and Facebook flows each get a
 * provider token and turn it into a Firebase credential. They then pass the Firebase user's ID
 * token, uid and display name to the presenter's frLogin. The presenter answers through
 * findDataCallBack, which sends the user to registration through the abstract
 * startRegisterActivity, shows a server message, or stores the user and opens the main screen.
 * initListener depends on initViews having filled the view fields first.
 */
package com.zentafen.sign.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.UpdateLinkActivity;
import com.zentafen.sign.entity.FireBaseInfo;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Subclasses supply startRegisterActivity. It is called with the identity type, uid and display
 * name from findDataCallBack, or with (1, null, null) from the email sign-up button.
 */
public abstract class SplashActivity4 extends BaseMvpActivity<IBaseView, SignPresenter>
        implements IBaseView, View.OnLongClickListener, FacebookCallback<LoginResult> {

    private TextView userAgreementTv;
    private View googleLoginView, fbLoginView, emailSignUpView, emailLoginView;
    /**
     * Created in initViews and registered with LoginManager; onActivityResult hands it results
     * with request code 64206 so that onSuccess, onCancel or onError on this class fire.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash4);
        return true;
    }

    @Override
    protected void initViews() {
        // Must exist before registerCallback below, which binds this activity as the Facebook
        // login callback through it.
        callbackManager = CallbackManager.Factory.create();

        userAgreementTv = findViewById(R.id.activity_splash_user_agreement_tv);
        emailSignUpView = findViewById(R.id.activity_splash_email_sign_up_bt);

        LoginManager.getInstance().registerCallback(callbackManager, this);

        googleLoginView = findViewById(R.id.activity_splash_google_login_bt);
        emailLoginView = findViewById(R.id.activity_splash_sign_in_bt);
        fbLoginView = findViewById(R.id.activity_splash_fb_login_bt);
        // A color of -1 as an ARGB int is opaque white, so both link spans draw white and
        // underlined.
        initAgreement(userAgreementTv, -1);

        // Clears any stored user when this screen is set up, so no earlier session's user remains
        // while signing in.
        AppUserManager.Instance().setUserInfo(null);
    }

    @Override
    protected void initListener() {
        googleLoginView.setOnClickListener(clickListener);
        emailSignUpView.setOnClickListener(clickListener);
        emailLoginView.setOnClickListener(clickListener);
        fbLoginView.setOnClickListener(clickListener);
        // Long presses are attached only to the Google and Facebook buttons; onLongClick routes
        // them to other screens instead of starting a login.
        googleLoginView.setOnLongClickListener(this);
        fbLoginView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.activity_splash_google_login_bt) {
            ARouter.getInstance().build("/app/FastLoginActivity").navigation();
        } else if (v.getId() == R.id.activity_splash_fb_login_bt) {
            startActivity(new Intent(this, UpdateLinkActivity.class));
        }
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for the same touch.
        return true;
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_splash_fb_login_bt) {
            fbLogin();
        } else if (v.getId() == R.id.activity_splash_google_login_bt) {
            googleLogin();
        } else if (v.getId() == R.id.activity_splash_email_sign_up_bt) {
            startRegisterActivity(1, null, null);
        } else if (v.getId() == R.id.activity_splash_sign_in_bt) {
            ARouter.getInstance().build("/app/LoginActivity").navigation();
        }
    }

    private void googleLogin() {
        String client_id = UIHelper.getString(R.string.google_client_id);
        // requestIdToken with the configured client id is what makes account.getIdToken return a
        // token usable for the Firebase credential later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(client_id)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // Request code 64205 must match the branch in onActivityResult that reads the Google
        // account back out of the result intent.
        startActivityForResult(signInIntent, 64205);
    }

    private void fbLogin() {
        LoginManager.getInstance().logOut();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token, or one lacking public_profile, starts a new permission
        // request whose outcome arrives in onSuccess, onCancel or onError. Otherwise the current
        // token goes straight to Firebase.
        if (accessToken == null || accessToken.isExpired()) {
            requestFbPermission();
        } else {
            Set readPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            if (readPermissions == null || !readPermissions.contains("public_profile")) {
                requestFbPermission();
            } else {
                firebaseAuthWithFb(accessToken);
            }
        }
    }

    private void authLogin(FirebaseUser mFirebaseUser, int identityType) {
        // getIdToken(false) does not force a token refresh, and its task result is read
        // synchronously here.
        String idToken = mFirebaseUser.getIdToken(false).getResult().getToken();
        String displayName = mFirebaseUser.getDisplayName();
        String openId = mFirebaseUser.getUid();

        // identityType is 5 on the Google path and 2 on the Facebook path. findDataCallBack reads
        // it back from this object, which the presenter returns as obj.
        FireBaseInfo fireBaseInfo = new FireBaseInfo(idToken, openId, displayName, identityType);
        mPresenter.frLogin(fireBaseInfo, true);
    }

    private void requestFbPermission() {
        List<String> permissionNeeds = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The token from a completed Facebook login goes through the same Firebase exchange as an
        // already valid token in fbLogin.
        firebaseAuthWithFb(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        UIHelper.showToast(R.string.facebook_oauth_cancel);
    }

    @Override
    public void onError(FacebookException error) {
        UIHelper.showToast(R.string.facebook_oauth_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook result arrives under 64206 and goes to callbackManager; 64205 is the code
        // googleLogin started with.
        if (requestCode == 64206) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64205) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when Google sign-in failed or was cancelled. The
                // broad catch also covers a null account, and every failure shows the same toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String idToken = account.getIdToken();
                firebaseAuthWithGoogle(idToken);
            } catch (Exception e) {
                UIHelper.showToast(R.string.google_oauth_error);
            }
        }
        // Runs after the branches for every request code, so other results still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 使用Google凭证登录Firebase
     */
    private void firebaseAuthWithGoogle(String idToken) {
        // The dialog opens before the asynchronous sign-in and is dismissed in onComplete whether
        // or not the sign-in succeeded.
        showDialog(false);
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Passing the activity scopes the listener to its lifecycle, so the Tasks API removes it
        // when the activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(SplashActivity4.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissDialog();
                if (task.isSuccessful()) {
                    // After a successful credential sign-in, getCurrentUser is the user that was
                    // just signed in.
                    authLogin(mAuth.getCurrentUser(), 5);
                } else {
                    UIHelper.showToast(R.string.google_oauth_error);
                }
            }
        });
    }

    /**
     * 使用Fb凭证登录Firebase
     */
    private void firebaseAuthWithFb(AccessToken token) {
        showDialog(false);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential).addOnCompleteListener(SplashActivity4.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissDialog();
                if (task.isSuccessful()) {
                    authLogin(mAuth.getCurrentUser(), 2);
                } else {
                    UIHelper.showToast(R.string.facebook_oauth_error);
                }
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Code 10201 opens registration with the data carried in obj. This check comes before the
        // tag test, so it applies to results from any request.
        if (result.getCode() == 10201) {
            FireBaseInfo fireBaseInfo = (FireBaseInfo) obj;
            startRegisterActivity(fireBaseInfo.getIdentityType(), fireBaseInfo.getOpenId(), fireBaseInfo.getNickName());
            return;
        }

        // Code 5003 shows the server message in a dialog when there is one; with an empty message
        // it returns without any feedback.
        if (result.getCode() == 5003) {
            if (!StringUtils.isEmpty(result.getMessage())) {
                showGeneralMsgDialog(result.getMessage());
            }
            return;
        }

        // Only results tagged frLogin go on to the login-success handling below.
        if ("frLogin".equals(result.getTag())) {
            if (result.getCode() == 10201) {
                FireBaseInfo fireBaseInfo = (FireBaseInfo) obj;
                startRegisterActivity(fireBaseInfo.getIdentityType(), fireBaseInfo.getOpenId(), fireBaseInfo.getNickName());
                return;
            }

            // A failed flag, a code other than 200 or empty data each end in a toast built from
            // result, with network_request_failed as the given string.
            if (!result.isSuccess() ||
                    result.getCode() != 200 ||
                    StringUtils.isEmpty(result.getData())) {
                UIHelper.showToast(result, R.string.network_request_failed);
                return;
            }

            // Parses the response data into user info. A missing object or an empty userId stops
            // here without any message.
            BaseInfo info = AppUserManager.Instance().getBaseInfo(result.getData());
            BasicInfo basicInfo = info != null ? (BasicInfo) info : null;
            if (basicInfo == null || StringUtils.isEmpty(basicInfo.getUserId())) {
                return;
            }

            // Copies the identity type from the request onto the stored user so later code knows
            // which provider signed in.
            basicInfo.setIdentityType(((FireBaseInfo) obj).getIdentityType());
            AppUserManager.Instance().setUserInfo(basicInfo);
            ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());

            FirebaseStatisticsManager.Instance().setUserId(basicInfo.getUserId());
            ARouter.getInstance().build("/app/MainActivity").navigation();
            AppLocationManager.Instance().startLocation();

            // Finishing this screen keeps Back on the main screen from returning to the sign-in
            // page.
            finish();
        }
    }

    /**
     * Both labels must occur in the text view's current text. Each span covers the first
     * occurrence found by indexOf; for example, "Privacy" in "Terms and Privacy" gets span 10 to
     * 17.
     */
    public void initAgreement(TextView textView, int color) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        String privacyPolicy = UIHelper.getString(R.string.privacy_policy);
        String serviceAgreement = UIHelper.getString(R.string.service_agreement);

        String url = Tools.getCompleteUrl("terms");
        TxtClickListener clickListener2 = new TxtClickListener(serviceAgreement, url);
        spannableString.setSpan(new Clickable(clickListener2, color), text.indexOf(serviceAgreement),
                text.indexOf(serviceAgreement) + serviceAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        url = Tools.getCompleteUrl("privacy");
        TxtClickListener clickListener3 = new TxtClickListener(privacyPolicy, url);
        spannableString.setSpan(new Clickable(clickListener3, color), text.indexOf(privacyPolicy),
                text.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // LinkMovementMethod is needed for ClickableSpan to receive taps, and the transparent
        // highlight hides the tap highlight on the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    protected abstract void startRegisterActivity(int loginType, String openId, String nickName);

    public class TxtClickListener extends NoDoubleClickListener {

        public String title, webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo infoObj = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("stis://" + getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(infoObj))
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Adapts a View.OnClickListener to a text span so the TxtClickListener instances can be
     * reused, and draws the span underlined in the given color.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener mListener, int color) {
            this.mListener = mListener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the default link styling first; the color set afterward
            // overrides its link color.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * 显示通用提示信息的Dialog
     */
    private void showGeneralMsgDialog(String strMsg) {
        GeneralMsgDialog infoMsgDialog = new GeneralMsgDialog();
        Bundle args = new Bundle();
        // GeneralMsgDialog reads the message from its arguments under the key "descMsg".
        args.putString("descMsg", strMsg);
        infoMsgDialog.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(infoMsgDialog, "generalMsgDialog");
        // commitAllowingStateLoss avoids an exception when the result arrives after state is
        // saved, at the cost of the dialog possibly not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
