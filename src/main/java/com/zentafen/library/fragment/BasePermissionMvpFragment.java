package com.zentafen.library.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Description: 带权限请求的mvp fragment; the same mvp members as BaseMvpFragment.
 */
public abstract class BasePermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BasePermissionFragment {
    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked, so the subclass must itself implement V.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    public abstract T createPresenter();

    public FragmentActivity getMyActivity() {
        // Null until the fragment is attached.
        return mActivity;
    }
}
