/*
 * Forwards payment checks and the coin product query to SystemModel, supplying the attached view's
 * activity and passing itself as the result callback, so responses come back through this
 * presenter.
 */
package com.zentafen.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.model.SystemModel;

public class SystemPresenter extends BasePresenter<IBaseView> {

    private SystemModel model = new SystemModel();

    public void subOrderCheck(PurchaseInfo purchaseInfo, boolean showDialog){
        // When the view has been released, the request is skipped silently and no callback fires.
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            // Each method sends its own fixed tag naming the request type, and RequestManager
            // receives it unchanged.
            model.subOrderCheck("subOrderCheck", purchaseInfo,activity, showDialog,this);
        }
    }

    public void inappOrderCheck(PurchaseInfo purchaseInfo, boolean showDialog){
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.inappOrderCheck("inappOrderCheck", purchaseInfo,activity,showDialog,this);
        }
    }

    public void findCoinsProducts(){
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findCoinsProducts("findCoinsProducts",activity,this);
        }
    }

}
