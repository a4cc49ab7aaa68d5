/*
 * Forwards user-profile requests from a view to one UserModel: each public method gets the view's
 * FragmentActivity through the presenter's weak reference and calls the matching model method. The
 * first argument to the model is always a string equal to the calling method's name, and the
 * presenter passes itself as the last argument.
 */
package com.ixvarex.meetup.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.entity.PreferenceInfo;
import com.ixvarex.meetup.model.UserModel;

public class UserPresenter extends BasePresenter<IBaseView> {

	/**
	 * One model instance per presenter, created with it and reused by every request.
	 */
	private UserModel model = new UserModel();

	/**
	 * 用户更新扩展信息
	 */
	public void updateExtra(ExtraDetailInfo info, boolean showProgress) {
		// Each method returns without calling the model when weakReference.get() is null, so no request is
		// sent.
		if (weakReference.get() != null) {
			FragmentActivity activity = weakReference.get().getMyActivity();
			// The fifth argument is fixed to false here; the other model calls have no such extra
			// flag.
			model.updateExtra("updateExtra", info, activity, showProgress, false, this);
		}
	}

	/**
	 * 用户更新个人介绍
	 */
	public void updateIntroduction(String introduction, boolean showProgress) {
		if (weakReference.get() != null) {
			FragmentActivity activity = weakReference.get().getMyActivity();
			model.updateIntroduction("updateIntroduction", introduction, activity, showProgress, this);
		}
	}

	/**
	 * 用户举报
	 */
	public void reportUser(String targetId, String reason, boolean showProgress) {
		if (weakReference.get() != null) {
			FragmentActivity activity = weakReference.get().getMyActivity();
			// Unlike updateExtra, the model takes showProgress before the activity here, as
			// blockUser does.
			model.reportUser("reportUser", targetId, reason, showProgress, activity, this);
		}
	}

	/**
	 * 黑名单相关
	 */
	public void blockUser(String targetId,  boolean showProgress) {
		if (weakReference.get() != null) {
			FragmentActivity activity = weakReference.get().getMyActivity();
			model.blockUser("blockUser", targetId,  showProgress, activity, this);
		}
	}


	public void updatePreference(PreferenceInfo info, boolean showProgress){
		if (weakReference.get() != null) {
			FragmentActivity activity = weakReference.get().getMyActivity();
			model.updatePreference("updatePreference", info, activity, showProgress, this);
		}
	}


	public void findUserDetail(String userId,boolean showProgress){
		if (weakReference.get() != null) {
			FragmentActivity activity = weakReference.get().getMyActivity();
			model.findUserDetail("findUserDetail", userId, activity, showProgress, this);
		}
	}


    public void findSignActivityInfo(boolean showProgress){
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // Sends no caller data, only the activity and the progress flag.
            model.findSignActivityInfo("findSignActivityInfo", activity, showProgress, this);
        }
    }
}
