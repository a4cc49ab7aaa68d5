/*
 * Builds one radio button per entry of a gender list read as JSON from AppDataManager, keyed by
 * the ids a subclass gives in getGenderParams. Each button's view id is its gender id, so the
 * checked id is both what getMessage tests and what getBasicInfo stores. startNetworkCheck opens
 * ConfirmGenderDialog once a choice exists, and only its confirm button moves RegisterActivity on.
 * findDataCallBack stays empty because no request is made.
 */
package com.zentafen.sign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.RegisterActivity;
import com.zentafen.sign.presenter.SignPresenter;
import com.zentafen.sign.view.ConfirmGenderDialog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 注册性别: one choice per row of the gender dictionary ([name, id, ...]). The gender cannot be
 * changed freely later, so ConfirmGenderDialog asks before the step is passed.
 */
public abstract class RegisterGenderFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView {

    private RadioGroup genderRg;
    private TextView hintTv;

    /**
     * Supplies the key for the dictionary lookup and for the avatar and name helpers in Tools; the
     * same array is passed in every such call here.
     */
    protected abstract int[] getGenderParams();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_gender, container, false);
    }

    /**
     * Each button's id is the gender id, so the checked id is the value sent.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        genderRg = view.findViewById(R.id.fragment_register_gender_rg);
        hintTv = view.findViewById(R.id.fragment_register_hint_tv);
        KeyValue keyValue = AppDataManager.Instance().findDataById(getGenderParams());
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        // Each entry is a list of strings such as ["label", "2"]: the first becomes the button
        // text and the second, parsed, becomes id 2. Integer.parseInt throws NumberFormatException
        // when the second element is not a whole number.
        List<List<String>> genders = new Gson().fromJson(keyValue.getValue(), type);
        for (List<String> gender : genders) {
            int genderId = Integer.parseInt(gender.get(1));
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setId(genderId);
            radioButton.setText(gender.get(0));
            // The drawable shown above the label is the avatar for this gender id.
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, Tools.getUserGenderAvatarSvgCircleImg(genderId, getGenderParams()), 0, 0);
            genderRg.addView(radioButton);
        }
        // Zero or less means no gender was chosen yet; otherwise the earlier choice is checked
        // again when the step is revisited.
        if (basicInfo.getGender() > 0) genderRg.check(basicInfo.getGender());
    }

    @Override
    public String getMessage() {
        // View.NO_ID is what the group reports while no button is checked.
        String message = genderRg.getCheckedRadioButtonId() == View.NO_ID ? UIHelper.getString(R.string.please_select_gender) : null;
        hintTv.setText(message);
        return message;
    }

    @Override
    public BasicInfo getBasicInfo() {
        // Stores the checked view id directly, relying on it being the gender id set in initViews.
        basicInfo.setGender(genderRg.getCheckedRadioButtonId());
        return basicInfo;
    }

    /**
     * Not a server check: the step passes once the user confirms the gender in the dialog.
     */
    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public void startNetworkCheck() {
        // getMessage also shows the hint when nothing is checked, so the dialog opens only after a
        // valid choice.
        if (getMessage() != null) return;
        ConfirmGenderDialog dialog = new ConfirmGenderDialog();
        Bundle bundle = new Bundle();
        // The dialog receives the display name for the chosen id under the "gender" argument.
        bundle.putString("gender", Tools.getGenderAvatarName(genderRg.getCheckedRadioButtonId(), getGenderParams()));
        dialog.setArguments(bundle);
        dialog.setOnClickListener(new ConfirmGenderDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
                ((RegisterActivity) mActivity).submitData();
            }
        });
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "confirmGenderDialog");
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit raises once the
        // activity has saved its state; the dialog may then not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
    }
}
