package com.zentafen.library.mvp.presenter;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Presenter base: holds its view weakly and forwards every model result to it.
 */
public abstract class BasePresenter<V extends IBaseView> implements ResultCallBack {
    protected WeakReference<V> wef;

    /**
     * Must be called before any request; subclasses read wef.get() in every method.
     */
    public void attach(V view) {
        wef = new WeakReference<>(view);
    }

    /**
     * A view already collected gets nothing.
     */
    @Override
    public void findDataCallBack(Result result, Object extra) {
        V view = wef.get();
        if (view != null) {
            view.findDataCallBack(result, extra);
        }
    }
}
