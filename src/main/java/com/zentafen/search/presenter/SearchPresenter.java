/*
 * Forwards search calls from the attached view to SearchModel. For each call it supplies the
 * view's activity and a fixed request tag, and passes itself as the callback that receives the
 * Result.
 */
package com.zentafen.search.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.model.SearchModel;

/**
 * Each call returns silently when weakReference.get() is null, so no request is made without a view.
 */
public class SearchPresenter extends BasePresenter<IBaseView> {

    private SearchModel model;

    public SearchPresenter() {
        model = new SearchModel();
    }

    public void searchPaging(SearchParamInfo paramInfo,boolean isProgress) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity myActivity = weakReference.get().getMyActivity();
        // The tag names this request for the RequestManager; isProgress decides whether a dialog
        // is shown while it runs.
        model.searchPaging("searchPaging",paramInfo,myActivity,isProgress, this);
    }

    public void findSearchDiscover(int page, int size, int type) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity myActivity = weakReference.get().getMyActivity();
        model.findSearchDiscover("findSearchDiscover",page,size,type,myActivity, this);
    }
}
