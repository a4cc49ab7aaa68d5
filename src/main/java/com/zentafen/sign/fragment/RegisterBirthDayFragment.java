/*
 * Registration step for the birthday. The button text is the only store of the chosen date:
 * initViews copies basicInfo's birthday into it, the picker's confirm writes to it, getMessage
 * checks that it is not empty, and getBasicInfo copies it back. The picker is seeded from that
 * text, so it reopens on the last choice.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.controls.date.DatePickerDialog;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.presenter.SignPresenter;

import java.util.Calendar;
import java.util.Locale;

/**
 * 注册生日: picked with the date picker and kept as MM-dd-yyyy, the format EditBasicActivity
 * writes.
 */
public class RegisterBirthDayFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private Button birthdayBt;
    private TextView hintTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_birthday, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        birthdayBt = view.findViewById(R.id.fragment_register_birthday_bt);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        // A null birthday leaves the button text empty, which getMessage treats as not chosen.
        birthdayBt.setText(basicInfo.getBirthday());
    }

    @Override
    protected void initListener() {
        birthdayBt.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_birthday_bt) {
            showDatePicker();
        }
    }

    /**
     * Opens on the chosen date, or 18 years back from today when none is chosen yet.
     */
    private void showDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.setOnConfirmListener(new DatePickerDialog.OnConfirmListener() {
            @Override
            public void getValue(int y, int m, int d) {
                // Month and day are zero-padded, the year is not; for example, y 1999, m 3, d 7
                // gives "03-07-1999". Locale.US keeps ASCII digits for the parsing below.
                birthdayBt.setText(String.format(Locale.US, "%02d-%02d-%d", m, d, y));
                // Clears the earlier "select a birthday" message once a date is picked.
                hintTv.setText(null);
            }
        });
        Calendar calendar = Calendar.getInstance();
        String birthday = birthdayBt.getText().toString();
        Bundle bundle = new Bundle();
        if (StringUtils.isEmpty(birthday)) {
            // With no date yet, the picker starts 18 years back on today's month and day; if the
            // current year is Y, it opens at Y - 18.
            bundle.putInt("year", calendar.get(Calendar.YEAR) - 18);
            // Calendar.MONTH is already zero-based, so it goes in unchanged.
            bundle.putInt("month", calendar.get(Calendar.MONTH));
            bundle.putInt("dayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // Splits MM-dd-yyyy into index 0 month, 1 day and 2 year; the month drops by one to
            // the zero-based form the picker takes. For example, "03-07-1999" gives year 1999,
            // month 2, day 7.
            String[] mdy = birthday.split("-");
            bundle.putInt("year", Integer.parseInt(mdy[2]));
            bundle.putInt("month", Integer.parseInt(mdy[0]) - 1);
            bundle.putInt("dayOfMonth", Integer.parseInt(mdy[1]));
        }
        bundle.putString("headerTitle", UIHelper.getString(R.string.lab_birthday));
        datePickerDialog.setArguments(bundle);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(datePickerDialog, "datePickerDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getMessage() {
        // The step shows the message itself and also returns it, so RegisterActivity gets null
        // once a date is set.
        String message = birthdayBt.getText().length() == 0 ? UIHelper.getString(R.string.please_select_birthday) : null;
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Copied at hand-off, not on each pick, so basicInfo holds the old value until
        // RegisterActivity asks for it.
        basicInfo.setBirthday(birthdayBt.getText().toString());
        return basicInfo;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * This step sends no request, so there is no result to handle.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
    }
}
