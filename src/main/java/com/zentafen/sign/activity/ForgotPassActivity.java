/*
 * Collects an email address and enables the continue button only while the text matches an email
 * pattern. On click it asks SignPresenter to send a verification code. On a successful result it
 * opens VerifCodeConfActivity with the email as an extra; otherwise it shows a toast.
 */
package com.zentafen.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.regex.Pattern;

@Route(path = "/sign/ForgotPassActivity")
public class ForgotPassActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements TextWatcher, IBaseView {

    private EditText emailEt;
    private Button continueBt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_forgot_pass);
        return true;
    }

    @Override
    protected void initViews() {
        continueBt = super.findViewById(R.id.activity_forget_pass_continue_bt);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);
        emailEt = super.findViewById(R.id.activity_forget_pass_email_et);
        titleView.setText(R.string.lab_forgot_password);
        UIHelper.showKeyBoard(emailEt);
    }

    @Override
    protected void initListener() {
        continueBt.setOnClickListener(new BaseActivity.ClickListener());
        emailEt.addTextChangedListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_forget_pass_continue_bt) {
            String email = emailEt.getText().toString();
            // Only emptiness is checked here; format is checked as the user types, through the
            // button's enabled state.
            if (!StringUtils.isEmpty(email)) {
                mPresenter.sendVerificationCode(email, true);
            }
        }
    }

    private boolean verifyEmailFormat(String email) {
        Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-_\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        return pattern.matcher(email).matches();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String email = s.toString();
        // Runs on every edit, so the button follows validity keystroke by keystroke.
        continueBt.setEnabled(verifyEmailFormat(email));
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        // All three conditions must hold. A success flag with any code other than 200, or with
        // empty data, falls through to the toast.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            Intent intent = new Intent(this, VerifCodeConfActivity.class);
            // The email comes from the callback's extra object, not from the text field.
            intent.putExtra("email", o.toString());
            super.startActivity(intent);
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
