/*
 * Forwards card requests from the view to CardModel. Each call takes the activity from the weakly
 * held view and passes the presenter itself as the ResultCallBack, so every reply returns to the
 * presenter tagged with the name of its call.
 */
package com.zentafen.card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.card.model.CardModel;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Each call returns silently when weakReference.get() is null. The tags equal the method names.
 */
public class CardPresenter extends BasePresenter<IBaseView> {

    /**
     * CardModel has no fields, so this one instance serves every call.
     */
    private CardModel model = new CardModel();

    /**
     * 获取推荐卡片
     */
    public void recommendCards() {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.recommendCards("recommendCards", activity, this);
        }
    }

    /**
     * 获取用户详细信息
     */
    public void findUserDetail(String userId, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findUserDetail("findUserDetail", userId, activity, showProgress, this);
        }
    }
}
