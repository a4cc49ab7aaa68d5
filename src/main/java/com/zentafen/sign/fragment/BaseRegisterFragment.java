package com.zentafen.sign.fragment;

import android.view.View;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.fragment.BasePermissionMvpFragment;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * One step of the registration screen. RegisterActivity sets the "basicInfo" argument before every
 * switch, asks getMessage (null or empty: the step is valid) and then takes getBasicInfo.
 */
public abstract class BaseRegisterFragment<V extends IBaseView, P extends BasePresenter<V>> extends BasePermissionMvpFragment<V, P> {

    protected BasicInfo basicInfo;

    /**
     * Subclasses call super first, so basicInfo holds what the earlier steps gathered.
     */
    @Override
    protected void initViews(View view) {
        basicInfo = super.getArguments().getParcelable("basicInfo");
    }

    /**
     * @return the validation message, shown by the step itself; null when the step is valid
     */
    public abstract String getMessage();

    /**
     * @return basicInfo with this step's value set
     */
    public abstract BasicInfo getBasicInfo();

    /**
     * Steps that ask the server first return true; their startNetworkCheck calls
     * RegisterActivity.submitData once the check passes.
     */
    public boolean isNetworkCheck() {
        return false;
    }

    public void startNetworkCheck() {
    }

    /**
     * 统计用的步骤名称
     */
    public String getFragmentName() {
        return getClass().getSimpleName();
    }
}
