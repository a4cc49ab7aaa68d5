package com.ixvarex.meetup.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.entity.PreferenceInfo;
import com.ixvarex.meetup.model.UserModel;

public class UserPresenter extends BasePresenter<IBaseView> {

	private UserModel model = new UserModel();

	/**
	 * 用户更新扩展信息
	 */
	public void updateExtra(ExtraDetailInfo info, boolean showProgress) {
		// Each method returns without calling the model when wef.get() is null, so no request is
		// sent.
		if (wef.get() != null) {
			FragmentActivity activity = wef.get().getMyActivity();
			// The trailing false has no matching parameter here and is always passed as false.
			model.updateExtra("updateExtra", info, activity, showProgress, false, this);
		}
	}

	/**
	 * 用户更新个人介绍
	 */
	public void updateIntroduction(String introduction, boolean showProgress) {
		if (wef.get() != null) {
			FragmentActivity activity = wef.get().getMyActivity();
			model.updateIntroduction("updateIntroduction", introduction, activity, showProgress, this);
		}
	}

	/**
	 * 用户举报
	 */
	public void reportUser(String targetId, String reason, boolean showProgress) {
		if (wef.get() != null) {
			FragmentActivity activity = wef.get().getMyActivity();
			// reportUser and blockUser take showProgress before activity, unlike the other model
			// calls.
			model.reportUser("reportUser", targetId, reason, showProgress, activity, this);
		}
	}

	/**
	 * 黑名单相关
	 */
	public void blockUser(String targetId,  boolean showProgress) {
		if (wef.get() != null) {
			FragmentActivity activity = wef.get().getMyActivity();
			model.blockUser("blockUser", targetId,  showProgress, activity, this);
		}
	}


	/**
	 * The first string argument is the label handed to the model together with the request.
	 */
	public void updatePreference(PreferenceInfo info, boolean showProgress){
		if (wef.get() != null) {
			FragmentActivity activity = wef.get().getMyActivity();
			model.updatePreference("updatePreference", info, activity, showProgress, this);
		}
	}


	public void findUserDetail(String userId,boolean showProgress){
		if (wef.get() != null) {
			FragmentActivity activity = wef.get().getMyActivity();
			model.findUserDetail("findUserDetail", userId, activity, showProgress, this);
		}
	}


    public void findSignActivityInfo(boolean showProgress){
        if (wef.get() != null) {
            FragmentActivity activity = wef.get().getMyActivity();
            model.findSignActivityInfo("findSignActivityInfo", activity, showProgress, this);
        }
    }
}
