/*
 * Shows a sign-in screen with a visitor button, Google and Facebook icons, and a terms and privacy
 * line whose labels open web pages. Google and Facebook each exchange a provider token for a
 * Firebase credential and pass the Firebase user's data to the presenter's frLogin. The visitor
 * path skips Firebase and logs in with a device identifier kept in DeviceHelper. initViews fills
 * the view fields and creates callbackManager, and initListener and onActivityResult depend on
 * both.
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
import com.zentafen.library.data.DeviceHelper;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.UpdateLinkActivity;
import com.zentafen.sign.entity.FireBaseInfo;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Concrete subclasses inherit this visitor, Google and Facebook sign-in flow.
 */
public abstract class SplashActivity5 extends BaseMvpActivity<IBaseView, SignPresenter>
        implements IBaseView, View.OnLongClickListener, FacebookCallback<LoginResult> {

    private TextView userAgreementTv;
    private View googleLoginView, fbLoginView, visitorLoginView;
    /**
     * Registered with LoginManager in initViews; onActivityResult forwards results with request
     * code 64206 to it so the Facebook callbacks here run.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash5);
        return true;
    }

    @Override
    protected void initViews() {
        callbackManager = CallbackManager.Factory.create();

        userAgreementTv = findViewById(R.id.activity_splash_user_agreement_tv);
        visitorLoginView = findViewById(R.id.activity_splash_visitor_login_bt);
        LoginManager.getInstance().registerCallback(callbackManager, this);

        googleLoginView = findViewById(R.id.activity_splash_google_login_ib);
        fbLoginView = findViewById(R.id.activity_splash_fb_login_ib);
        // -1 as an ARGB color is opaque white, applied to both link spans.
        initAgreement(userAgreementTv, -1);

        // Drops any stored user when this screen is set up, before any login starts.
        AppUserManager.Instance().setUserInfo(null);
    }

    @Override
    protected void initListener() {
        // Each of the three buttons gets the same inherited clickListener, and onDelayClick tells
        // them apart by id.
        visitorLoginView.setOnClickListener(clickListener);
        googleLoginView.setOnClickListener(clickListener);
        fbLoginView.setOnClickListener(clickListener);
    }

    /**
     * Opens UpdateLinkActivity for the visitor button and FastLoginActivity for the Google button.
     * Returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.activity_splash_visitor_login_bt) {
            startActivity(new Intent(this, UpdateLinkActivity.class));
        } else if (v.getId() == R.id.activity_splash_google_login_ib) {
            ARouter.getInstance().build("/app/FastLoginActivity").navigation();
        }
        return true;
    }

    @Override
    protected void onDelayClick(View v) {
        // Picks the visitor id in this order: the stored device id, then App.gaId, then a random
        // UUID. A newly chosen value is saved, so the next visitor tap reads the same id back
        // instead of creating another.
        if (v.getId() == R.id.activity_splash_visitor_login_bt) {
            DeviceHelper deviceHelper = new DeviceHelper();
            String identityId = deviceHelper.getUserDeviceId();
            if (StringUtils.isEmpty(identityId)) {
                if (!StringUtils.isEmpty(App.gaId)) {
                    identityId = App.gaId;
                } else {
                    identityId = UUID.randomUUID().toString();
                }
                deviceHelper.insertUserDeviceId(identityId);
            }

            // Identity type 6 marks the visitor path, next to 5 for Google and 2 for Facebook
            // below.
            authLogin(identityId, 6);
        } else if (v.getId() == R.id.activity_splash_google_login_ib) {
            googleLogin();
        } else if (v.getId() == R.id.activity_splash_fb_login_ib) {
            fbLogin();
        }
    }

    private void googleLogin() {
        String client_id = UIHelper.getString(R.string.google_client_id);
        // Asking for the ID token with the configured client id lets onActivityResult build the
        // Firebase credential from account.getIdToken.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(client_id)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // 64205 ties this launch to the Google branch of onActivityResult.
        startActivityForResult(signInIntent, 64205);
    }

    private void fbLogin() {
        LoginManager.getInstance().logOut();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a valid token that already holds public_profile, a permission request starts and
        // its result comes back through onSuccess, onCancel or onError.
        if (accessToken == null || accessToken.isExpired()) {
            requestFbPermission();
        } else {
            Set readPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            if (readPermissions != null && readPermissions.contains("public_profile")) {
                // An existing token with public_profile goes straight to Firebase, and the return
                // skips the permission request below.
                firebaseAuthWithFb(accessToken);
                return;
            }
            requestFbPermission();
        }
    }

    private void authLogin(FirebaseUser mFirebaseUser, int identityType) {
        // getIdToken(false) uses the cached token without forcing a refresh, and the task result
        // is read at once.
        String idToken = mFirebaseUser.getIdToken(false).getResult().getToken();
        String displayName = mFirebaseUser.getDisplayName();
        String openId = mFirebaseUser.getUid();

        FireBaseInfo fireBaseInfo = new FireBaseInfo(idToken, openId, displayName, identityType);
        mPresenter.frLogin(fireBaseInfo, true);
    }

    /**
     * Visitor overload: builds FireBaseInfo from the device id and type alone, with no Firebase
     * user, and calls the three-argument frLogin.
     */
    private void authLogin(String uuid, int identityType) {
        FireBaseInfo fireBaseInfo = new FireBaseInfo(uuid, identityType);
        mPresenter.frLogin(fireBaseInfo, false, true);
    }

    private void requestFbPermission() {
        // The only permission requested is public_profile, which fbLogin checks for on an existing
        // token.
        List<String> permissionNeeds = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A fresh Facebook token follows the same Firebase exchange as a reused one.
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
        if (requestCode == 64206) {
            // callbackManager turns the 64206 result into calls to onSuccess, onCancel or onError
            // on this activity.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64205) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Throws ApiException when Google sign-in fails or is cancelled. Any exception,
                // including from a null account, ends in the google_oauth_error toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                String idToken = account.getIdToken();
                firebaseAuthWithGoogle(idToken);
            } catch (Exception e) {
                UIHelper.showToast(R.string.google_oauth_error);
            }
        }
        // Always reached, so request codes not handled here still go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 使用Google凭证登录Firebase
     */
    private void firebaseAuthWithGoogle(String idToken) {
        // The blocking dialog spans the asynchronous Firebase call and is dismissed in onComplete
        // on success and failure alike.
        showDialog(false);
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // The activity-scoped listener is removed when the activity stops, so it does not call
        // back into a stopped screen.
        mAuth.signInWithCredential(credential).addOnCompleteListener(SplashActivity5.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissDialog();
                if (task.isSuccessful()) {
                    // On success the newly signed-in Firebase user is sent to the presenter with
                    // identity type 5.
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
        mAuth.signInWithCredential(credential).addOnCompleteListener(SplashActivity5.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissDialog();
                if (task.isSuccessful()) {
                    // Facebook-backed sign-ins reach the presenter with identity type 2.
                    authLogin(mAuth.getCurrentUser(), 2);
                } else {
                    UIHelper.showToast(R.string.facebook_oauth_error);
                }
            }
        });
    }

    /**
     * Spans sit on the first occurrence of each localized label in the text view's text, so both
     * labels must be present; for example, "Terms" in "See Terms" gets span 4 to 9.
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
        // ClickableSpan taps only work with LinkMovementMethod set. The transparent highlight
        // keeps the tapped span from being shaded.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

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
     * Lets a text span run an ordinary click listener and styles it underlined in the given color.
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
            // Default link styling is applied first, so the color set afterward replaces the
            // default link color.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

}
