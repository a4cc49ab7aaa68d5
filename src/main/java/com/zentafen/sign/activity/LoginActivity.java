/*
 * Abstract email-and-password login screen. Input is checked locally in onDelayClick, with hint
 * text under each field, and each edit clears that field's hint; valid input goes to
 * SignPresenter.login. On success findDataCallBack stores the user, calls connectRong with the
 * stored token, posts an ActivityFinish event named by the subclass, and opens the main screen. A
 * 5003 code with a message shows a dialog instead of a toast.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.BaseInfo;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.manager.FirebaseStatisticsManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralMsgDialog;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.regex.Pattern;

public abstract class LoginActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private TextView identityHintTv;
    private TextView credentialHintTv;
    private EditText identityEt;
    private EditText credentialEt;
    private View forgotPassView;
    private View loginView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_login);
        return true;
    }

    @Override
    protected void initViews() {
        credentialHintTv = super.findViewById(R.id.activity_login_credential_hint_tv);
        identityHintTv = super.findViewById(R.id.activity_login_identity_hint_tv);
        forgotPassView = super.findViewById(R.id.activity_login_forgot_pass_view);
        credentialEt = super.findViewById(R.id.activity_login_credential_et);
        identityEt = super.findViewById(R.id.activity_login_identity_et);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);
        // An identity passed in the intent fills the email field and moves keyboard focus to the
        // password field; without one the email field gets focus.
        String identity = super.getIntent().getStringExtra("identity");
        loginView = super.findViewById(R.id.activity_login_now_bt);
        UIHelper.showKeyBoard(StringUtils.isEmpty(identity) ? identityEt : credentialEt);
        credentialHintTv.setText(null);
        identityHintTv.setText(null);
        identityEt.setText(identity);
        titleView.setText(R.string.login_welcome);
    }

    @Override
    protected void initListener() {
        // Each watcher is bound to its own hint view, so typing in one field clears only that
        // field's error.
        credentialEt.addTextChangedListener(new OnTextChangedListener(credentialHintTv));
        identityEt.addTextChangedListener(new OnTextChangedListener(identityHintTv));
        forgotPassView.setOnClickListener(new BaseActivity.ClickListener());
        loginView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_login_now_bt) {
            String identity = identityEt.getText().toString();
            String credential = credentialEt.getText().toString();
            if (StringUtils.isEmpty(identity)) {
                identityHintTv.setText(R.string.email_address_not_null);
            } else if (!verifyEmailFormat(identity)) {
                identityHintTv.setText(R.string.email_format_error);
            } else if (credential.length() < 6) {
                credentialHintTv.setText(R.string.password_length_error);
                identityHintTv.setText(null);
            } else {
                // Both hints are cleared before the request, so no old error stays on screen while
                // it runs.
                identityHintTv.setText(null);
                credentialHintTv.setText(null);
                mPresenter.login(identity, credential, "1", true);
            }
        } else if (v.getId() == R.id.activity_login_forgot_pass_view) {
            super.startActivity(new Intent(this, ForgotPassActivity.class));
        }
    }

    /**
     * Same pattern as ForgotPassActivity: the local part needs at least two characters and the
     * domain must end in two or more letters.
     */
    private boolean verifyEmailFormat(String email) {
        Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-_\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        return pattern.matcher(email).matches();
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object extraData) {
        if (result.isSuccess() && result.getCode() == 200) {
            // With success and code 200 but empty data, control falls to the toast. With data
            // present, the method returns whether or not a usable user was parsed, so a response
            // without a user ID ends here silently.
            if (!StringUtils.isEmpty(result.getData())) {
                BaseInfo parsedInfo = AppUserManager.Instance().getBaseInfo(result.getData());
                BasicInfo baseInfo = parsedInfo != null ? (BasicInfo) parsedInfo : null;
                if (baseInfo != null && !StringUtils.isEmpty(baseInfo.getUserId())) {
                    // Identity type 1 is set on the parsed info before it is stored.
                    baseInfo.setIdentityType(1);
                    AppUserManager.Instance().setUserInfo(baseInfo);
                    String splashActivity = getSplashSimpleName();
                    ((App) App.mContext).connectRong(AppUserManager.Instance().getRyToken());
                    FirebaseStatisticsManager.Instance().setUserId(baseInfo.getUserId());
                    // The event carries the subclass's splash name from getSplashSimpleName.
                    EventBusManager.Instance().post(new ActivityFinish(splashActivity));
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    AppLocationManager.Instance().startLocation();
                    super.finish();
                }
                return;
            }
        } else if (result.getCode() == 5003) {
            String message = result.getMessage();
            if (!StringUtils.isEmpty(message)) {
                showGeneralMsgDialog(message);
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    protected void showGeneralMsgDialog(String errorMsg) {
        GeneralMsgDialog msgDialog = new GeneralMsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("descMsg", errorMsg);
        msgDialog.setArguments(bundle);
        FragmentTransaction beginTransaction = super.getSupportFragmentManager().beginTransaction();
        beginTransaction.add(msgDialog, "generalMsgDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity's state was
        // saved, instead of throwing. The dialog may then be lost if the activity is recreated.
        beginTransaction.commitAllowingStateLoss();
    }

    protected abstract String getSplashSimpleName();

    class OnTextChangedListener implements TextWatcher {

        private TextView hintTv;

        public OnTextChangedListener(TextView hintTv) {
            this.hintTv = hintTv;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change, including a deletion, clears the hint, so an error shows only until the
            // user edits that field.
            hintTv.setText(null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
