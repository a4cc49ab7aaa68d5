/*
 * Abstract screen that takes a user ID from a single text field and, on confirm, asks
 * SignPresenter to log in with it. A subclass supplies the rest, including how the result is
 * handled.
 */
package com.zentafen.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

public abstract class FastLoginActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private View confirmView;
    private EditText cardIdEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_fast_login);
        return true;
    }

    @Override
    protected void initViews() {
        confirmView = super.findViewById(R.id.activity_fast_login_confirm_bt);
        cardIdEt = super.findViewById(R.id.activity_fast_login_card_id_et);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);
        // The keyboard opens for the ID field as soon as the views are bound, so the user can type
        // at once.
        UIHelper.showKeyBoard(cardIdEt);
        titleView.setText("Fast Login");
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_fast_login_confirm_bt) {
            String cardId = cardIdEt.getText().toString();
            // Empty input only shows a toast, and no request is sent.
            if (StringUtils.isEmpty(cardId)) {
                UIHelper.showToast("请输入用户ID");
            } else {
                fastLogin(cardId);
            }
        }
    }

    /**
     * Protected so a subclass can change how a non-empty ID is submitted. The default asks the
     * presenter for a fast login with the progress flag set to true.
     */
    protected void fastLogin(String cardId) {
        mPresenter.fastLogin(cardId,true);
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

}
