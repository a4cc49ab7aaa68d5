package com.zentafen.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * Fragment base: subclasses inflate in onCreateView; once the host is created, initViews,
 * initListener and loadData run in that order.
 */
public class NormalBaseFragment extends Fragment {
    protected FragmentActivity mActivity;
    protected ClickListener clickListener = new ClickListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        initListener();
        loadData();
    }

    protected void initViews(View root) {
    }

    //初始化通用view的listener
    protected void initListener() {
    }

    //加载数据
    protected void loadData() {
    }

    //视图点击事件的实现方法
    protected void onDelayClick(View v) {
    }

    /**
     * An inner class, so clicks reach this fragment's onDelayClick.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
