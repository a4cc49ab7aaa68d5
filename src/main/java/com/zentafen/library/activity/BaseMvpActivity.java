package com.zentafen.library.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Description: 附带mvp模式
 */
public abstract class BaseMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseActivity {
    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before onMyCreate and initViews, which use it. The cast is
        // unchecked, so the subclass must itself implement V.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    public abstract T createPresenter();

    public FragmentActivity getMyActivity() {
        return this;
    }

    /**
     * Anchors (state 4) are not charged, so the call screens give them no pay dialogs.
     */
    protected boolean anchorFlag() {
        return AppUserManager.Instance().getBaseUserInfo().getState() == 4;
    }
}
