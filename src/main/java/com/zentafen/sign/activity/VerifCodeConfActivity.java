/*
 * Collects the emailed code and the new password, checks them locally, and sends them through
 * SignPresenter.forgetPassChange. The email comes from the launch intent; it is shown in the hint
 * and sent as "identity". findDataCallBack then either closes the forgot-password and login
 * screens over the event bus and opens a fresh login screen, or shows the failure. The hint view
 * also shows validation errors.
 */
package com.zentafen.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.HashMap;

import io.rong.imlib.MD5;

/**
 * Second step of a forgotten password: the code mailed to "email" and a new password. On
 * success the login screen opens again with the email filled in.
 */
public class VerifCodeConfActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private String email;
    private EditText codeEt;
    private EditText passEt;
    private TextView hintTv;
    private View submitBt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_verif_code_conf);
        return true;
    }

    @Override
    protected void initViews() {
        // Read first because the hint below formats it.
        email = super.getIntent().getStringExtra("email");
        codeEt = super.findViewById(R.id.activity_verif_code_conf_code_et);
        passEt = super.findViewById(R.id.activity_verif_code_conf_pass_et);
        hintTv = super.findViewById(R.id.activity_verif_code_conf_hint_tv);
        submitBt = super.findViewById(R.id.activity_verif_code_conf_submit_bt);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);
        titleView.setText(R.string.lab_forgot_password);
        hintTv.setText(UIHelper.getString(R.string.verif_code_sent, email));
        // Opens the keyboard on the code field so the user can type at once.
        UIHelper.showKeyBoard(codeEt);
    }

    @Override
    protected void initListener() {
        submitBt.setOnClickListener(clickListener);
    }

    /**
     * The new password goes out as its MD5, as login and register send it.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_verif_code_conf_submit_bt) {
            // The code is trimmed but the password is not, so spaces in a password count toward
            // its length and are hashed with it.
            String code = codeEt.getText().toString().trim();
            String pass = passEt.getText().toString();
            if (StringUtils.isEmpty(code)) {
                hintTv.setText(R.string.verif_code_not_null);
            } else if (pass.length() < 6) {
                hintTv.setText(R.string.password_length_error);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("identity", email);
                map.put("code", code);
                map.put("credential", MD5.encrypt(pass));
                mPresenter.forgetPassChange(new Gson().toJson(map), true);
            }
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object jsonStr) {
        // Needs both the success flag and code 200; anything else, even a success with another
        // code, leads to the failure toast.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            // The login screen below is replaced by one with the email filled in.
            EventBusManager.Instance().post(new ActivityFinish(ForgotPassActivity.class.getSimpleName()));
            EventBusManager.Instance().post(new ActivityFinish(LoginActivity.class.getSimpleName()));
            ARouter.getInstance().build("/app/LoginActivity").withString("identity", email).navigation();
            // This screen finishes last, after the new login screen is launched, so the user lands
            // on the login screen.
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
