package com.zentafen.library.mvp.view;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.Result;

/**
 * View side of the MVP pair: gives its presenter the activity to work over and takes the results.
 */
public interface IBaseView {

    FragmentActivity getMyActivity();

    /**
     * Called with each server result; result.getTag() names the request, extra is what the model
     * echoed back (may be null).
     */
    void findDataCallBack(Result result, Object extra);
}
