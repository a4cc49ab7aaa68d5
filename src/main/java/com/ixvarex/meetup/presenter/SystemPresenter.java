package com.ixvarex.meetup.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.ixvarex.meetup.model.SystemModel;

/**
 * Skips the request when weakReference.get() returns null; "orderCheck" is the label the model receives.
 */
public class SystemPresenter extends BasePresenter<IBaseView> {

	private SystemModel model=new SystemModel();

	public SystemPresenter() {
		super();
	}

	/**
	 * 充值订单检测
	 */
	public void orderCheck(String orderId,boolean showProgress) {
		if (weakReference.get() != null){
			FragmentActivity activity=weakReference.get().getMyActivity();
			model.orderCheck("orderCheck",orderId,activity,showProgress,this);
		}
	}
}
