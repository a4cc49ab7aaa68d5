/*
 * Shows the daily check-in screen. Each day in the "dayInfoList" extra becomes one text line, and
 * the button sends a check-in through InteractPresenter.signDraw. The presenter answers in
 * findDataCallBack. On success it posts a FindCoinsMinutes event, shows a toast and closes the
 * screen; otherwise it shows the failure toast.
 */
package com.zentafen.interact.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentafen.interact.R;
import com.zentafen.interact.entity.SignDayInfo;
import com.zentafen.interact.presenter.InteractPresenter;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;

import java.util.ArrayList;

/**
 * Daily check-in: the days from "dayInfoList" and a button that checks in for today.
 */
public class SignActivity extends BaseMvpActivity<IBaseView, InteractPresenter> implements IBaseView {
    private Button drawBt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_sign);
        return true;
    }

    @Override
    protected void initViews() {
        // A missing extra gives null here and the loop below would throw, so the caller must
        // always pass the list.
        ArrayList<SignDayInfo> dayInfoList = super.getIntent().getParcelableArrayListExtra("dayInfoList");
        LinearLayout daysLayout = super.findViewById(R.id.activity_sign_days_layout);
        drawBt = super.findViewById(R.id.activity_sign_draw_bt);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        titleTv.setText(R.string.lab_daily_check_in);
        // One line per day, e.g. "Day 2: 20 coins (checked in)".
        for (SignDayInfo dayInfo : dayInfoList) {
            TextView dayTv = new TextView(this);
            // signFlag picks the done or pending string, which is filled with the day number and
            // then the coins.
            dayTv.setText(UIHelper.getString(dayInfo.isSignFlag() ? R.string.lab_sign_day_done : R.string.lab_sign_day,
                    dayInfo.getDay(), dayInfo.getCoins()));
            dayTv.setTextSize(16);
            // The text size 16 is in sp, but the vertical padding of 12 is in raw pixels, so the
            // spacing changes with screen density.
            dayTv.setPadding(0, 12, 0, 12);
            daysLayout.addView(dayTv);
        }
    }

    @Override
    protected void initListener() {
        // clickListener comes from the base class and forwards taps to onDelayClick below.
        drawBt.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_sign_draw_bt) {
            // The reply comes back in findDataCallBack.
            mPresenter.signDraw(true);
        }
    }

    @Override
    public InteractPresenter createPresenter() {
        return new InteractPresenter();
    }

    /**
     * A check-in adds coins, so the balance is read again.
     */
    @Override
    public void findDataCallBack(Result result, Object attach) {
        // Success needs both the success flag and code 200; any other code goes to the failure
        // toast, even with the flag set.
        if (result.isSuccess() && result.getCode() == 200) {
            EventBusManager.Instance().post(new FindCoinsMinutes());
            UIHelper.showToast(R.string.lab_success);
            // The screen closes only on success, so a failed check-in can be retried with the
            // button.
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
