/*
 * Adds six advanced filters (member level, living situation, ethnicity, religion, smoking, height)
 * to an inherited search filter screen that already has show-me, age range and distance. Each
 * filter TextView holds its current selection as a list of MutableArray in its tag and a formatted
 * label as its text. initFilterData fills both from a saved JSON condition, resetFilterData
 * returns them to defaults, and the pickers replace them. getFilterCondition reads the tags back
 * into a PreferenceInfo as comma-joined ids. The view fields stay null until initFilterView runs,
 * so the listener, data and reset methods rely on it having run first.
 */
package com.ixvarex.meetup.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.search.entity.SearchParamInfo;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.PreferenceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索过滤
 */
@Route(path = "/app/SearchFragment")
public class SearchFragment extends com.zentafen.search.fragment.SearchFragment<PreferenceInfo> {

    /**
     * 会员等级
     */
    private View memberLevelView;

    /**
     * 居住情况
     */
    private View livingWithView;

    /**
     * 种族
     */
    private View ethnicityView;

    /**
     * 宗教
     */
    private View religionView;

    /**
     * 吸烟
     */
    private View smokingView;

    /**
     * 身高
     */
    private View heightView;

    /**
     * 会员等级
     */
    private TextView memberLevelTv;

    /**
     * 居住情况
     */
    private TextView livingWithTv;

    /**
     * 种族
     */
    private TextView ethnicityTv;

    /**
     * 宗教
     */
    private TextView religionTv;

    /**
     * 吸烟
     */
    private TextView smokingTv;

    /**
     * 身高
     */
    private TextView heightTv;

    /**
     * Binds each extra row (the clickable area) and the TextView that shows its value; shared
     * fields such as showMeTv, ageRangeTv and distanceRg are inherited.
     */
    @Override
    protected void initFilterView(View view) {
        super.initFilterView(view);

        memberLevelView = view.findViewById(R.id.search_filter_item_member_level_view);
        livingWithView = view.findViewById(R.id.search_filter_item_living_with_view);
        ethnicityView = view.findViewById(R.id.search_filter_item_ethnicity_view);
        religionView = view.findViewById(R.id.search_filter_item_religion_view);
        smokingView = view.findViewById(R.id.search_filter_item_smoking_view);
        heightView = view.findViewById(R.id.search_filter_item_height_view);

        memberLevelTv = view.findViewById(R.id.search_filter_item_member_level_tv);
        livingWithTv = view.findViewById(R.id.search_filter_item_living_with_tv);
        ethnicityTv = view.findViewById(R.id.search_filter_item_ethnicity_tv);
        religionTv = view.findViewById(R.id.search_filter_item_religion_tv);
        smokingTv = view.findViewById(R.id.search_filter_item_smoking_tv);
        heightTv = view.findViewById(R.id.search_filter_item_height_tv);
    }

    @Override
    protected void initFilterListener() {
        super.initFilterListener();

        // The member level row gets its own new ClickListener instance, while the other five rows
        // share the inherited clickListener field.
        memberLevelView.setOnClickListener(new ClickListener());
        livingWithView.setOnClickListener(clickListener);
        ethnicityView.setOnClickListener(clickListener);
        religionView.setOnClickListener(clickListener);
        smokingView.setOnClickListener(clickListener);
        heightView.setOnClickListener(clickListener);
    }

