/*
 * Shows eight preference rows built from the cached user's stored preferences. The user picks
 * values through selection dialogs, and the result is sent to the presenter to be saved. initViews
 * loads the preferences, builds the row list and inflates the rows. Each row's value TextView
 * keeps its current selection as a list of MutableArray in its tag: the initial fill and the
 * dialogs write it, and the save click reads it. Saving builds a new PreferenceInfo by matching
 * each row's title text and calls updatePreference, and findDataCallBack caches the returned
 * preferences and closes the screen.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.DataSelectDialog;
import com.zentafen.library.view.SectionSelectDialog;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.entity.PreferenceInfo;
import com.ixvarex.meetup.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/app/EditPreferencesActivity")
public class EditPreferencesActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Holds the inflated rows; the code treats every second child, starting at index 0, as a row.
     */
    private LinearLayout contentVg;
    private View rightView;
    /**
     * Preferences loaded at start, which findUserProperties reads, so it must be set first. Saving
     * builds a separate PreferenceInfo instead of changing this one.
     */
    private PreferenceInfo preferenceInfo;
    /**
     * Rows in display order; entry i corresponds to child i*2 of contentVg.
     */
    private List<UserProperty> userProperties;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_edit_preferences);
        return true;
    }

    @Override
    protected void initViews() {
        // The cast expects the cached user info to be an AppUserInfo. A user with no stored
        // preferences gets an empty PreferenceInfo, so findUserProperties always has an object to
        // read.
        AppUserInfo appUserInfo = (AppUserInfo) AppUserManager.Instance().getUserInfo();
        preferenceInfo = appUserInfo.getPreference();
        if (preferenceInfo == null) {
            preferenceInfo = new PreferenceInfo();
        }
        contentVg = findViewById(R.id.activity_edit_preferences_content_layout);
        rightView = findViewById(R.id.header_layout_right_operate_view);
        TextView titleTv = findViewById(R.id.header_layout_content_tv);
        // Must come after preferenceInfo is set, and initExtraData below needs both this list and
        // contentVg.
        userProperties = findUserProperties();
        titleTv.setText(R.string.lab_preferences_title);
        initExtraData();
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            int childCount = contentVg.getChildCount();
            // A new object, so a row with no selection leaves its field unset instead of carrying
            // over the old value.
            PreferenceInfo preferenceInfo = new PreferenceInfo();
            // Steps by two to match initExtraData, which reads rows back at even indices.
            for (int i = 0; i < childCount; i += 2) {
                LinearLayout childAt = (LinearLayout) contentVg.getChildAt(i);
                TextView valueTv = childAt.findViewById(R.id.edit_user_item_value_tv);
                TextView titleTv = childAt.findViewById(R.id.edit_user_item_title_tv);
                // The tag is the row's current selection, set by intExtraData or a dialog; a
                // missing or empty tag skips the row.
                ArrayList<MutableArray> mutableArrays = (ArrayList<MutableArray>) valueTv.getTag();
                if (mutableArrays != null && mutableArrays.size() > 0) {
                    StringBuffer valueSb = new StringBuffer();
                    for (MutableArray mutableArray : mutableArrays) {
                        // Joins ids with bare commas, e.g. ids 2 and 5 give "2,5", the form
                        // intExtraData later splits on commas.
                        valueSb.append((StringUtils.isEmpty(valueSb.toString()) ?
                                mutableArray.getId() : ("," + mutableArray.getId())));
                    }
                    String titleStr = titleTv.getText().toString();
                    // The field is picked by comparing the displayed title to string resources, so
                    // a row whose title matches none of them is ignored.
                    if (UIHelper.getString(R.string.lab_show_me).equals(titleStr)) {
                        preferenceInfo.setGender(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_age_range).equals(titleStr)) {
                        preferenceInfo.setAgeRange(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_allow_contact).equals(titleStr)) {
                        preferenceInfo.setContactsGender(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_living_with).equals(titleStr)) {
                        preferenceInfo.setLivingWith(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_height).equals(titleStr)) {
                        preferenceInfo.setHeight(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_religion).equals(titleStr)) {
                        preferenceInfo.setReligion(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_ethnicity).equals(titleStr)) {
                        preferenceInfo.setEthnicity(valueSb.toString());
                    } else if (UIHelper.getString(R.string.lab_smoking).equals(titleStr)) {
                        preferenceInfo.setSmoking(valueSb.toString());
                    }
                }
            }
            // The outcome of the save arrives in findDataCallBack.
            mPresenter.updatePreference(preferenceInfo, true);
        }
    }

    /**
     * Inflates one edit_user_item per property into contentVg and reads it back at child i*2,
     * which assumes each inflation adds two children. Each row is filled from its stored value,
     * titled, and given a click handler that opens the matching dialog.
     */
    private void initExtraData() {
        for (int i = 0; i < userProperties.size(); i++) {
            UserProperty userProperty = userProperties.get(i);
            LayoutInflater.from(this).inflate(R.layout.edit_user_item, contentVg, true);

            LinearLayout editItem = (LinearLayout) contentVg.getChildAt(i * 2);
            TextView titleTv = editItem.findViewById(R.id.edit_user_item_title_tv);
            TextView valueTv = editItem.findViewById(R.id.edit_user_item_value_tv);
            View editItemView = editItem.findViewById(R.id.edit_user_item_edit_view);
            // Every row except show-me and age range carries the VIP icon; the click handler below
            // applies the same test.
            if ((userProperty.getTitleResId() != R.string.lab_show_me &&
                    userProperty.getTitleResId() != R.string.lab_age_range)) {
                titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_small, 0);
            }
            intExtraData(userProperty.getValue(), userProperty.getDataID(), valueTv);
            titleTv.setText(userProperty.getTitleResId());
            editItemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    boolean isNeedVip = false;
                    if (userProperty.getTitleResId() != R.string.lab_show_me &&
                            userProperty.getTitleResId() != R.string.lab_age_range) {
                        isNeedVip = true;
                    }
                    // A user without the VIP flag who taps a VIP row goes to startPlayActivity and
                    // no dialog opens.
                    if (!AppUserManager.Instance().isVipFlag() && isNeedVip) {
                        UIHelper.startPlayActivity("Edit_preferences_upgrade_success", 0);
                        return;
                    }
                    // Age range opens the section picker keeping the first and last dictionary
                    // entries, with difference 5; height drops those two entries, with difference
                    // 2.
                    if (userProperty.getTitleResId() == R.string.lab_age_range) {
                        selectCombinationData(valueTv, PMDataID.SDItemDictionaryTypeAGE, R.string.lab_age_range,
                                true, 5, false);
                    } else if (userProperty.getTitleResId() == R.string.lab_height) {
                        selectCombinationData(valueTv, PMDataID.SDItemDictionaryTypeHEIGHT, R.string.lab_height,
                                false, 2, true);
                    } else {
                        // Passed negated, so the dialog's isReset is false for the show-me and
                        // allow-contact rows and true for living-with, religion, ethnicity and
                        // smoking.
                        boolean isReset = userProperty.getTitleResId() == R.string.lab_show_me ||
                                userProperty.getTitleResId() == R.string.lab_allow_contact;
                        selectData(valueTv, userProperty.getTitleResId(), userProperty.getDataID(),
                                userProperty.isMultiple(), !isReset);
                    }
                }
            });
        }
    }

    /**
     * Opens a DataSelectDialog listing every entry of dictionary dataID, preselecting the row's
     * tag; on confirm it rewrites the row's text and tag.
     */
    private void selectData(final TextView textView, int headerTitle, final int dataID, boolean isMultiple, boolean isReset) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataID);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        // Each dictionary entry is a string list read as element 0 = value, element 1 = key and an
        // optional element 2 = dictionary; each entry needs at least two elements.
        final List<List<String>> datas = new Gson().fromJson(keyValue.getValue(), type);

        // Keyed by element 0 in insertion order, so the dialog lists entries in dictionary order;
        // a repeated element 0 replaces the earlier entry but keeps its position.
        final Map<String, MutableArray> mutableArrayHashMap = new LinkedHashMap<>();
        for (int i = 0; i < datas.size(); i++) {
            List<String> objects = datas.get(i);
            String key = objects.get(1);
            String value = objects.get(0);
            String dictionary = null;
            if (objects.size() > 2) {
                dictionary = objects.get(2);
            }
            mutableArrayHashMap.put(value, new MutableArray(key, value, dictionary));
        }

        DataSelectDialog dataSelectDialog = new DataSelectDialog();
        ArrayList<MutableArray> allData = new ArrayList<>(mutableArrayHashMap.values());
        ArrayList<MutableArray> selectData = (ArrayList<MutableArray>) textView.getTag();
        dataSelectDialog.setOnConfirmListener(new DataSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(List<MutableArray> data) {
                StringBuffer sb = new StringBuffer();
                for (MutableArray mutableArray : data) {
                    String valueStr = null;
                    // Living-with rows display the dictionary element and other rows the key,
                    // joined with ", ".
                    if (dataID == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()) {
                        valueStr = mutableArray.getDictionary();
                    } else {
                        valueStr = mutableArray.getKey();
                    }
                    sb.append((StringUtils.isEmpty(sb.toString()) ?
                            valueStr : (", " + valueStr)));
                }
                textView.setText(sb.toString());
                // The confirmed list becomes the selection that saving and the next dialog open
                // read.
                textView.setTag(data);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReset", isReset);
        bundle.putBoolean("isMultiple", isMultiple);
        bundle.putParcelableArrayList("allData", allData);
        bundle.putParcelableArrayList("selectData", selectData);
        bundle.putString("headerTitle", UIHelper.getString(headerTitle));
        dataSelectDialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dataSelectDialog, "dataSelectDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens a SectionSelectDialog to pick a min and max position in a list of dictionary values,
     * then writes the chosen pair back to the row.
     */
    private void selectCombinationData(final TextView textView, PMDataID pmDataID, int headerTitle,
                                       boolean isContainFirstData, int difference, boolean isReset) {
        KeyValue childData = AppDataManager.Instance().findDataById(pmDataID.getId());
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> datas = new Gson().fromJson(childData.getValue(), type);
        final Map<String, MutableArray> mutableArrayHashMaps = new LinkedHashMap<>();
        final ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            List<String> objects = datas.get(i);
            String key = objects.get(1);
            String value = objects.get(0);
            String dictionary = null;
            if (objects.size() > 2) {
                dictionary = objects.get(2);
            }
            mutableArrayHashMaps.put(value, new MutableArray(key, value, dictionary));
            // Only values go into keys, the list the picker indexes. Unless isContainFirstData is
            // set, the first and last entries are left out: with 6 entries, keys holds entries 1
            // to 4, while the map still holds all 6.
            if ((i != 0 && i != (datas.size() - 1)) || isContainFirstData) {
                keys.add(value);
            }
        }
        SectionSelectDialog sectionSelectDialog = new SectionSelectDialog();
        sectionSelectDialog.setOnConfirmListener(new SectionSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(int min, int max) {
                StringBuffer sb = new StringBuffer();
                ArrayList<MutableArray> mutableArrays = new ArrayList<>();
                // If either index is -198, the row is cleared, leaving empty text and an empty
                // tag.
                if (min != -198 && max != -198) {
                    MutableArray minMutableArray = mutableArrayHashMaps.get(keys.get(min));
                    MutableArray maxMutableArray = mutableArrayHashMaps.get(keys.get(max));
                    // The max entry is added first, so the text reads max key, " - ", min key, and
                    // the tag holds [max, min].
                    mutableArrays.add(maxMutableArray);
                    mutableArrays.add(minMutableArray);
                    for (MutableArray mutableArray : mutableArrays) {
                        sb.append((StringUtils.isEmpty(sb.toString()) ? (mutableArray.getKey()) :
                                (" - " + mutableArray.getKey())));
                    }
                }
                textView.setText(sb.toString());
                textView.setTag(mutableArrays);
            }
        });
        Bundle bundle = new Bundle();
        // Without a two-item tag both starting positions stay 0; a key absent from keys makes
        // indexOf return -1.
        int min = 0, max = 0;
        ArrayList<MutableArray> mutableArrays = (ArrayList<MutableArray>) textView.getTag();
        if (mutableArrays != null && mutableArrays.size() == 2) {
            MutableArray array = mutableArrays.get(0);
            MutableArray mutableArray1 = mutableArrays.get(1);
            min = keys.indexOf(array.getKey());
            max = keys.indexOf(mutableArray1.getKey());
        }
        bundle.putInt("minValue", min);
        bundle.putInt("maxValue", max);
        bundle.putBoolean("isReset", isReset);
        bundle.putStringArrayList("data", keys);
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", UIHelper.getString(headerTitle));
        sectionSelectDialog.setArguments(bundle);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(sectionSelectDialog, "sectionSelectDialog");
        ft.commitAllowingStateLoss();
    }


    /**
     * Fills a row at start from its stored comma-separated value; an empty value leaves the row
     * blank with no tag.
     */
    private void intExtraData(String valueData, int dataId, TextView valueTv) {
        if (StringUtils.isEmpty(valueData)) {
            return;
        }
        String[] selfValues = valueData.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(dataId);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> datas = new Gson().fromJson(keyValue.getValue(), type);
        List<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            List<String> objects = datas.get(i);
            String key = objects.get(1);
            String value = objects.get(0);
            String dictionary = null;
            if (objects.size() > 2) {
                dictionary = objects.get(2);
            }
            MutableArray mutableArray = new MutableArray(key, value, dictionary);
            // Keeps dictionary entries whose key equals a stored id, in dictionary order. For
            // example, stored "3,1" yields key 1's entry before key 3's, and an id listed twice
            // adds its entry twice.
            for (String id : selfValues) {
                if (key.equals(id)) {
                    mutableArrays.add(mutableArray);
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        for (MutableArray mutableArray : mutableArrays) {
            String valueStr = null;
            if (dataId == PMDataID.SDItemDictionaryTypeLIVING_WITH.getId()) {
                valueStr = mutableArray.getDictionary();
            } else {
                valueStr = mutableArray.getKey();
            }
            String separator = ", ";
            // Height and age rows join with " - ", as the section picker does; other rows use ",
            // ".
            if (dataId == PMDataID.SDItemDictionaryTypeHEIGHT.getId() ||
                    dataId == PMDataID.SDItemDictionaryTypeAGE.getId()) {
                separator = " - ";
            }
            sb.append((StringUtils.isEmpty(sb.toString()) ?
                    valueStr : (separator + valueStr)));
        }
        valueTv.setText(sb.toString());
        valueTv.setTag(mutableArrays);
    }

    /**
     * Builds the rows in display order, each with its title, dictionary id and stored value;
     * show-me and allow-contact share the gender dictionary.
     */
    private List<UserProperty> findUserProperties() {
        List<UserProperty> userProperties = new ArrayList<>();
        userProperties.add(new UserProperty(R.string.lab_show_me, PMDataID.SDItemDictionaryTypeGENDER.getId(),
                preferenceInfo.getGender(), true));
        userProperties.add(new UserProperty(R.string.lab_age_range, PMDataID.SDItemDictionaryTypeAGE.getId(),
                preferenceInfo.getAgeRange(), true));
        userProperties.add(new UserProperty(R.string.lab_allow_contact, PMDataID.SDItemDictionaryTypeGENDER.getId(),
                preferenceInfo.getContactsGender(), true));
        userProperties.add(new UserProperty(R.string.lab_living_with, PMDataID.SDItemDictionaryTypeLIVING_WITH.getId(),
                preferenceInfo.getLivingWith(), true));
        userProperties.add(new UserProperty(R.string.lab_height, PMDataID.SDItemDictionaryTypeHEIGHT.getId(),
                preferenceInfo.getHeight(), true));
        userProperties.add(new UserProperty(R.string.lab_religion, PMDataID.SDItemDictionaryTypeRELIGION.getId(),
                preferenceInfo.getReligion(), true));
        userProperties.add(new UserProperty(R.string.lab_ethnicity, PMDataID.SDItemDictionaryTypeETHNICITY.getId(),
                preferenceInfo.getEthnicity(), true));
        userProperties.add(new UserProperty(R.string.lab_smoking, PMDataID.SDItemDictionaryTypeSMOKING.getId(),
                preferenceInfo.getSmoking(), true));
        return userProperties;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * On success with code 200, the returned object, cast to PreferenceInfo, replaces the cached
     * user's preferences. The three tab types are posted on the event bus and the screen closes.
     * Otherwise a failure toast shows and the screen stays open.
     */
    @Override
    public void findDataCallBack(Result r, Object object) {
        if (r.isSuccess() && r.getCode() == 200) {
            MainTabType[] mainTabTypes = new MainTabType[3];
            mainTabTypes[0] = MainTabType.Card;
            mainTabTypes[1] = MainTabType.Me;
            mainTabTypes[2] = MainTabType.Search;
            AppUserInfo appUserInfo = (AppUserInfo) AppUserManager.Instance().getUserInfo();
            appUserInfo.setPreference((PreferenceInfo) object);
            AppUserManager.Instance().setUserInfo(appUserInfo);
            EventBusManager.Instance().post(mainTabTypes);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(r, R.string.network_request_failed);
        }
    }
}
