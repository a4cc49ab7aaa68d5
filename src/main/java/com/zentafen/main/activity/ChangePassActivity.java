/*
 * Collects the current and the new password and sends them to MainPresenter.updateUserPass, then
 * reports the outcome. The activity is its own view: the presenter answers through
 * findDataCallBack, which closes the screen only on success. Nothing is sent while either field is
 * empty.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

/**
 * Changes the login password: the current one and the new one.
 */
public class ChangePassActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private EditText oldPassEt;
    private EditText newPassEt;
    private Button submitBt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_change_pass);
        return true;
    }

    @Override
    protected void initViews() {
        oldPassEt = super.findViewById(R.id.activity_change_pass_old_et);
        newPassEt = super.findViewById(R.id.activity_change_pass_new_et);
        submitBt = super.findViewById(R.id.activity_change_pass_submit_bt);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        titleTv.setText(R.string.lab_change_password);
    }

    @Override
    protected void initListener() {
        submitBt.setOnClickListener(clickListener);
    }

    /**
     * Only the submit button is handled. Both texts are sent exactly as typed. A field holding
     * only spaces counts as filled unless StringUtils.isEmpty says otherwise.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_change_pass_submit_bt) {
            String oldPass = oldPassEt.getText().toString();
            String newPass = newPassEt.getText().toString();
            if (StringUtils.isEmpty(oldPass) || StringUtils.isEmpty(newPass)) {
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            mPresenter.updateUserPass(oldPass, newPass, true);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object attach) {
        // Both the success flag and code 200 are needed before the screen closes. Any other reply
        // leaves the typed passwords in place so the user can retry. The toast then shows the
        // result's own message, or the network-failure text as a fallback.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
