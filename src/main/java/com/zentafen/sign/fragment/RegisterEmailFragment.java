/*
 * Collects the registration email, checks it locally against a pattern and then asks SignPresenter
 * whether the server accepts it. initViews restores the address kept on the shared basicInfo.
 * getMessage validates the text and writes any error into the hint line, and getBasicInfo copies
 * the text back. startNetworkCheck sends the request only when getMessage found nothing wrong. The
 * server's reply arrives in findDataCallBack, which hands control back to RegisterActivity to move
 * on.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.RegisterActivity;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.regex.Pattern;

/**
 * 注册邮箱: the email becomes the login identity; the server checks it is not taken yet.
 */
public class RegisterEmailFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private EditText emailEt;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_email, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        emailEt = view.findViewById(R.id.fragment_register_email_et);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        // Shows the address entered earlier, so returning to this step keeps it.
        emailEt.setText(basicInfo.getIdentity());
        UIHelper.showKeyBoard(emailEt);
    }

    /**
     * Same rules and pattern as LoginActivity.
     */
    @Override
    public String getMessage() {
        String email = emailEt.getText().toString();
        String message = null;
        if (StringUtils.isEmpty(email)) {
            message = UIHelper.getString(R.string.email_address_not_null);
        } else if (!Pattern.compile("^[a-z0-9A-Z]([-_\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(email).matches()) {
            message = UIHelper.getString(R.string.email_format_error);
        }
        // A null message clears the hint, so a corrected entry removes the old error.
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        basicInfo.setIdentity(emailEt.getText().toString());
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public void startNetworkCheck() {
        // getMessage also refreshes the hint, so an invalid entry shows its error and no request
        // is sent.
        if (StringUtils.isEmpty(getMessage())) {
            mPresenter.checkEmail(emailEt.getText().toString(), true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * Only the checkEmail request from startNetworkCheck leads here; the success branch casts the
     * host activity to RegisterActivity.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        // 200: the email is free, so the step is passed; any other code carries the reason.
        if (result.isSuccess() && result.getCode() == 200) {
            ((RegisterActivity) mActivity).submitData();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
