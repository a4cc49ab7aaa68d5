/*
 * Builds an editor for a list of profile attributes from the ExtraDetailInfo passed in the intent,
 * lets the user change each attribute through a DataSelectDialog, and sends the chosen IDs to the
 * presenter. Each row's value TextView doubles as storage: its tag holds the list of selected
 * MutableArray items. intExtraData fills that tag from the stored IDs, the dialog's confirm
 * listener replaces it, and onDelayClick reads it back to build the request. initViews must read
 * the intent extra before findUserProperties runs, because that method calls its getters.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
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

public class EditExtraActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Parent of the inflated rows; the indexing here expects two children per inflate, so the row
     * for property i is child i * 2 and onDelayClick steps through the children by 2.
     */
    private LinearLayout            contentVg;
    /**
     * Row order on screen follows the order of this list.
     */
    private List<UserProperty>      userProperties;
    /**
     * Must be non-null, since findUserProperties calls its getters without a check.
     */
    private ExtraDetailInfo         extraDetailInfo;
    private View                    rightView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_extra);
        return true;
    }

    @Override
    protected void initViews() {
        // Read first: findUserProperties below depends on this value.
        extraDetailInfo = super.getIntent().getParcelableExtra("extraDetailInfo");
        contentVg = super.findViewById(R.id.activity_edit_extra_content_layout);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView titleView = super.findViewById(R.id.header_layout_content_tv);

        userProperties = findUserProperties();
        titleView.setText(R.string.edit_profile);
        initExtraData();
    }

    private void initExtraData() {
        for (int i = 0; i < userProperties.size(); i++) {
            UserProperty userProperty = userProperties.get(i);
            // With attachToRoot true the call returns the parent rather than the new row, so the
            // row is fetched by index on the next line.
            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);
            LinearLayout layout = (LinearLayout) contentVg.getChildAt(i * 2);
            final TextView titleTv      = layout.findViewById(R.id.edit_user_item_title_tv);
            final TextView valueTv      = layout.findViewById(R.id.edit_user_item_value_tv);
            final View     editView     = layout.findViewById(R.id.edit_user_item_edit_view);
            // Fills in the text and the tag before any click can happen, so the dialog opens with
            // the stored values already selected.
            intExtraData(userProperty.getValue(), userProperty.getDataID(), valueTv);
            titleTv.setText(userProperty.getTitleResId());
            editView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    selectData(valueTv, userProperty.getTitleResId(), userProperty.getDataID(), userProperty.isMultiple());
                }
            });
        }
    }

    /**
     * Parses the dictionary JSON for dataID, where each entry is [key, id] or [key, id,
     * dictionary], and opens a selection dialog that preselects the row's current tag. For
     * example, the entry ["Tall", "3"] becomes MutableArray(id "3", key "Tall", dictionary null).
     */
    private void selectData(final TextView textView,
                            final int title,
                            final int dataID,
                            boolean isMultiple) {
        KeyValue allKeyValue    = AppDataManager.Instance().findDataById(dataID);
        Type     listType       = new TypeToken<List<List<String>>>() {}.getType();
        Gson     gson           = new Gson();
        List<List<String>>  allData = gson.fromJson(allKeyValue.getValue(), listType);

        // LinkedHashMap keeps the JSON order; when two entries share a display key, the later one
        // replaces the earlier one's value but keeps the earlier position.
        Map<String, MutableArray> allArrays = new LinkedHashMap<>();
        for (int i = 0; i < allData.size(); i++) {
            List<String> strings = allData.get(i);
            String id = strings.get(1);
            String key = strings.get(0);
            String dictionary = strings.size() > 2 ? strings.get(2) : null;
            allArrays.put(key, new MutableArray(id, key, dictionary));
        }

        DataSelectDialog selectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allDatas    = new ArrayList<>(allArrays.values());
        // Null when the stored value was empty, because intExtraData returns before it sets a tag.
        ArrayList<MutableArray> selectDatas = (ArrayList<MutableArray>) textView.getTag();
        selectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> data) {
                // For the living-with dictionary the third column is displayed instead of the key.
                boolean isDictionary = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId();
                StringBuffer buffer = new StringBuffer();
                for (MutableArray array : data) {
                    String key = isDictionary ? array.getDictionary() : array.getKey();
                    // Puts a separator before every item except the first, so the keys "A" and "B"
                    // show as "A, B".
                    if (!StringUtils.isEmpty(buffer.toString())) {
                        key = ", " + key;
                    }
                    buffer.append(key);
                }
                textView.setText(buffer.toString());
                // The new selection becomes the row's state, which a later selectData call and
                // onDelayClick both read.
                textView.setTag(data);
            }
        });
        // These argument keys are the ones the dialog reads its configuration from.
        Bundle argument = new Bundle();
        argument.putBoolean("isMultiple", isMultiple);
        argument.putParcelableArrayList("allData", allDatas);
        argument.putParcelableArrayList("selectData", selectDatas);
        argument.putString("headerTitle", UIHelper.getString(title));
        selectDialog.setArguments(argument);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(selectDialog, "dataSelectDialog");
        // Unlike commit, this does not throw when the activity's state has already been saved; the
        // dialog may then be lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Turns a stored comma-separated ID string such as "2,5" into the matching dictionary entries,
     * then sets the row text and tag. An empty or null string returns early and leaves both unset.
     * Matches come out in dictionary order, not in the stored order, and an ID listed twice adds
     * its entry twice.
     */
    private void intExtraData(String id, int dataID, TextView textView) {
        if (StringUtils.isEmpty(id)) return;
        String[]  ids          = id.split(",");
        KeyValue allKeyValue   = AppDataManager.Instance().findDataById(dataID);
        Type     listType      = new TypeToken<List<List<String>>>() {}.getType();
        Gson     gson          = new Gson();
        List<List<String>>  allData = gson.fromJson(allKeyValue.getValue(), listType);

        List<MutableArray> selectArrayList = new ArrayList<>();
        for (int i = 0; i < allData.size(); i++) {
            List<String> strings = allData.get(i);
            String itemId  = strings.get(1);
            String itemKey = strings.get(0);
            String dictionary = strings.size() > 2 ? strings.get(2) : null;
            MutableArray array = new MutableArray(itemId, itemKey, dictionary);
            // An exact string comparison: IDs with spaces around them, as in "2, 5", never match.
            for (String str : ids) {
                if (itemId.equals(str)) {
                    selectArrayList.add(array);
                }
            }
        }

        // Joined the same way as in the dialog's confirm listener, so the first display matches
        // what a later confirm would show.
        StringBuffer buffer = new StringBuffer();
        boolean isDictionary = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId();
        for (MutableArray array : selectArrayList) {
            String key = isDictionary ? array.getDictionary() : array.getKey();
            if (!StringUtils.isEmpty(buffer.toString())) {
                key = ", " + key;
            }
            buffer.append(key);
        }
        textView.setText(buffer.toString());
        textView.setTag(selectArrayList);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        // Builds a new ExtraDetailInfo rather than editing the one passed in, so a field is set
        // only when its row has a non-empty selection.
        int viewID = v.getId();
        if (viewID == R.id.header_layout_right_operate_view) {
            int childCount = contentVg.getChildCount();
            ExtraDetailInfo extraDetailInfo = new ExtraDetailInfo();
            for (int i = 0; i < childCount; i += 2) {
                LinearLayout childView = (LinearLayout) contentVg.getChildAt(i);
                TextView valueTv     = childView.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv     = childView.findViewById(R.id.edit_user_item_title_tv);

                ArrayList<MutableArray> mutableArrays = (ArrayList<MutableArray>) valueTv.getTag();
                // Rows with no tag (empty stored value, never edited) or an empty selection are
                // skipped.
                if (mutableArrays == null || mutableArrays.size() <= 0) continue;

                // IDs are joined with a bare comma, for example "2,5", which is the format
                // intExtraData splits on.
                StringBuffer buffer = new StringBuffer();
                for (MutableArray array : mutableArrays) {
                    buffer.append(StringUtils.isEmpty(buffer.toString()) ? array.getId() : ("," + array.getId()));
                }

                // The setter is chosen by comparing the row's visible title with each label
                // string, so a row title must stay equal to the label string used in
                // findUserProperties; a row with no matching label is silently dropped.
                String title = titleTv.getText().toString();
                if (UIHelper.getString(R.string.lab_living_with).equals(title)) {
                    extraDetailInfo.setLivingWith(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_been_positive_for).equals(title)) {
                    extraDetailInfo.setPositiveFor(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_height).equals(title)) {
                    extraDetailInfo.setHeight(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_body_type).equals(title)) {
                    extraDetailInfo.setBodyType(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_eye_color).equals(title)) {
                    extraDetailInfo.setEyeColor(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_hair_color).equals(title)) {
                    extraDetailInfo.setHairColor(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_ethnicity).equals(title)) {
                    extraDetailInfo.setEthnicity(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_religion).equals(title)) {
                    extraDetailInfo.setReligion(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_personality).equals(title)) {
                    extraDetailInfo.setPersonality(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_languages).equals(title)) {
                    extraDetailInfo.setLanguages(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_education).equals(title)) {
                    extraDetailInfo.setEducation(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_political_beliefs).equals(title)) {
                    extraDetailInfo.setPoliticalBeliefs(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_occupation).equals(title)) {
                    extraDetailInfo.setOccupation(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_annual_income).equals(title)) {
                    extraDetailInfo.setAnnualIncome(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_drinking).equals(title)) {
                    extraDetailInfo.setDrinking(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_smoking).equals(title)) {
                    extraDetailInfo.setSmoking(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_music).equals(title)) {
                    extraDetailInfo.setMusic(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_have_children).equals(title)) {
                    extraDetailInfo.setHaveChildren(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_want_children).equals(title)) {
                    extraDetailInfo.setWantChildren(buffer.toString());
                } else if (UIHelper.getString(R.string.lab_have_pets).equals(title)) {
                    extraDetailInfo.setHavePets(buffer.toString());
                }

            }
            mPresenter.updateExtra(extraDetailInfo, true);
        }
    }

    /**
     * Defines every row as a title, dictionary ID, current stored value and multiple-choice flag.
     * The flag goes to the dialog as "isMultiple" and is true here only for living with,
     * personality, languages and music.
     */
    private List<UserProperty> findUserProperties() {
        List<UserProperty>      userProperties = new ArrayList<>();
        userProperties.add(new UserProperty(R.string.lab_living_with, PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(), extraDetailInfo.getLivingWith(), true));
        userProperties.add(new UserProperty(R.string.lab_been_positive_for, PMDataID.SDItemDictionaryTypePOSITIVE_FOR.getId(), extraDetailInfo.getPositiveFor(), false));
        userProperties.add(new UserProperty(R.string.lab_height, PMDataID.SDItemDictionaryTypeHEIGHT.getId(), extraDetailInfo.getHeight(), false));
        userProperties.add(new UserProperty(R.string.lab_body_type, PMDataID.SDItemDictionaryTypeBODY_TYPE.getId(), extraDetailInfo.getBodyType(), false));
        userProperties.add(new UserProperty(R.string.lab_eye_color, PMDataID.SDItemDictionaryTypeEYE_COLOR.getId(), extraDetailInfo.getEyeColor(), false));
        userProperties.add(new UserProperty(R.string.lab_hair_color, PMDataID.SDItemDictionaryTypeHAIR_COLOR.getId(), extraDetailInfo.getHairColor(), false));
        userProperties.add(new UserProperty(R.string.lab_ethnicity, PMDataID.SDItemDictionaryTypeETHNICITY.getId(), extraDetailInfo.getEthnicity(), false));
        userProperties.add(new UserProperty(R.string.lab_religion, PMDataID.SDItemDictionaryTypeRELIGION.getId(), extraDetailInfo.getReligion(), false));
        userProperties.add(new UserProperty(R.string.lab_personality, PMDataID.SDItemDictionaryTypePERSONALITY.getId(), extraDetailInfo.getPersonality(), true));
        userProperties.add(new UserProperty(R.string.lab_languages, PMDataID.SDItemDictionaryTypeLANGUAGE.getId(), extraDetailInfo.getLanguages(), true));
        userProperties.add(new UserProperty(R.string.lab_education, PMDataID.SDItemDictionaryTypeEDUCATION.getId(), extraDetailInfo.getEducation(), false));
        userProperties.add(new UserProperty(R.string.lab_political_beliefs, PMDataID.SDItemDictionaryTypePOLITICAL.getId(), extraDetailInfo.getPoliticalBeliefs(), false));
        userProperties.add(new UserProperty(R.string.lab_occupation, PMDataID.SDItemDictionaryTypeOCCUPATION.getId(), extraDetailInfo.getOccupation(), false));
        userProperties.add(new UserProperty(R.string.lab_annual_income, PMDataID.SDItemDictionaryTypeINCOME.getId(), extraDetailInfo.getAnnualIncome(), false));
        userProperties.add(new UserProperty(R.string.lab_drinking, PMDataID.SDItemDictionaryTypeDRINKING.getId(), extraDetailInfo.getDrinking(), false));
        userProperties.add(new UserProperty(R.string.lab_smoking, PMDataID.SDItemDictionaryTypeSMOKING.getId(), extraDetailInfo.getSmoking(), false));
        userProperties.add(new UserProperty(R.string.lab_music, PMDataID.SDItemDictionaryTypeMUSIC_PREFER.getId(), extraDetailInfo.getMusic(), true));
        userProperties.add(new UserProperty(R.string.lab_have_children, PMDataID.SDItemDictionaryTypeHAVE_CHILDREN.getId(), extraDetailInfo.getHaveChildren(), false));
        userProperties.add(new UserProperty(R.string.lab_want_children, PMDataID.SDItemDictionaryTypeWANT_CHILDREN.getId(), extraDetailInfo.getWantChildren(), false));
        userProperties.add(new UserProperty(R.string.lab_have_pets, PMDataID.SDItemDictionaryTypeHAVE_PETS.getId(), extraDetailInfo.getHavePets(), false));
        return userProperties;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object callBack) {
        // Success needs both the success flag and code 200. It posts the Me tab type on the event
        // bus, shows a toast and closes the screen; otherwise the result is passed to the toast
        // with a fallback message.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] types = {MainTabType.Me};
            EventBusManager.Instance().post(types);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

}
