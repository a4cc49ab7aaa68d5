package com.zentafen.library.mvp.presenter;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Presenter base: holds its view weakly and forwards every model result to it.
 */
public abstract class BasePresenter<V extends IBaseView> implements ResultCallBack {
    protected WeakReference<V> weakReference;

    /**
     * Must be called before any request; subclasses read weakReference.get() in every method.
     */
    public void attach(V view) {
        weakReference = new WeakReference<>(view);
    }

    /**
     * A view already collected gets nothing.
     */
    @Override
    public void findDataCallBack(Result result, Object extra) {
        V view = weakReference.get();
        if (view != null) {
            view.findDataCallBack(result, extra);
        }
    }
}
