/*
 * DialogFragment base that records its host activity on attach and uses it to show and dismiss a
 * LoadingDialog. Its click listener forwards clicks to an overridable onDelayClick.
 */
package com.zentafen.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.view.LoadingDialog;

public class NormalBaseDialog extends DialogFragment {
    protected FragmentActivity mActivity;
    protected LoadingDialog loadingDialog;

    /**
     * Needs mActivity, so call it only after attach. Each call creates a new LoadingDialog and
     * replaces the field, so dismissDialog reaches only the latest one. commitAllowingStateLoss
     * lets the transaction run even after state is saved.
     */
    protected void showDialog(boolean cancelable) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        transaction.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the field makes a second dismissDialog call do nothing.
            loadingDialog = null;
        }
    }


    /**
     * The host must be a FragmentActivity or the cast throws. androidx also calls the deprecated
     * onAttach(Activity) from here when an activity hosts the fragment, so initActivity may run
     * twice with the same activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    protected void initActivity(FragmentActivity activity) {
        mActivity = activity;
    }


    //初始化通用view的listener
    protected void initListener() {

    }

    //视图点击事件的实现方法
    protected void onDelayClick(View v) {

    }

    /**
     * Inner class, so each instance sends clicks to this dialog's onDelayClick. Its int argument
     * is passed to NoDoubleClickListener unchanged.
     */
    public class ClickListener extends NoDoubleClickListener {
        public ClickListener(int s) {
            super(s);
        }

        public ClickListener() {

        }

        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
