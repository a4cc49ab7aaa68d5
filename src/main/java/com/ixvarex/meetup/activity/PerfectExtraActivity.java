/*
 * Lets the user fill in the dictionary-based profile fields listed in the "undoneExtras" intent
 * extra and saves them through UserPresenter.updateExtra. initViews inflates one row per
 * UserProperty and shows its saved IDs decoded into readable labels, and each row's value TextView
 * keeps its current selection as a list of MutableArray in its tag. The row's edit view opens
 * DataSelectDialog, whose confirmation replaces that text and tag. The header save button reads
 * every tag back, joins the IDs and stores them in an ExtraDetailInfo by matching the row title. A
 * successful reply finishes the screen, and the back key is disabled.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.entity.UserProperty;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PerfectExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private LinearLayout contentVg;

    private View rightView;

    /**
     * Properties to show, one row each in list order; null from the intent becomes an empty list,
     * which leaves the screen without rows.
     */
    private ArrayList<UserProperty> undoneExtras;

    /**
     * Existing values from the intent; onDelayClick writes into this same object, so fields of
     * rows left without a selection keep their incoming values.
     */
    private ExtraDetailInfo extraDetailInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_perfect_extra);
        return true;
    }

    @Override
    protected void initViews() {
        this.undoneExtras = super.getIntent().getParcelableArrayListExtra("undoneExtras");
        this.extraDetailInfo = super.getIntent().getParcelableExtra("extraDetailInfo");
        this.contentVg = super.findViewById(R.id.activity_perfect_extra_content_layout);
        this.rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        if (undoneExtras == null) {
            undoneExtras = new ArrayList<>();
        }
        headerContentTv.setText(R.string.edit_profile);
        //屏蔽返回按键,只能点击右上角确定才能操作
        isShowBackBut = false;
        //2.初始化指定选项
        initExtraData();
    }

    //2.初始化指定选项
    private void initExtraData() {
        for (int i = 0; i < undoneExtras.size(); i++) {
            UserProperty userProperty = undoneExtras.get(i);
            // Inflating with attachToRoot true appends to contentVg. The index i * 2 below assumes
            // every inflation of edit_user_item adds exactly two children with the row
            // LinearLayout first; for example, the third property (i = 2) is child 4. onDelayClick
            // walks the container with the same stride of 2, so both must change together.
            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);
            // contentVg is the container, and itemLayout is the current row.
            LinearLayout itemLayout = (LinearLayout) contentVg.getChildAt(i * 2);
            TextView titleTv = itemLayout.findViewById(R.id.edit_user_item_title_tv);
            final TextView valueTv = itemLayout.findViewById(R.id.edit_user_item_value_tv);
            View editView = itemLayout.findViewById(R.id.edit_user_item_edit_view);
            //2.1初始化每个UserProperty已选中的数据
            String value = userProperty.getValue();
            int dataID = userProperty.getDataID();
            intExtraData(value, dataID, valueTv);
            //2.2显示标题+设置监听器
            titleTv.setText(userProperty.getTitleResId());
            // The listener reads userProperty when clicked, and selectData reads the value
            // TextView's tag at that moment, so the dialog opens with the latest choice.
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    selectData(valueTv, userProperty.getTitleResId(), userProperty.getDataID(), userProperty.isMultiple());
                }
            });
        }
    }

    //2.1初始化每个UserProperty已选中的数据
    private void intExtraData(String value, int dataID, TextView valueTv) {
        // An empty saved value leaves both text and tag unset; a null tag makes selectData open
        // with no preselection and onDelayClick skip the row.
        if (StringUtils.isEmpty(value)) {
            //服务端未保存数据,则不需要显示任何数据
            return;
        }
        //将已保存的数据使用逗号分隔成数组
        String[] values = value.split(",");
        //获取指定的字典数据,每个item的格式为[key, id, dictionary]
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        // The code reads indices 0 and 1 from every dictionary entry and index 2 only when the
        // entry has it.
        Type jsonArray = new TypeToken<List<List<String>>>() {
        }.getType();
        //将数据转成List<List<String>>类型
        List<List<String>> array = new Gson().fromJson(keyValue.getValue(), jsonArray);
        List<MutableArray> selectArrays = new ArrayList<>();
        //遍历所有的item
        for (int i = 0; i < array.size(); i++) {
            //获取每个item的数据
            List<String> temp = array.get(i);
            //获取每个item的ID
            String id = temp.get(1);
            //获取每个item的key的值
            String key = temp.get(0);
            String dictionary = null;
            //增加数组长度的边界判断
            if (temp.size() > 2) {
                //获取每个item的dictionary的值
                dictionary = temp.get(2);
            }
            MutableArray mutableArray = new MutableArray(id, key, dictionary);
            //后台服务器返回和保存的是id
            for (String value1 : values) {
                if (id.equals(value1)) {
                    selectArrays.add(mutableArray);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        //遍历所有的item
        for (MutableArray mutableArray : selectArrays) {
            //注意:TextView显示Key即可,Living With数据显示dictionary
            String text = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId() ? mutableArray.getDictionary() : mutableArray.getKey();
            // Texts are joined with ", ", e.g. "Tall" and "Slim" give "Tall, Slim".
            sb.append(StringUtils.isEmpty(sb.toString()) ? text : ", " + text);
        }
        valueTv.setText(sb.toString());
        //设置TextView所有存储的数据
        valueTv.setTag(selectArrays);
    }

    //弹出多选或者单选弹框
    private void selectData(final TextView valueTv, int titleResID, final int dataID, boolean isMultiple) {
        //获取指定的字典数据,每个item的格式为[key, id, dictionary]
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        Type jsonArray = new TypeToken<List<List<String>>>() {
        }.getType();
        //将数据转成List<List<String>>类型
        List<List<String>> array = new Gson().fromJson(keyValue.getValue(), jsonArray);
        // Entries are keyed by their display key, so two entries sharing a key collapse into the
        // later one's ID and third text while keeping the first one's position in the list order.
        Map<String, MutableArray> mapArray = new LinkedHashMap<>();
        //遍历所有的item
        for (int i = 0; i < array.size(); i++) {
            //获取每个item的数据
            List<String> temp = array.get(i);
            //获取每个item的ID
            String id = temp.get(1);
            //获取每个item的key的值
            String key = temp.get(0);
            String dictionary = null;
            //增加数组长度的边界判断
            if (temp.size() > 2) {
                //获取每个item的dictionary的值
                dictionary = temp.get(2);
            }
            mapArray.put(key, new MutableArray(id, key, dictionary));
        }
        DataSelectDialog dataSelectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allArrays = new ArrayList<>(mapArray.values());
        //获取valueTv已选中的数据
        @SuppressWarnings("unchecked")
        ArrayList<MutableArray> selectArrays = (ArrayList<MutableArray>) valueTv.getTag();
        // On confirm, the chosen list replaces both the shown text and the tag, using the same
        // label rule as intExtraData: the third dictionary text for the Living With data ID, and
        // the key otherwise.
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> data) {
                //用于拼接显示的文本
                StringBuffer stringBuffer1 = new StringBuffer();
                //遍历所有的item
                for (MutableArray mutableArray : data) {
                    String text;
                    boolean isLivingWith = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId();
                    if (isLivingWith) {
                        //注意:对Living With数据,显示的是dictionary
                        text = mutableArray.getDictionary();
                    } else {
                        //对普通数据,显示的是key
                        text = mutableArray.getKey();
                    }
                    stringBuffer1.append(StringUtils.isEmpty(stringBuffer1.toString()) ? text : ", " + text);
                }
                valueTv.setText(stringBuffer1.toString());
                //设置TextView所有存储的数据
                valueTv.setTag(data);
            }
        });
        Bundle bundle = new Bundle();
        //是否支持多选
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allArrays);
        // selectArrays may be null when nothing was saved or chosen yet for this row.
        bundle.putParcelableArrayList("selectData", selectArrays);
        //设置标题
        bundle.putString("headerTitle", UIHelper.getString(titleResID));
        dataSelectDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(dataSelectDialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, at the cost that the dialog may not be restored afterwards.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // count covers every child of contentVg, two per property row.
            int count = contentVg.getChildCount();
            // Falls back to a new ExtraDetailInfo when none came with the intent; otherwise the
            // incoming object is filled in place.
            ExtraDetailInfo extraDetailInfo = this.extraDetailInfo;
            if (extraDetailInfo == null) {
                extraDetailInfo = new ExtraDetailInfo();
            }
            //循环容器中所有的布局,每2个为一组
            for (int i = 0; i < count; i += 2) {
                LinearLayout itemLayout = (LinearLayout) contentVg.getChildAt(i);
                TextView valueTv = itemLayout.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv = itemLayout.findViewById(R.id.edit_user_item_title_tv);
                //判断是否已选数据，若有就加到数组中
                //获取valueTv已选中的数据
                @SuppressWarnings("unchecked")
                ArrayList<MutableArray> selectArrays = (ArrayList<MutableArray>) valueTv.getTag();
                // Rows with no tag or an empty selection are skipped, so they cannot clear a value
                // already present in extraDetailInfo.
                if (selectArrays != null && selectArrays.size() > 0) {
                    //遍历所有的MutableArray
                    StringBuffer stringBuffer = new StringBuffer();
                    for (MutableArray mutableArray : selectArrays) {
                        //注意：使用逗号分隔不同的选择
                        String identify = mutableArray.getId();
                        // IDs are joined with a plain comma; for example, 3 and 7 give "3,7", the
                        // form intExtraData splits on when the screen is opened again.
                        stringBuffer.append(StringUtils.isEmpty(stringBuffer.toString()) ? identify : "," + identify);
                    }
                    String title = titleTv.getText().toString();
                    //使用String传递给后台ID值
                    if (UIHelper.getString(R.string.lab_living_with).equals(title)) {
                        extraDetailInfo.setLivingWith(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_been_positive_for).equals(title)) {
                        extraDetailInfo.setPositiveFor(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_height).equals(title)) {
                        extraDetailInfo.setHeight(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_body_type).equals(title)) {
                        extraDetailInfo.setBodyType(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_eye_color).equals(title)) {
                        extraDetailInfo.setEyeColor(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_hair_color).equals(title)) {
                        extraDetailInfo.setHairColor(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_ethnicity).equals(title)) {
                        extraDetailInfo.setEthnicity(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_religion).equals(title)) {
                        extraDetailInfo.setReligion(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_personality).equals(title)) {
                        extraDetailInfo.setPersonality(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_languages).equals(title)) {
                        extraDetailInfo.setLanguages(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_education).equals(title)) {
                        extraDetailInfo.setEducation(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_political_beliefs).equals(title)) {
                        extraDetailInfo.setPoliticalBeliefs(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_occupation).equals(title)) {
                        extraDetailInfo.setOccupation(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_annual_income).equals(title)) {
                        extraDetailInfo.setAnnualIncome(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_drinking).equals(title)) {
                        extraDetailInfo.setDrinking(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_smoking).equals(title)) {
                        extraDetailInfo.setSmoking(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_music).equals(title)) {
                        extraDetailInfo.setMusic(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_have_children).equals(title)) {
                        extraDetailInfo.setHaveChildren(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_want_children).equals(title)) {
                        extraDetailInfo.setWantChildren(stringBuffer.toString());
                    } else if (UIHelper.getString(R.string.lab_have_pets).equals(title)) {
                        extraDetailInfo.setHavePets(stringBuffer.toString());
                    }
                }
            }
            //更新Extra
            mPresenter.updateExtra(extraDetailInfo, true);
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
        // Success needs both isSuccess() and code 200. Then the Card and Me tab types go out on
        // the event bus and the screen closes; otherwise a toast shows the result or a network
        // failure text.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] tabTypes = {MainTabType.Card, MainTabType.Me};
            EventBusManager.Instance().post(tabTypes);
            UIHelper.log("更新用户字典信息成功.");
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

}
