/*
 * Edits the user's nickname, gender and birthday. initViews fills the three fields from the
 * "userInfo" intent extra and turns the gender id into a display name using a dictionary found
 * with the subclass's gender params. The selected gender entry is kept as the gender TextView's
 * tag. Every click, save included, needs VIP or the "isFree" extra, and otherwise opens the
 * upgrade screen. The name is edited on a routed screen with request code 20010 and comes back in
 * onActivityResult. Gender uses a select dialog and birthday a date picker. Save builds a new
 * BasicInfo from the three views, and a successful reply refreshes the Me tab and closes the
 * screen.
 */
package com.zentafen.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BasePermissionMvpActivity;
import com.zentafen.library.controls.date.DatePickerDialog;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EditBasicActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    protected View editBirthdayView;
    protected View editGenderView;
    protected View editNameView;
    protected TextView birthdayTv;
    protected TextView genderTv;
    protected TextView nameTv;
    private View rightView;
    /**
     * From the "isFree" extra, default false. When true, editing is allowed without VIP.
     */
    private boolean isFree;

    /**
     * Holds the starting values and is read only in initViews. saveBasicInfo builds its own object
     * from the views instead.
     */
    protected BasicInfo basicInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_basic);
        return true;
    }

    @Override
    protected void initViews() {
        isFree = super.getIntent().getBooleanExtra("isFree", false);
        editBirthdayView = super.findViewById(R.id.activity_edit_birthday_view);
        editGenderView = super.findViewById(R.id.activity_edit_gender_view);
        // The caller must supply this extra. The field setup below reads it without a null check.
        basicInfo = super.getIntent().getParcelableExtra("userInfo");
        editNameView = super.findViewById(R.id.activity_edit_name_view);
        birthdayTv = super.findViewById(R.id.activity_edit_birthday_tv);
        genderTv = super.findViewById(R.id.activity_edit_gender_tv);
        nameTv = super.findViewById(R.id.activity_edit_name_tv);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        birthdayTv.setText(basicInfo.getBirthday());
        nameTv.setText(basicInfo.getNickName());
        initGenderData(basicInfo.getGender());
        contentTv.setText(R.string.edit_profile);
    }

    protected abstract int [] getGenderParams();

    private void initGenderData(int genderId) {
        KeyValue genderKeyValue = AppDataManager.Instance().findDataById(getGenderParams());
        Type type = new TypeToken<List<List<String>>>() {}.getType();
        // The dictionary value is a JSON list of lists. In each inner list, index 0 is the display
        // name, index 1 is the id, and a third entry is optional.
        List<List<String>> statusList = new Gson().fromJson(genderKeyValue.getValue(), type);
        for (List<String> item : statusList) {
            String id = item.get(1);
            String sysName = item.get(0);
            String cnName = item.size() > 2 ? item.get(2) : null;
            MutableArray mutableArray1 = new MutableArray(id, sysName, cnName);
            // Ids are compared as strings: gender 2 matches the inner list whose id is "2". If
            // nothing matches, the text and tag stay unset and save sends gender 0.
            if (id.equals(String.valueOf(genderId))) {
                ArrayList<MutableArray> array = new ArrayList<>();
                array.add(mutableArray1);
                // The tag is a one-element list. saveBasicInfo and selectData read it back as the
                // current selection.
                genderTv.setTag(array);
                genderTv.setText(sysName);
                break;
            }
        }
    }

    @Override
    protected void initListener() {
        editBirthdayView.setOnClickListener(new BaseActivity.ClickListener());
        editGenderView.setOnClickListener(new BaseActivity.ClickListener());
        editNameView.setOnClickListener(new BaseActivity.ClickListener());
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The gate is checked before any branch, so without VIP or isFree even saving opens the
        // upgrade screen.
        if (AppUserManager.Instance().isVipFlag() || isFree) {
            if (v.getId() == R.id.activity_edit_birthday_view) {
                setBirthdayData();
            } else if (v.getId() == R.id.activity_edit_gender_view) {
                selectData(genderTv, R.string.lab_gender, getGenderParams(), false);
            } else if (v.getId() == R.id.activity_edit_name_view) {
                Bundle bundle = new Bundle();
                // The name screen receives limits of 4 to 20 characters and the current name. Its
                // result returns under request code 20010.
                bundle.putInt("minLength", 4);
                bundle.putInt("maxLength", 20);
                bundle.putString("title", UIHelper.getString(R.string.lab_name));
                bundle.putString("hint", UIHelper.getString(R.string.lab_name_title));
                bundle.putString("content", nameTv.getText().toString());
                ARouter.getInstance().build("/app/EditDataActivity").with(bundle).navigation(this, 20010);
            } else if (v.getId() == R.id.header_layout_right_operate_view) {
                saveBasicInfo();
            }
        } else {
            UIHelper.startPlayActivity("Edit_basic_upgrade_success", 0);
        }
    }

    protected void saveBasicInfo () {
        String name = nameTv.getText().toString();
        String birthday = birthdayTv.getText().toString();
        ArrayList<MutableArray> tag = (ArrayList<MutableArray>) genderTv.getTag();
        int gender = 0;
        // The gender id comes from the first tagged entry, and is 0 when there is no tag.
        if (tag != null && tag.size() > 0) {
            String genderId = tag.get(0).getId();
            gender = Integer.parseInt(genderId);
        }
        // A fresh object that shadows the field, filled only from what the three views now show.
        BasicInfo basicInfo = new BasicInfo();
        basicInfo.setBirthday(birthday);
        basicInfo.setGender(gender);
        basicInfo.setNickName(name);
        mPresenter.updateBasic(basicInfo, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for request code 20010 updates the name, read from the "nickName"
        // extra.
        if (requestCode == 20010 && resultCode == RESULT_OK) {
            String nickName = data.getStringExtra("nickName");
            nameTv.setText(nickName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void selectData(TextView tv, int titleId, int[] params, boolean isMore) {
        KeyValue statusKeyValue = AppDataManager.Instance().findDataById(params);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> statusList = new Gson().fromJson(statusKeyValue.getValue(), type);
        // Keyed by display name in dictionary order. Two entries with the same name collapse into
        // one: the later entry wins but keeps the first one's position.
        Map<String, MutableArray> statusMaps = new LinkedHashMap<>();
        for (int i = 0; i < statusList.size(); i++) {
            List<String> item = statusList.get(i);
            String id = item.get(1);
            String sysName = item.get(0);
            String cnName = item.size() > 2 ? item.get(2) : null;
            statusMaps.put(sysName, new MutableArray(id, sysName, cnName));
        }
        DataSelectDialog dataSelectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allArray = new ArrayList<>(statusMaps.values());
        // The current selection is passed in so the dialog can preselect it.
        ArrayList<MutableArray> checkArray = (ArrayList<MutableArray>) tv.getTag();
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> datas) {
                StringBuffer stringBuffer = new StringBuffer();
                for (MutableArray mutableArray : datas) {
                    // Joins the chosen keys with ", ": picks A then B give "A, B". The chosen list
                    // also becomes the new tag.
                    stringBuffer.append((StringUtils.isEmpty(stringBuffer.toString()) ? mutableArray.getKey() : ", " + mutableArray.getKey()));
                }
                tv.setText(stringBuffer.toString());
                tv.setTag(datas);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMultiple", isMore);
        bundle.putParcelableArrayList("allData", allArray);
        bundle.putParcelableArrayList("selectData", checkArray);
        bundle.putString("headerTitle", UIHelper.getString(titleId));
        dataSelectDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dataSelectDialog, "dataSelectDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setBirthdayData() {
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog.setOnConfirmListener(new DatePickerDialog.OnConfirmListener() {
            @Override
            public void getValue(int y, int m, int d) {
                // Written as MM-dd-yyyy with zero padding. For example, getValue(1995, 3, 7) gives
                // "03-07-1995".
                String date = new StringBuilder()
                        .append((m < 10 ? ("0" + m) : m)).append("-")
                        .append((d < 10 ? ("0" + d) : d)).append("-")
                        .append(y).toString();
                birthdayTv.setText(date);
                birthdayTv.setTag(date);
            }
        });
        Calendar birthCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        String birthdayStr = birthdayTv.getText().toString();
        // The default is today minus 18 years. It is used when the field is empty or does not
        // parse with the same pattern the confirm listener writes.
        birthCal.set(Calendar.YEAR, birthCal.get(Calendar.YEAR) - 18);
        Date date = StringUtils.isEmpty(birthdayStr) ? null : Tools.getDate(birthdayStr, "MM-dd-yyyy");
        nowCal.setTime(date == null ? birthCal.getTime() : date);
        Bundle bundle = new Bundle();
        bundle.putInt("year", nowCal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so March is passed as 2.
        bundle.putInt("month", nowCal.get(Calendar.MONTH));
        bundle.putInt("dayOfMonth", nowCal.get(Calendar.DAY_OF_MONTH));
        bundle.putString("headerTitle", UIHelper.getString(R.string.lab_birthday));
        datePickerDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(datePickerDialog, "datePickerDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs both the success flag and code 200. The screen then posts the Me tab,
        // shows a toast and closes.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] type ={MainTabType.Me};
            EventBusManager.Instance().post(type);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
