/*
 * Takes the registration password, checks its length and stores it on the shared basicInfo.
 * initViews restores the earlier entry, getMessage checks the length and shows any error, and
 * getBasicInfo copies the text. No server check is overridden here, and findDataCallBack is empty.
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
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * 注册密码: kept in plain text on basicInfo; SignModel.register sends its MD5.
 */
public class RegisterPassFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private EditText passEt;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_pass, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        passEt = view.findViewById(R.id.fragment_register_pass_et);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        passEt.setText(basicInfo.getCredential());
        UIHelper.showKeyBoard(passEt);
    }

    /**
     * At least 6 characters, as LoginActivity requires.
     */
    @Override
    public String getMessage() {
        // Unlike the nickname the text is not trimmed, so spaces count: "12345" fails and "12345 "
        // passes.
        String message = passEt.getText().length() < 6 ? UIHelper.getString(R.string.password_length_error) : null;
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Stored untrimmed, exactly as measured.
        basicInfo.setCredential(passEt.getText().toString());
        return basicInfo;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
    }
}
