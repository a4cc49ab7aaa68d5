/*
 * Splash screen offering four sign-in paths. Facebook and Google sign-in each produce a provider
 * token, which is exchanged for a Firebase credential. The Firebase user's ID token, uid and
 * display name then go to the presenter's frLogin. Email sign-up goes to the subclass's
 * startRegisterActivity, and email sign-in routes to the login screen. Clicks arrive in
 * onDelayClick, external sign-in results come back through onActivityResult, and the presenter
 * answers in findDataCallBack. That method either hands off to registration, shows a message
 * dialog, or stores the returned user, opens the main screen and finishes this one.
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
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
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
 * Subclasses supply startRegisterActivity, which is the only screen-specific step. Everything else
 * is shared: external sign-in, the Firebase exchange and handling of the server reply.
 */
public abstract class SplashActivity3 extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, View.OnLongClickListener, FacebookCallback<LoginResult> {

    /**
     * Request code compared in onActivityResult to forward a result to the Facebook
     * CallbackManager.
     */
    private static final int FB_CODE = 64206;

    /**
     * Request code used when starting the Google sign-in intent, so onActivityResult can recognize
     * its result.
     */
    private static final int G_CODE = 64205;

    private TextView userAgreementTv;

    private View emailSignUpView;

    private View googleLoginView;

    private View emailLoginView;

    private View fbLoginView;

    /**
     * Created in initViews and registered with LoginManager. onActivityResult feeds it Facebook
     * results, which it dispatches to onSuccess, onCancel or onError below.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash3);
        return true;
    }

    @Override
    protected void initViews() {
        callbackManager = CallbackManager.Factory.create();

        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        emailSignUpView = super.findViewById(R.id.activity_splash_email_sign_up_bt);

        // Registering here makes this activity the receiver of every Facebook login outcome
        // delivered through callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        //登录
        googleLoginView = super.findViewById(R.id.activity_splash_google_login_bt);
        emailLoginView = super.findViewById(R.id.activity_splash_sign_in_bt);
        fbLoginView = super.findViewById(R.id.activity_splash_fb_login_bt);

        // The color -1 is 0xFFFFFFFF as an ARGB int, so both agreement links draw in opaque white.
        initAgreement(userAgreementTv, -1);

        // Resets the stored user to null each time the views are built, so this screen starts with
        // no user set.
        AppUserManager.Instance().setUserInfo(null);
    }

    @Override
    protected void initListener() {
        // All four buttons get the same listener, so per-button behavior has to come from the view
        // id, as in onDelayClick.
        googleLoginView.setOnClickListener(clickListener);
        emailSignUpView.setOnClickListener(clickListener);
        emailLoginView.setOnClickListener(clickListener);
        fbLoginView.setOnClickListener(clickListener);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no ordinary click fires after it.
        super.startActivity(new Intent(this, UpdateLinkActivity.class));
        return true;
    }

    @Override
    protected void onDelayClick(View v) {
        // Facebook and Google start external sign-in. Email sign-up passes identity type 1 with no
        // openId or nickname. Email sign-in navigates by route path.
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
        // The ID token requested with this client id is what firebaseAuthWithGoogle later turns
        // into a Firebase credential.
        String gid = UIHelper.getString(R.string.google_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(gid).requestEmail().build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        super.startActivityForResult(signInIntent, G_CODE);
    }

    private void fbLogin() {
        LoginManager.getInstance().logOut();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An unexpired current token that already carries public_profile goes straight to the
        // Firebase exchange. Otherwise a new Facebook login asking for public_profile is started.
        if (accessToken != null && !accessToken.isExpired()) {
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
            if (permissions != null && permissions.contains(("public_profile"))) {
                firebaseAuthWithFb(accessToken);
            } else {
                requestFbPermission();
            }
        } else {
            requestFbPermission();
        }
    }

    /**
     * Builds the server login payload from the signed-in Firebase user: ID token, uid as openId,
     * display name, and the caller's identity type (5 from Google, 2 from Facebook).
     * findDataCallBack later casts its attach object back to this FireBaseInfo.
     */
    private void authLogin(FirebaseUser currentUser, int type) {
        // forceRefresh false asks for the cached ID token rather than forcing a new one.
        Task<GetTokenResult> tokenTask = currentUser.getIdToken(false);
        String token = tokenTask.getResult().getToken();
        String nickName = currentUser.getDisplayName();
        String openId = currentUser.getUid();
        FireBaseInfo fireBaseInfo = new FireBaseInfo(token, openId, nickName, type);
        mPresenter.frLogin(fireBaseInfo, true);
    }

