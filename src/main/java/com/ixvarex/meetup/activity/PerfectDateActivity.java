/*
 * Edits one free-text profile section chosen by the "introduceType" extra, which is both the shown
 * title and the selector of the JSON field that is sent. The save button in the header trims the
 * text, wraps it as a one-field JSON object and hands it to UserPresenter.updateIntroduction.
 * findDataCallBack then finishes the screen on success. Leaving is only possible by saving, since
 * the back key and back button are disabled.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.presenter.UserPresenter;

import org.json.JSONObject;

public class PerfectDateActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private TextView titleTv;
    private EditText contentEt;
    private View rightView;

    private String introduceType;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_perfect_date);
        return true;
    }

    @Override
    protected void initViews() {
        // introduceType has to match one of the string resources lab_about_me, lab_headline or
        // lab_about_my_match for onDelayClick to send anything.
        String introduceHint = super.getIntent().getStringExtra("introduceHint");
        introduceType = super.getIntent().getStringExtra("introduceType");
        contentEt = super.findViewById(R.id.activity_perfect_date_content_et);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        this.titleTv = super.findViewById(R.id.activity_perfect_date_title_tv);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        String title = super.getString(R.string.lab_edit_introduce, introduceType);
        headerContentTv.setText(title);
        titleTv.setText(introduceType);
        contentEt.setHint(introduceHint);
        UIHelper.showKeyBoard(contentEt);
        //屏蔽返回按键
        isShowBackBut = false;
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // Whitespace-only input trims to empty and is refused with a toast.
            String content = contentEt.getText().toString().trim();
            if (StringUtils.isEmpty(content)) {
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            String introduction = null;
            // Example: with introduceType equal to the lab_headline text and content "Hi there",
            // introduction becomes {"headLine":"Hi there"}. If the type matches none of the three
            // labels, or put throws, introduction stays null and no request is made, with no
            // message to the user.
            try {
                if (UIHelper.getString(R.string.lab_about_me).equals(introduceType)) {
                    JSONObject json = new JSONObject();
                    json.put("aboutMe", content);
                    introduction = json.toString();
                } else if (UIHelper.getString(R.string.lab_headline).equals(introduceType)) {
                    JSONObject json = new JSONObject();
                    json.put("headLine", content);
                    introduction = json.toString();
                } else if (UIHelper.getString(R.string.lab_about_my_match).equals(introduceType)) {
                    JSONObject json = new JSONObject();
                    json.put("aboutMyMatch", content);
                    introduction = json.toString();
                }
            } catch (Exception e) {
                UIHelper.log("JSON组装失败:" + e.getMessage());
            }
            if (!StringUtils.isEmpty(introduction)) {
                mPresenter.updateIntroduction(introduction, true);
            }
        }
    }

    /**
     * Does nothing, so the back key cannot leave the screen; only a successful save closes it.
     */
    @Override
    public void onBackPressed() {
        //屏蔽回退键,只能点击右上角确定才能操作
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object dataObj) {
        // Both isSuccess() and code 200 are needed. On success the Card and Me tab types are
        // posted on the event bus before the screen closes; otherwise a toast shows the result or
        // a network failure text.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] tabTypes = {MainTabType.Card, MainTabType.Me};
            EventBusManager.Instance().post(tabTypes);
            UIHelper.log("更新用户简介信息成功.");
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
