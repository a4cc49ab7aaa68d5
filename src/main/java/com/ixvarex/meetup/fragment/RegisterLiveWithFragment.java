/*
 * Lets a registration step record who the user lives with, as a multi-choice list drawn from the
 * cached living-with dictionary. initViews binds the views, attaches the click listener and then
 * restores any saved choice from basicInfo into the button. The button is the shared state: its
 * text shows the chosen labels and its tag holds the chosen MutableArray list, written by initData
 * and the dialog's confirm callback. getMessage and getBasicInfo later read that tag to validate
 * the step and to write the ids back as a comma-separated string.
 */
package com.ixvarex.meetup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.sign.fragment.BaseRegisterFragment;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.DistBasicInfo;
import com.ixvarex.meetup.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同住对象
 */
@SuppressWarnings("all")
public class RegisterLiveWithFragment extends BaseRegisterFragment<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Shows the validation message from getMessage and is cleared once a non-empty choice is
     * confirmed.
     */
    private TextView hintTv;
    /**
     * Its tag holds the current selection, which every other method reads or replaces.
     */
    private Button liveWithBt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_register_live_with, container, false);
    }

    /**
     * 初始化视图
     *
     * @param view 根视图对象
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        liveWithBt = view.findViewById(R.id.fragment_register_live_with_bt);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        // Starts with no hint, so the validation message only appears after getMessage runs.
        hintTv.setText(null);
        // The listener must be attached before initData, because initData may call performClick,
        // which only reaches the listener if it is already set.
        initListener();
        initData();
    }

    /**
     * Rebuilds the selection from the stored id string, for example "5,2", by matching each
     * dictionary row's id against the split parts.
     */
    private void initData() {
        DistBasicInfo distBasicInfo = (DistBasicInfo) basicInfo;
        String livingWith = distBasicInfo.getLivingWith();
        if (!StringUtils.isEmpty(livingWith)) {
            String[] split = livingWith.split(",");
            int dataID = PMDataID.SDItemDictionaryTypeLIVING_WITH.getId();
            KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
            Type type = new TypeToken<List<List<String>>>() {
            }.getType();
            // Each row is a list of [key, itemId, optional dictionary label]; rows with only two
            // entries get a null label.
            List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
            List<MutableArray> sdArrays = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                List<String> strings = list.get(i);
                String itemId = strings.get(1);
                String key = strings.get(0);
                String dictionary = null;
                if (strings.size() > 2) dictionary = strings.get(2);
                MutableArray sdArray = new MutableArray(itemId, key, dictionary);
                // Items are added in dictionary order, not stored order, so "5,2" lists the row
                // with id 2 first if it comes first in the dictionary; an id repeated in the
                // string adds its row again.
                for (String str : split) {
                    if (itemId.equals(str)) {
                        sdArrays.add(sdArray);
                    }
                }
            }
            StringBuffer key = new StringBuffer();
            for (MutableArray sdArray : sdArrays) {
                String append = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId() ?
                        sdArray.getDictionary() : sdArray.getKey();
                // Separates labels with ", ", giving text like "A, B".
                if (!StringUtils.isEmpty(key.toString())) {
                    append = ", " + append;
                }
                key.append(append);
            }
            liveWithBt.setText(key.toString());
            // The tag set here is what the dialog later receives as its preselected items.
            liveWithBt.setTag(sdArrays);
        }
        // With nothing restored, a simulated tap opens the selection straight away.
        if (liveWithBt.getText().toString().length() == 0) {
            liveWithBt.performClick();
        }
    }

    @Override
    protected void initListener() {
        liveWithBt.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fragment_register_live_with_bt) {
            selectData((TextView) v, R.string.lab_living_with, PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(), true);
        }
    }

    /**
     * Builds the option list from the same dictionary and shows a DataSelectDialog seeded with the
     * current tag as the preselection.
     */
    private void selectData(TextView textView, int headerTitleId, int dataID, boolean isMultiple) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        Map<String, MutableArray> maps = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            List<String> strings = list.get(i);
            String itemId = strings.get(1);
            String key = strings.get(0);
            String dictionary = null;
            if (strings.size() > 2) dictionary = strings.get(2);
            // Keyed by the display key, so two rows with the same key collapse into one entry that
            // keeps the first row's position but the later row's values.
            maps.put(key, new MutableArray(itemId, key, dictionary));
        }
        DataSelectDialog selectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allData = new ArrayList<>(maps.values());
        ArrayList<MutableArray> selData = (ArrayList<MutableArray>) textView.getTag();
        selectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> selectData) {
                StringBuffer key = new StringBuffer();
                for (MutableArray sdArray : selectData) {
                    String append = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId() ?
                            sdArray.getDictionary() : sdArray.getKey();
                    if (!StringUtils.isEmpty(key.toString())) {
                        append = ", " + append;
                    }
                    key.append(append);
                }
                // An empty confirmation leaves any earlier hint text in place.
                if (!StringUtils.isEmpty(key.toString())) {
                    hintTv.setText(null);
                }
                textView.setText(key.toString());
                // Replacing the tag is what getMessage and getBasicInfo see afterwards.
                textView.setTag(selectData);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allData);
        bundle.putParcelableArrayList("selectData", selData);
        bundle.putString("headerTitle", UIHelper.getString(headerTitleId));
        selectDialog.setArguments(bundle);
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(selectDialog, "dataSelectDialog");
        // Allows the dialog to be added even after the activity saved its state, without throwing
        // IllegalStateException, at the cost of it not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getMessage() {
        String message = null;
        List<MutableArray> data = (List<MutableArray>) liveWithBt.getTag();
        if (data == null || data.size() == 0) {
            message = UIHelper.getString(R.string.please_select_live_with_type);
        }
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        List<MutableArray> data = (List<MutableArray>) liveWithBt.getTag();
        StringBuffer key = new StringBuffer();
        for (MutableArray sdArray : data) {
            key.append(StringUtils.isEmpty(key.toString()) ? sdArray.getId() : "," + sdArray.getId());
        }
        DistBasicInfo distBasicInfo = (DistBasicInfo) basicInfo;
        distBasicInfo.setLivingWith(key.toString());
        return distBasicInfo;
    }

    /**
     * Empty because the options come from locally cached dictionary data and no request is made
     * here.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {

    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }
}