    @Override
    protected void initFilterData() {
        // The default "{}" parses to an empty SearchParamInfo on first use, whose condition is
        // null and is replaced just below.
        String tempData = Tools.getDataParam("searchFilterKey", "{}");
        // The anonymous TypeToken keeps the generic argument, so Gson builds the condition as a
        // PreferenceInfo rather than a generic map.
        Type t = new TypeToken<SearchParamInfo<PreferenceInfo>>() {
        }.getType();
        searchParamInfo = new Gson().fromJson(tempData, t);
        PreferenceInfo item = searchParamInfo.getCondition();
        if (item == null) {
            item = new PreferenceInfo();
        }
        // Writing the condition back means later reads of searchParamInfo never see a null
        // condition.
        searchParamInfo.setCondition(item);

        // 展示我
        String gender = item.getGender();
        // An empty saved gender means no choice was stored, so every gender dictionary entry is
        // joined with "," and all genders start selected.
        if (StringUtils.isEmpty(gender)) {
            gender = appendMutableValue(getMutableArrays(new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()}), ",");
        }
        ArrayList<MutableArray> selectData = getSelectData(gender,
                new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()});
        showMeTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeGENDER));
        showMeTv.setTag(selectData);

        // 年龄范围
        String ageRange = item.getAgeRange();
        if (StringUtils.isEmpty(ageRange)) {
            // With no saved range, the default covers the full span: the first and last age
            // entries.
            ageRange = appendMutableValue(getAgeDifferenceMutableArrays(), ",");
        }
        selectData = getSelectData(ageRange, new int[]{PMDataID.SDItemDictionaryTypeAGE.getId()});
        ageRangeTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeAGE));
        ageRangeTv.setTag(selectData);

        // 距离
        distanceRg.clearCheck();
        // With the listener detached, the setChecked call below restores the saved button without
        // raising this fragment's change callback; it is attached again at the end of this step.
        distanceRg.setOnCheckedChangeListener(null);
        String distance = item.getDistanceType();
        RadioButton radioButton = null;
        if (!StringUtils.isEmpty(distance)) {
            // Distance codes "1" to "4" select nearby, car, plane and earth; any other value
            // leaves no button checked.
            if ("1".equals(distance)) {
                radioButton = nearbyRb;
            } else if ("2".equals(distance)) {
                radioButton = carRb;
            } else if ("3".equals(distance)) {
                radioButton = planeRb;
            } else if ("4".equals(distance)) {
                radioButton = earthRb;
            }
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
        }
        distanceRg.setOnCheckedChangeListener(this);

        // 会员等级
        Boolean vipFlag = item.getVipFlag();
        String levels;
        // Maps the three-state vip flag to level ids: true gives "1", false gives "2", null gives
        // "1,2" (both levels); getFilterCondition applies the reverse mapping.
        if (vipFlag != null) {
            levels = vipFlag ? "1" : "2";
        } else {
            levels = "1,2";
        }
        selectData = getSelectData(levels,
                new int[]{PMDataID.SDItemDictionaryTypeMEMBERLEVEL.getId()});
        memberLevelTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeMEMBERLEVEL));
        memberLevelTv.setTag(selectData);

        // 居住情况
        String livingWith = item.getLivingWith();
        selectData = getSelectData(livingWith,
                new int[]{PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()});
        // Living situation is shown with the dictionary text instead of the key, the same choice
        // the dialog callback makes for this field.
        livingWithTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeLIVING_WITH, true));
        livingWithTv.setTag(selectData);

        // 身高
        String height = item.getHeight();
        selectData = getSelectData(height,
                new int[]{PMDataID.SDItemDictionaryTypeHEIGHT.getId()});
        heightTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeHEIGHT));
        heightTv.setTag(selectData);

        // 宗教
        String religion = item.getReligion();
        selectData = getSelectData(religion,
                new int[]{PMDataID.SDItemDictionaryTypeRELIGION.getId()});
        religionTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeRELIGION));
        religionTv.setTag(selectData);

        // 种族
        String ethnicity = item.getEthnicity();
        selectData = getSelectData(ethnicity,
                new int[]{PMDataID.SDItemDictionaryTypeETHNICITY.getId()});
        ethnicityTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeETHNICITY));
        ethnicityTv.setTag(selectData);

        // 烟
        String smoking = item.getSmoking();
        selectData = getSelectData(smoking,
                new int[]{PMDataID.SDItemDictionaryTypeSMOKING.getId()});
        smokingTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeSMOKING));
        smokingTv.setTag(selectData);
    }

    /**
     * 获取选中数据列表值
     *
     * @param selectData    选中数据列表
     * @param pmDataID      字段ID
     * @param isDictionary  是否使用配置值
     * @return 格式化后数据值
     */
    private String getValue(List<MutableArray> selectData,
                            PMDataID pmDataID, boolean isDictionary) {
        // Builds the label by joining each item's key (or dictionary text) with a separator placed
        // only before the second and later items; an empty list gives "".
        StringBuffer stringBuffer = new StringBuffer();
        String tempValue;
        String separator;
        for (MutableArray data : selectData) {
            separator = ", ";
            // Height and age are ranges, so two items with keys "18" and "60" give "18 - 60";
            // gender joins with " & " and every other field with ", ".
            if (pmDataID == PMDataID.SDItemDictionaryTypeHEIGHT
                    || pmDataID == PMDataID.SDItemDictionaryTypeAGE) {
                separator = " - ";
            } else if (pmDataID == PMDataID.SDItemDictionaryTypeGENDER) {
                separator = " & ";
            }

            if (isDictionary) {
                tempValue = data.getDictionary();
            } else {
                tempValue = data.getKey();
            }

            if (!StringUtils.isEmpty(stringBuffer.toString())) {
                tempValue = separator + tempValue;
            }
            stringBuffer.append(tempValue);
        }
        return stringBuffer.toString();
    }

    /**
     * 获取选中数据列表值
     *
     * @param selectData    选中数据列表
     * @param pmDataID      字段ID
     * @return 格式化后数据值
     */
    private String getValue(List<MutableArray> selectData, PMDataID pmDataID) {
        // Uses the key of each item, which is the usual case; only living situation passes true.
        return getValue(selectData, pmDataID, false);
    }

    @Override
    protected void onFilterDelayClick(View v) {
        // Show-me, age range and reset are open to every user; all other rows are checked against
        // the VIP flag below.
        if (v.getId() == R.id.search_filter_item_show_me_view) {
            selectData(showMeTv, R.string.lab_show_me,
                    PMDataID.SDItemDictionaryTypeGENDER, true, true);
        } else if (v.getId() == R.id.search_filter_item_age_range_view) {
            int[] types = new int[]{PMDataID.SDItemDictionaryTypeAGE.getId()};
            selectCombinationData(ageRangeTv, R.string.lab_age_range,
                    types, true, 5, true);
        } else if (v.getId() == R.id.search_filter_item_reset_bt) {
            // After clearing, the submit view is clicked so the reset filter is applied at once
            // instead of waiting for the user.
            resetFilterData();
            filterSubmitView.performClick();
        } else {
            // Non-VIP users never get a picker for the advanced rows; they are sent to the upgrade
            // screen with this event name and index 3.
            if (AppUserManager.Instance().isVipFlag()) {
                if (v.getId() == R.id.search_filter_item_member_level_view) {
                    selectData(memberLevelTv, R.string.lab_member_level,
                            PMDataID.SDItemDictionaryTypeMEMBERLEVEL, true, true);
                } else if (v.getId() == R.id.search_filter_item_living_with_view) {
                    selectData(livingWithTv, R.string.lab_living_with,
                            PMDataID.SDItemDictionaryTypeLIVING_WITH, true, true);
                } else if (v.getId() == R.id.search_filter_item_ethnicity_view) {
                    selectData(ethnicityTv, R.string.lab_ethnicity,
                            PMDataID.SDItemDictionaryTypeETHNICITY, true, true);
                } else if (v.getId() == R.id.search_filter_item_religion_view) {
                    selectData(religionTv, R.string.lab_religion,
                            PMDataID.SDItemDictionaryTypeRELIGION, true, true);
                } else if (v.getId() == R.id.search_filter_item_smoking_view) {
                    selectData(smokingTv, R.string.lab_smoking,
                            PMDataID.SDItemDictionaryTypeSMOKING, true, true);
                } else if (v.getId() == R.id.search_filter_item_height_view) {
                    // Height uses the same combination picker as age range instead of the list
                    // dialog used by the other advanced rows.
                    selectCombinationData(heightTv, R.string.lab_height, new int[]{PMDataID
                            .SDItemDictionaryTypeHEIGHT.getId()}, false, 2, true);
                }
            } else {
                UIHelper.startPlayActivity(
                        "Search_filter_advanced_upgrade_success", 3);
            }
        }
    }

    @Override
    protected PreferenceInfo getFilterCondition() {
        // Starts from a new PreferenceInfo, so any field not set below stays at its default, not
        // at the value saved earlier.
        PreferenceInfo condition = new PreferenceInfo();
        List tvs = new ArrayList<>();
        tvs.add(showMeTv);
        tvs.add(ethnicityTv);
        tvs.add(heightTv);
        tvs.add(religionTv);
        tvs.add(livingWithTv);
        tvs.add(smokingTv);
        tvs.add(ageRangeTv);
        tvs.add(memberLevelTv);

        StringBuffer query;
        ArrayList<MutableArray> datas;
        String value;
        for (Object view : tvs) {
            query = new StringBuffer();
            TextView text = (TextView) view;
            // The tag is whatever initFilterData, resetFilterData or a dialog callback stored
            // last; after a reset the advanced rows hold null.
            datas = (ArrayList) text.getTag();
            // A null or empty selection leaves query empty, so that field is set to "".
            if (datas != null && datas.size() > 0) {
                for (MutableArray data : datas) {
                    if (StringUtils.isEmpty(query.toString())) {
                        query.append(data.getId());
                    } else {
                        query.append("," + data.getId());
                    }
                }
            }

            // Each TextView is matched to its PreferenceInfo setter by view id, so the order of
            // the list above does not matter.
            if (text.getId() == R.id.search_filter_item_show_me_tv) {
                condition.setGender(query.toString());
            } else if (text.getId() == R.id.search_filter_item_ethnicity_tv) {
                condition.setEthnicity(query.toString());
            } else if (text.getId() == R.id.search_filter_item_height_tv) {
                condition.setHeight(query.toString());
            } else if (text.getId() == R.id.search_filter_item_religion_tv) {
                condition.setReligion(query.toString());
            } else if (text.getId() == R.id.search_filter_item_living_with_tv) {
                condition.setLivingWith(query.toString());
            } else if (text.getId() == R.id.search_filter_item_smoking_tv) {
                condition.setSmoking(query.toString());
            } else if (text.getId() == R.id.search_filter_item_age_range_tv) {
                condition.setAgeRange(query.toString());
            } else if (text.getId() == R.id.search_filter_item_member_level_tv) {
                value = query.toString();
                // Reverses the member level mapping: "" or "1,2" gives null (no filter), "1" gives
                // true, and any other value, such as "2", gives false.
                if (StringUtils.isEmpty(value) || "1,2".equals(value)) {
                    condition.setVipFlag(null);
                } else {
                    condition.setVipFlag("1".equals(value));
                }
            }
        }

        // Coordinates are set only when a last known location exists; otherwise latitude and
        // longitude stay unset.
        Location location = AppLocationManager.Instance().getLastKnownLocation();
        if (location != null) {
            condition.setLatitude(String.valueOf(location.getLatitude()));
            condition.setLongitude(String.valueOf(location.getLongitude()));
        }
        // The distance type is the checked button's tag; NO_ID or an empty tag leaves the distance
        // type unset.
        int id = distanceRg.getCheckedRadioButtonId();
        if (id != RadioGroup.NO_ID) {
            RadioButton rb = distanceRg.findViewById(id);
            if (rb != null) {
                value = rb.getTag().toString();
                if (!StringUtils.isEmpty(value)) {
                    condition.setDistanceType(value);
                }
            }
        }
        return condition;
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex() {
        // Pairs the distance upgrade event name with index 3, the same index used for the
        // advanced-filter upgrade call.
        return new PlayEventNameIndex(3, "Search_filter_distance_upgrade_success");
    }

    /**
     * 获取年龄差List值
     *
     * @return MutableArray列表
     */
    private ArrayList<MutableArray> getAgeDifferenceMutableArrays() {
        int[] ft = new int[]{PMDataID.SDItemDictionaryTypeAGE.getId()};
        List<MutableArray> tempAllData = getMutableArrays(ft);
        ArrayList<MutableArray> list = new ArrayList<>();
        // 取首尾两项作为上下限
        if (tempAllData.size() > 1) {
            list.add(tempAllData.get(0));
            list.add(tempAllData.get(tempAllData.size() - 1));
        }
        return list;
    }

    @Override
    protected void resetFilterData() {
        // Sets gender to all entries and age to the full span, clears the five other advanced rows
        // in both text and tag, and sets member level back to both levels.
        super.resetFilterData();
        int[] ft = new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
        List<MutableArray> tempAllData = getMutableArrays(ft);
        showMeTv.setText(getValue(tempAllData, PMDataID.SDItemDictionaryTypeGENDER));
        showMeTv.setTag(tempAllData);

        tempAllData = getAgeDifferenceMutableArrays();
        ageRangeTv.setText(getValue(tempAllData, PMDataID.SDItemDictionaryTypeAGE));
        ageRangeTv.setTag(tempAllData);

        livingWithTv.setText(null);
        livingWithTv.setTag(null);

        heightTv.setText(null);
        heightTv.setTag(null);

        religionTv.setText(null);
        religionTv.setTag(null);

        ethnicityTv.setText(null);
        ethnicityTv.setTag(null);

        smokingTv.setText(null);
        smokingTv.setTag(null);

        initMemberLevel();
    }

    /**
     * 初始化会员等级
     */
    private void initMemberLevel() {
        int[] ft = new int[]{PMDataID.SDItemDictionaryTypeMEMBERLEVEL.getId()};
        // "1,2" selects both levels, which getFilterCondition turns back into a null vip flag.
        List<MutableArray> selectData = getSelectData("1,2", ft);
        memberLevelTv.setText(getValue(selectData, PMDataID.SDItemDictionaryTypeMEMBERLEVEL));
        memberLevelTv.setTag(selectData);
    }

    private void selectData(final TextView textView, int resId,
                            final PMDataID dataID, final boolean isMultiple,
                            boolean isReset) {
        // The dictionary value is a JSON array of rows, each with a first column, a second column
        // and an optional third column.
        KeyValue value = AppDataManager.Instance().findDataById(dataID.getId());
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> args = new Gson().fromJson(value.getValue(), type);

        List<MutableArray> allData;
        String k;
        String v;
        String d;
        Map<String, MutableArray> mutableArrayMap = new LinkedHashMap<>();
        for (int i = 0; i < args.size(); i++) {
            List<String> data = args.get(i);
            // Each MutableArray is built from the second column, then the first, then the third
            // (or null when the row has only two entries).
            k = data.get(1);
            v = data.get(0);
            if (data.size() > 2) {
                d = data.get(2);
            } else {
                d = null;
            }
            // Keyed by the first column in a LinkedHashMap, so rows keep their order, and a
            // repeated first column keeps its first position but takes the later row's object.
            mutableArrayMap.put(v, new MutableArray(k, v, d));
        }

        DataSelectDialog dataSelectDialog =
                new DataSelectDialog();
        allData = new ArrayList<>(mutableArrayMap.values());
        // The current selection from the tag is passed to the dialog as the preselection; it may
        // be null after a reset.
        ArrayList<MutableArray> cacheEtData = (ArrayList<MutableArray>) textView.getTag();
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> selectData) {
                StringBuffer stringBuffer = new StringBuffer();
                String tempValue;
                String separator = ", ";
                for (MutableArray data : selectData) {
                    boolean isValue = dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH;
                    if (isValue) {
                        tempValue = data.getDictionary();
                    } else {
                        tempValue = data.getKey();
                    }
                    if (!StringUtils.isEmpty(stringBuffer.toString())) {
                        tempValue = separator + tempValue;
                    }
                    stringBuffer.append(tempValue);
                }
                textView.setText(stringBuffer.toString());
                textView.setTag(selectData);
            }
        });
        // The dialog reads its options from these argument keys: reset and multiple-choice flags,
        // every option, the current selection and the header title.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", (ArrayList<? extends Parcelable>) allData);
        bundle.putParcelableArrayList("selectData", cacheEtData);
        bundle.putString("headerTitle", UIHelper.getString(resId));
        dataSelectDialog.setArguments(bundle);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dataSelectDialog, "dataSelectDialog");
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved, at the cost of that transaction not being restored with the state.
        ft.commitAllowingStateLoss();
    }

}
