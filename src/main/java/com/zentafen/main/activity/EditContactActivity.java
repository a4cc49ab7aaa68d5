/*
 * Shows an editor for four contact channels and saves them through MainPresenter. The fields are
 * pre-filled from a SparseArray of ProfileContactInfo passed in the intent extras. initViews
 * builds one inflated row per channel; the header's save button walks those rows, serializes their
 * values to JSON and calls updateContactInfos. The presenter answers through findDataCallBack,
 * which posts the tabs to refresh on the event bus and closes the screen. The isPerfect extra
 * switches to a mode with a close icon, a centered title and a blocked system back key.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.data.ContactDataID;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.ProfileContactInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

import java.util.ArrayList;
import java.util.List;

public class EditContactActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, BaseActivity.OnBackListener {

    /**
     * Existing values keyed by ContactDataID id; a channel with no entry here gets an empty field.
     */
    protected SparseArray<ProfileContactInfo> sparseContactInfos;
    private View rightView;
    private LinearLayout contentVg;
    /**
     * Set from the isPerfect extra; it changes the navigation icon, back handling and which tabs
     * are posted after a save.
     */
    private boolean isPerfect;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_contact);
        return true;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getIntent().getExtras();
        isPerfect = getIntent().getBooleanExtra("isPerfect", false);
        sparseContactInfos = bundle.getSparseParcelableArray("sparseContactInfos");
        contentVg = findViewById(R.id.activity_edit_contact_content_layout);
        rightView = findViewById(R.id.header_layout_right_operate_view);
        TextView headerTv = findViewById(R.id.header_layout_content_tv);
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) headerTv.getLayoutParams();
        headerTv.setText(R.string.lab_edit_contacts);
        if (isPerfect) {
            Toolbar toolbar = findViewById(R.id.activity_header_tool_view);
            toolbar.setNavigationIcon(R.mipmap.icon_close_back);
            params.gravity = Gravity.CENTER;
            // Only in isPerfect mode, registers this activity as the inherited back listener,
            // whose callback is backOperate.
            onBackListener = this;
        }
        initConfigData();
    }

    /**
     * Inflates one edit_config_item per channel in findUserConfigDatas order and fills its icon,
     * title and current value. Each row is tagged with its ContactDataID so the save handler can
     * recover the channel type from the view alone.
     */
    private void initConfigData() {
        List<ContactDataID> dataIDS = findUserConfigDatas();
        for (int i = 0; i < dataIDS.size(); i++) {
            ContactDataID dataID = dataIDS.get(i);
            ProfileContactInfo contactInfo = sparseContactInfos.get(dataID.getId());
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(R.layout.edit_config_item, contentVg, true);
            // Each inflated item is expected to add two direct children to contentVg, with the row
            // first, so row i sits at index i * 2; for example, the third channel (i = 2) is child
            // 4.
            LinearLayout vg = (LinearLayout) contentVg.getChildAt(i * 2);
            View editView = vg.findViewById(R.id.edit_config_item_edit_view);
            ImageView iconIv = vg.findViewById(R.id.edit_config_item_icon_iv);
            TextView titleTv = vg.findViewById(R.id.edit_config_item_title_tv);
            EditText editText = vg.findViewById(R.id.edit_config_item_value_et);
            // Caps each value at 50 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            if (contactInfo != null) {
                editText.setText(contactInfo.getValue());
            }
            iconIv.setImageResource(dataID.getIconResId());
            editView.setOnClickListener(new ClickListener());
            // Only the first field gets the keyboard when the screen opens.
            if (i == 0) {
                UIHelper.showKeyBoard(editText);
            }
            titleTv.setText(dataID.getTitle());
            vg.setTag(dataID);
        }
    }

    /**
     * The fixed order here also sets the row order on screen and the order of entries in the saved
     * JSON.
     */
    private List<ContactDataID> findUserConfigDatas() {
        List<ContactDataID> list = new ArrayList<>();
        list.add(ContactDataID.ConfigConnectTypeFacebook);
        list.add(ContactDataID.ConfigConnectTypeWhatsapp);
        list.add(ContactDataID.ConfigConnectTypeInstagram);
        list.add(ContactDataID.ConfigConnectTypeLine);
        return list;
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Tapping a row's edit area opens the keyboard on that row's EditText, which is looked up
        // in the tapped view's parent row.
        if (v.getId() == R.id.edit_config_item_edit_view) {
            LinearLayout parentView = (LinearLayout) v.getParent();
            EditText editText = parentView.findViewById(R.id.edit_config_item_value_et);
            if (editText != null) {
                UIHelper.showKeyBoard(editText);
            }
        } else if (v.getId() == R.id.header_layout_right_operate_view) {
            int count = contentVg.getChildCount();
            List<ProfileContactInfo> contactInfos = new ArrayList<>();
            // Steps by two to visit only the rows, matching the layout built in initConfigData;
            // with four channels count is 8 and j takes 0, 2, 4, 6.
            for (int j = 0; j < count; j += 2) {
                LinearLayout vg = (LinearLayout) contentVg.getChildAt(j);
                EditText editText = vg.findViewById(R.id.edit_config_item_value_et);
                ContactDataID dataID = (ContactDataID) vg.getTag();
                ProfileContactInfo contactInfo = new ProfileContactInfo();
                // Every channel is sent, with empty fields as empty strings, so the list always
                // holds one entry per row.
                contactInfo.setValue(editText.getText().toString());
                contactInfo.setType(dataID.getId());
                contactInfos.add(contactInfo);
            }
            String contactInfoStr = new Gson().toJson(contactInfos);
            mPresenter.updateContactInfos(contactInfoStr, true);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Both isSuccess and a 200 code are required; anything else shows the server message or
        // the network fallback and keeps the screen open.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] tabTypes = getMainTabTypes();
            EventBusManager.Instance().post(tabTypes);
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Tabs to refresh after a save: isPerfect mode yields {Card, Me}, otherwise {Me}.
     */
    private MainTabType[] getMainTabTypes() {
        List<MainTabType> tabTypes = new ArrayList<MainTabType>();
        if (isPerfect) {
            tabTypes.add(MainTabType.Card);
        }
        tabTypes.add(MainTabType.Me);
        return tabTypes.toArray(new MainTabType[]{});
    }

    @Override
    public void onBackPressed() {
        // In isPerfect mode the system back key does nothing; leaving goes through backOperate
        // instead.
        if (isPerfect) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void backOperate() {
        // Unlike a successful save, posts only the Card tab, then closes.
        MainTabType[] tabTypes = new MainTabType[]{MainTabType.Card};
        EventBusManager.Instance().post(tabTypes);
        finish();
    }

}
