package com.zentafen.library.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentafen.library.fragment.BaseMvpDialog;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Mvp dialog that hands its created view to initViews. initListener is left to the subclass.
 */
public abstract class DialogBaseMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpDialog<V, T> {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected void initViews(View rootView) {
    }
}
