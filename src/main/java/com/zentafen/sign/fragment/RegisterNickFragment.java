/*
 * Edits the registration nickname. initViews restores the stored name, and getMessage checks its
 * trimmed length and shows any error. getBasicInfo saves the trimmed text, and startNetworkCheck
 * sends checkName only when the length is valid. findDataCallBack receives that reply and lets
 * RegisterActivity continue on success.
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
import com.zentafen.sign.activity.RegisterActivity;
import com.zentafen.sign.presenter.SignPresenter;

/**
 * 注册昵称: prefilled with the name a Google or Facebook sign-in brought; the server checks it is
 * free.
 */
public class RegisterNickFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private EditText nickEt;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_nick, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        nickEt = view.findViewById(R.id.fragment_register_nick_et);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        nickEt.setText(basicInfo.getNickName());
        UIHelper.showKeyBoard(nickEt);
    }

    /**
     * 4 to 20 characters, as EditBasicActivity allows.
     */
    @Override
    public String getMessage() {
        // Trimming first means spaces at either end do not count: "  abc  " has length 3 and
        // fails, "abcd" passes, and a 21-character name fails.
        int length = nickEt.getText().toString().trim().length();
        String message = length < 4 || length > 20 ? UIHelper.getString(R.string.nick_name_length_error) : null;
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Saved trimmed, which is the same text that was measured and sent to checkName.
        basicInfo.setNickName(nickEt.getText().toString().trim());
        return basicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public void startNetworkCheck() {
        if (getMessage() == null) {
            // The trimmed text is sent, matching what getBasicInfo later stores.
            mPresenter.checkName(nickEt.getText().toString().trim(), true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * Only the checkName request leads here; the success branch casts the host activity to
     * RegisterActivity.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        // 200: the name is free; any other code carries the reason.
        if (result.isSuccess() && result.getCode() == 200) {
            ((RegisterActivity) mActivity).submitData();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
