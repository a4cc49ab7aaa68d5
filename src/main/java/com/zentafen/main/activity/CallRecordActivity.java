/*
 * Shows a paged list of call records and lets the user start a video call from it; subclasses
 * supply the list adapter. initViews reads a status filter from the launching intent, attaches the
 * adapter and this activity as loading listener to the refresh view, then starts the first load.
 * Refresh and load-more both pass the page number, the page size and that status to the presenter.
 * requestCallPermission starts the call only when camera, microphone and storage permissions are
 * all held.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.R;
import com.zentafen.main.presenter.MainPresenter;

public abstract class CallRecordActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    protected GeneralRefreshView generalRefreshView;
    /**
     * Read once in initViews from the "status" intent extra, defaulting to 3 when absent, and
     * passed unchanged with every page request.
     */
    protected int status;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_record);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        // Read before loadData below, since each page request sends this value.
        status = super.getIntent().getIntExtra("status", 3);
        GeneralRecyclerAdapter adapter = getCallRecordAdapter(this);
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        generalRefreshView.setBaseAdapter(adapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void onRefresh(int pageNo, int pageSize) {
        // Refresh and load-more send the same request. Only the page values supplied by the
        // refresh view differ.
        mPresenter.getCallRecords(pageNo, pageSize, status);
    }

    @Override
    public void onLoadMore(int pageNo, int pageSize) {
        mPresenter.getCallRecords(pageNo, pageSize, status);
    }

    protected abstract GeneralRecyclerAdapter getCallRecordAdapter(Context context);

    @Override
    public void requestCallPermission(Object object) {
        super.requestCallPermission(object);
        String[] permissions=new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // If any of the three permissions is missing, a request goes out with code 10040 and no
        // call starts here.
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            super.requestPermission(10040);
        } else {
            Tools.statisticsEvent("call_record_video_call");
            UIHelper.startVideoCallActivity((BaseUserInfo) object);
        }
    }
}
