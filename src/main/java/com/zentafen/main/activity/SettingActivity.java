/*
 * Settings screen whose optional rows (disable account, contact us, change password) are shown or
 * hidden by intent extras that default to visible. Clicks on the terms and privacy buttons open a
 * web page through a custom-scheme view intent carrying a JSON WebInfo, while the other buttons
 * open blocked members, feedback or change password, or confirm a sign-out. Disabling the account
 * asks for confirmation, then either collects a password through PassConfirmDialog, which calls
 * getValue, or calls the presenter with no password. A successful presenter result signs the user
 * out and restarts at the splash screen.
 */
package com.zentafen.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.PassConfirmDialog;

import java.util.Locale;

@Route(path = "/main/SettingActivity")
public class SettingActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView,
        PassConfirmDialog.OnConfirmListener {

    private Button serviceAgreementBt;
    protected Button blockedMembersBt;
    protected Button disableAccountBt;
    private Button privacyPolicyBt;
    protected Button sendFeedbackBt;
    protected View contactUsView;
    protected View signOutView;
    private TextView versionNameTv;
    private Button changePassBt;
    /**
     * Read once in initViews and used later by the disable-account confirmation to decide whether
     * a password is required.
     */
    private boolean isInputPass;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_setting);
        return true;
    }

    @Override
    protected void initViews() {
        // Each extra defaults to true, so a caller that passes none shows every optional row and
        // requires a password to disable the account.
        boolean isDeleteAccount = super.getIntent().getBooleanExtra("isDeleteAccount", true);
        boolean showContactUs = super.getIntent().getBooleanExtra("showContactUs", true);
        isInputPass = super.getIntent().getBooleanExtra("isInputPass", true);
        serviceAgreementBt = super.findViewById(R.id.activity_setting_service_agreement_bt);
        disableAccountBt = super.findViewById(R.id.activity_setting_disable_account_bt);
        blockedMembersBt = super.findViewById(R.id.activity_setting_blocked_members_bt);
        privacyPolicyBt = super.findViewById(R.id.activity_setting_privacy_policy_bt);
        sendFeedbackBt = super.findViewById(R.id.activity_setting_send_feedback_bt);
        disableAccountBt.setVisibility(isDeleteAccount ? View.VISIBLE : View.GONE);
        contactUsView = super.findViewById(R.id.activity_setting_contact_us_view);
        versionNameTv = super.findViewById(R.id.activity_setting_version_name_tv);
        changePassBt = super.findViewById(R.id.activity_setting_change_pass_bt);
        contactUsView.setVisibility(showContactUs ? View.VISIBLE : View.GONE);
        changePassBt.setVisibility(isInputPass ? View.VISIBLE : View.GONE);
        signOutView = super.findViewById(R.id.activity_setting_sign_out_bt);

        TextView title = super.findViewById(R.id.header_layout_content_tv);
        versionNameTv.setText("V2.8.7");
        title.setText(R.string.setting);
    }

    @Override
    protected void initListener() {
        serviceAgreementBt.setOnClickListener(new ClickListener());
        blockedMembersBt.setOnClickListener(new ClickListener());
        disableAccountBt.setOnClickListener(new ClickListener());
        privacyPolicyBt.setOnClickListener(new ClickListener());
        sendFeedbackBt.setOnClickListener(new ClickListener());
        signOutView.setOnClickListener(new ClickListener());
        changePassBt.setOnClickListener(new ClickListener());
        versionNameTv.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_setting_service_agreement_bt) {
            String title = serviceAgreementBt.getText().toString();
            String url = Tools.getCompleteUrl("terms");
            WebInfo info = new WebInfo(title, url);
            // The URI has the "stis" scheme and the app's process name as host, path
            // NetWeb/params, and the title and URL serialized by Gson as the webInfoJson query
            // parameter; the activity registered for that URI opens it.
            Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName)
                    .buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(info))
                    .build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getId() == R.id.activity_setting_privacy_policy_bt) {
            String title = privacyPolicyBt.getText().toString();
            String url = Tools.getCompleteUrl("privacy");
            WebInfo info = new WebInfo(title, url);
            // Same deep-link format as the terms page, only with the privacy URL and this button's
            // label as title.
            Uri uri = Uri.parse("stis://" + App.mContext.getApplicationInfo().processName)
                    .buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(info))
                    .build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v.getId() == R.id.activity_setting_blocked_members_bt) {
            ARouter.getInstance().build("/app/BlockedMembersActivity").navigation();
        } else if (v.getId() == R.id.activity_setting_send_feedback_bt) {
            super.startActivity(new Intent(this, FeedbackActivity.class));
        } else if (v.getId() == R.id.activity_setting_sign_out_bt) {
            //退出登录
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.want_to_log_out);
            // Not cancelable, so the user has to pick Cancel or Log out; logging out restarts the
            // app at the splash screen.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.lab_cancel, null);
            builder.setPositiveButton(R.string.lab_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((App) App.mContext).exitAppStartSplash();
                }
            });
            builder.show();
        } else if (v.getId() == R.id.activity_setting_change_pass_bt) {
            super.startActivity(new Intent(this, ChangePassActivity.class));
        } else if (v.getId() == R.id.activity_setting_disable_account_bt) {
            // 停用账户
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.disable_your_account);
            builder.setMessage(R.string.lab_disable_account_desc);
            // The roles are swapped: the positive button is Cancel and the negative one is the
            // grey Confirm, which carries the action.
            builder.setPositiveButton(R.string.lab_cancel, null);
            builder.setNegativeButton(Html.fromHtml("<font color='#c5c5c5'>" + super.getString(R.string.lab_confirm) + "</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // When a password is required, the presenter is called later from getValue
                    // once the user enters it; otherwise it is called right away with null.
                    if (isInputPass) {
                        passConfirm();
                    } else {
                        mPresenter.disableAccount(null);
                    }
                }
            });
            builder.show();
        }

    }

    private void passConfirm() {
        PassConfirmDialog dialog = new PassConfirmDialog();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "passConfirmDialog");
        // The listener is attached before the commit runs, so a confirm in the dialog reaches
        // getValue.
        dialog.setOnConfirmListener(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // disableAccount is the only presenter call made here, so success means the account was
        // disabled and the app restarts at splash; any failure only shows a toast and keeps the
        // user signed in.
        if (result.isSuccess() && result.getCode() == 200) {
            ((App) App.mContext).exitAppStartSplash();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void getValue(String value) {
        mPresenter.disableAccount(value);
    }
}
