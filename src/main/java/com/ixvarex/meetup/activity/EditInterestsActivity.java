/*
 * Shows the interest dictionary as selectable labels, preselects the IDs stored in the intent's
 * ExtraDetailInfo, and on the header button sends the selected IDs as a comma-joined string
 * through the presenter. The isPerfect intent flag changes the behaviour: the title is centred,
 * the back button is hidden, system back is ignored, and on success the Card tab is posted along
 * with Me.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EditInterestsActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private LabelsView labelView;
    private View      rightView;
    /**
     * Set from the intent in initViews and read later by onBackPressed and getMainTabTypes.
     */
    private boolean   isPerfect;

    private ExtraDetailInfo extraDetailInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_interests);
        return true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initViews() {
        extraDetailInfo = super.getIntent().getParcelableExtra("extraDetailInfo");
        isPerfect = super.getIntent().getBooleanExtra("isPerfect", false);
        // Unlike EditExtraActivity, a missing extra is tolerated here: interest becomes null and
        // nothing is preselected.
        String interest = extraDetailInfo == null ? null : extraDetailInfo.getInterest();

        labelView = super.findViewById(R.id.activity_edit_interests_label_view);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView      titleView = super.findViewById(R.id.header_layout_content_tv);
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();

        if (isPerfect) {
            params.gravity = Gravity.CENTER;
        }
        isShowBackBut  = !isPerfect;
        titleView.setText(R.string.lab_my_interests);
        titleView.setLayoutParams(params);
        initData(interest);
    }

    /**
     * Converts each dictionary entry [key, id, optional third column] into a label and records the
     * position of every entry whose ID appears in interest. For example, interest "4,7" preselects
     * the positions of the entries with IDs "4" and "7".
     */
    private void initData(String interest) {
        List<Integer>                 selectIDs = new ArrayList<>();
        List<MutableArray> mutableArrays = new ArrayList<>();
        int[] dataIDs = new int[]{
                PMDataID.SDItemDictionaryTypeINTEREST.getId(),
        };

        Type type            = new TypeToken<List<List<String>>>() {}.getType();
        // Passes an int array that holds the single interest dictionary ID.
        KeyValue keyValue    = AppDataManager.Instance().findDataById(dataIDs);
        Gson gson            = new Gson();
        List<List<String>>  details = gson.fromJson(keyValue.getValue(), type);

        for (int i = 0; i < details.size(); i++) {
            List<String> strings = details.get(i);
            String id = strings.get(1);
            String key = strings.get(0);
            String str = strings.size() > 2 ? strings.get(2) : null;
            mutableArrays.add(new MutableArray(id, key, str));

            if (!StringUtils.isEmpty(interest)) {
                String[] ids = interest.split(",");
                for (String s : ids) {
                    if (id.equals(s)) {
                        selectIDs.add(i);
                    }
                }
            }
        }

        labelView.setLabels(mutableArrays, new LabelsView.LabelTextProvider<MutableArray>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, MutableArray mutableArray) {
                return mutableArray.getKey();
            }
        });
        // Takes list positions, not dictionary IDs, which is why the loop stores i.
        labelView.setSelects(selectIDs);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.header_layout_right_operate_view) {
            // An empty selection shows a toast and sends no request.
            List<MutableArray> arrays = labelView.getSelectLabelDatas();
            if (arrays != null && arrays.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (MutableArray array : arrays) {
                    buffer.append(StringUtils.isEmpty(buffer.toString()) ? array.getId() : ("," + array.getId()));
                }
                // Reuses the passed-in object, so its other fields go out with the update and that
                // object is changed in place.
                ExtraDetailInfo extraDetailInfo = this.extraDetailInfo==null?new ExtraDetailInfo():this.extraDetailInfo;
                extraDetailInfo.setInterest(buffer.toString());
                mPresenter.updateExtra(extraDetailInfo, true);
            } else {
                UIHelper.showToast(R.string.not_submit_content);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object callBack) {
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] types = getMainTabTypes();
            EventBusManager.Instance().post(types);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    private MainTabType[] getMainTabTypes() {
        // Card is posted before Me, and only in isPerfect mode.
        List<MainTabType> types = new ArrayList<>();
        if (isPerfect) {
            types.add(MainTabType.Card);
        }
        types.add(MainTabType.Me);
        return types.toArray(new MainTabType[]{});
    }

    @Override
    public void onBackPressed() {
        // In isPerfect mode back is swallowed, so the screen can be left only through a successful
        // submit.
        if (isPerfect) {
            return;
        }
        super.onBackPressed();
    }

}