    private void requestFbPermission() {
        // Only public_profile is requested, the same permission fbLogin checks on an existing
        // token.
        List<String> permissions = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A freshly granted access token goes through the same Firebase exchange as an existing
        // token in fbLogin.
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
        // Facebook results are handed to callbackManager, which calls onSuccess, onCancel or
        // onError. Google results are parsed here instead.
        if (requestCode == FB_CODE) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == G_CODE) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult with ApiException.class throws when Google sign-in failed or was
                // cancelled. The catch turns that, and any other exception, into the Google error
                // toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (Exception e) {
                UIHelper.showToast(R.string.google_oauth_error);
            }
        }
        // Called for every request code, so the base class and its fragments still receive their
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void firebaseAuthWithGoogle(String idToken) {
        // A progress dialog covers the asynchronous Firebase sign-in, and both branches of
        // onComplete dismiss it before acting.
        super.showDialog(false);
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Passing this activity scopes the listener to its lifecycle, so the listener is removed
        // if the activity stops first.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissDialog();
                if (task.isSuccessful()) {
                    // On success FirebaseAuth holds the signed-in user, which authLogin reads with
                    // identity type 5.
                    authLogin(mAuth.getCurrentUser(), 5);
                } else {
                    UIHelper.showToast(R.string.google_oauth_error);
                }
            }
        });
    }

    private void firebaseAuthWithFb(AccessToken accessToken) {
        super.showDialog(false);
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                dismissDialog();
                if (task.isSuccessful()) {
                    // Identity type 2 marks a Facebook-originated login in the FireBaseInfo sent
                    // to the server.
                    authLogin(mAuth.getCurrentUser(), 2);
                } else {
                    UIHelper.showToast(R.string.facebook_oauth_error);
                }
            }
        });
    }

    /**
     * Called for email sign-up with type 1 and nulls. Also called for social logins the server
     * answers with code 10201, passing that login's identity type, uid and display name.
     */
    protected abstract void startRegisterActivity(int identityType, String openId, String nickName);

    @Override
    public void findDataCallBack(Result result, Object attach) {
        // Codes 10201 and 5003 are checked before the tag, so they are handled the same way for
        // any request. Every other result is acted on only when its tag is frLogin. For 5003 with
        // an empty message nothing happens.
        if (result.getCode() == 10201) {
            FireBaseInfo fireBaseInfo = (FireBaseInfo) attach;
            startRegisterActivity(fireBaseInfo.getIdentityType(), fireBaseInfo.getOpenId(), fireBaseInfo.getNickName());
        } else if (result.getCode() == 5003) {
            if (!StringUtils.isEmpty(result.getMessage())) {
                this.showGeneralMsgDialog(result.getMessage());
            }
        } else if ("frLogin".equals(result.getTag())) {
            if (result.getCode() == 10201) {
                FireBaseInfo fireBaseInfo = (FireBaseInfo) attach;
                startRegisterActivity(fireBaseInfo.getIdentityType(), fireBaseInfo.getOpenId(), fireBaseInfo.getNickName());
            } else if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                BasicInfo basicInfo = (BasicInfo) AppUserManager.Instance().getBaseInfo(result.getData());
                if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
                    // The identity type is copied from the FireBaseInfo sent with the request onto
                    // the stored user.
                    basicInfo.setIdentityType(((FireBaseInfo) attach).getIdentityType());
                    // setUserInfo comes before connectRong, whose token is read back from
                    // AppUserManager.
                    AppUserManager.Instance().setUserInfo(basicInfo);
                    ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());
                    FirebaseStatisticsManager.Instance().setUserId(basicInfo.getUserId());
                    // The main screen opens and location starts before finish removes this screen.
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    AppLocationManager.Instance().startLocation();
                    super.finish();
                }
            } else {
                // Any other frLogin reply shows a toast built from the result together with
                // network_request_failed.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Turns the service agreement and privacy policy phrases inside the TextView's existing text
     * into underlined, colored links, each opening its page through TxtClickListener. Span bounds
     * come from indexOf on the full text, so each phrase must appear in it verbatim. For example,
     * in "Read the Terms" with phrase "Terms", the span covers indexes 9 to 14.
     */
    public void initAgreement(TextView userAgreementTv, int color) {
        String text = userAgreementTv.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        String privacyPolicy = UIHelper.getString(R.string.privacy_policy);
        String serviceAgreement = UIHelper.getString(R.string.service_agreement);

        String agreementUrl = Tools.getCompleteUrl("terms");
        TxtClickListener ssListener = new TxtClickListener(serviceAgreement, agreementUrl);

        spannableString.setSpan(new Clickable(ssListener, color), text.indexOf(serviceAgreement), text.indexOf(serviceAgreement) +
                serviceAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicyUrl = Tools.getCompleteUrl("privacy");
        TxtClickListener ppListener = new TxtClickListener(privacyPolicy, privacyPolicyUrl);
        spannableString.setSpan(new Clickable(ppListener, color), text.indexOf(privacyPolicy), text.indexOf(privacyPolicy) +
                privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreementTv.setText(spannableString);
        // LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent
        // highlight hides the press highlight.
        userAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementTv.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    public class TxtClickListener extends NoDoubleClickListener {
        public String webUrl, title;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            // The host is the app's process name, so the intent resolves only to an activity whose
            // filter declares this scheme and host.
            Uri uri = Uri.parse("stis://" + getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Adapts a View.OnClickListener to a text span and draws the covered text underlined in the
     * given color.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener listener, int color) {
            mListener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link style first, and the next two lines then override the
            // underline and color.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * Shows GeneralMsgDialog with the text under the descMsg argument. commitAllowingStateLoss
     * lets the commit go ahead after the activity's state was saved, where commit would throw.
     */
    private void showGeneralMsgDialog(String msg) {
        GeneralMsgDialog generalMsgDialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg", msg);
        generalMsgDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(generalMsgDialog, "generalMsgDialog");
        transaction.commitAllowingStateLoss();
    }

}
