/*
 * Shows a paged, refreshable list of users to video call. GeneralRefreshView owns the paging:
 * loadData and its refresh and load-more events call onRefresh or onLoadMore with a page index and
 * size, and both send the same findVideoCall request. findDataCallBack first ends the loading
 * state, then feeds the parsed page back to the view. Tapping an item opens a user-detail link
 * unless the user's state blocks it. The call button checks camera, microphone and storage
 * permissions before starting the call screen.
 */
package com.zentafen.message.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.fragment.BaseCallPermissionMvpFragment;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.message.R;
import com.zentafen.message.adapter.VideoCallAdapter;
import com.zentafen.message.entity.MessageTabType;
import com.zentafen.message.presenter.MessagePresenter;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * A concrete subclass supplies getGenderParams, which is passed to the adapter when the views are
 * built.
 */
public abstract class VideoCallFragment extends BaseCallPermissionMvpFragment<IBaseView, MessagePresenter>
        implements IBaseView, GeneralRefreshView.LoadingListener, VideoCallAdapter.OnClickItemListener {
    private GeneralRefreshView generalRefreshView;
    private VideoCallAdapter videoCallAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_call, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Stays subscribed from here until onDestroy, so MessageFragment's All and VideoCall posts
        // reach onEventMainThread.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        // The adapter must exist before it is handed to the refresh view and before initListener
        // attaches the item listener to it.
        videoCallAdapter=new VideoCallAdapter(App.mContext,getGenderParams());
        generalRefreshView=rootView.findViewById(R.id.general_refresh_content_view);
        generalRefreshView.setBaseAdapter(videoCallAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        initListener();
    }

    @Override
    protected void initListener() {
        videoCallAdapter.setOnClickItemListener(this);
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    protected void loadData() {
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int pageIndex, int pageSize) {
        // Refresh and load-more send the same request; only the page index supplied by the refresh
        // view differs.
        mPresenter.findVideoCall(pageIndex,pageSize);
    }

    @Override
    public void onLoadMore(int pageIndex, int pageSize) {
        mPresenter.findVideoCall(pageIndex,pageSize);
    }

    public void onEventMainThread(@NonNull MessageTabType messageTabType) {
        if(messageTabType==MessageTabType.VideoCall||messageTabType==MessageTabType.All){
            // Both the video call tab signal and the all-tabs signal scroll back to the top and
            // refresh.
            generalRefreshView.scrollToPositionRefresh();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // Called for every result, failures included, so the refresh view can leave its loading
        // state before any data check.
        generalRefreshView.refreshComplete(result);
        if(result.isSuccess()){
            if(result.getCode()==200){
                Type pageType=new TypeToken<PageDates<BaseUserInfo>>(){}.getType();
                PageDates<BaseUserInfo> pageDates=new Gson().fromJson(result.getData(),pageType);
                // Hands the parsed page back so the refresh view can replace or append the list
                // according to its own paging state.
                generalRefreshView.setRecyclerData(pageDates,true);

            }
        }
    }

    @Override
    public void onItemClick(BaseUserInfo userInfo) {
        // Deleted or banned users stop here and no detail screen opens.
        if(Tools.isNotFindUserDetail(userInfo.getState())){//注销用户或封号用户
            return;
        }
        // Custom-scheme link built from the process name, carrying the nickname and user ID as
        // query parameters.
        Uri uri= Uri.parse("stis://"+App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("UserDetail")
                .appendPath(("params").toLowerCase(Locale.US))
                .appendQueryParameter("nickName",userInfo.getNickName())
                .appendQueryParameter("userId",userInfo.getUserId()).build();
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    @Override
    public void onCallClick(BaseUserInfo userInfo) {
        requestCallPermission(userInfo);//CAMERA RECORD_AUDIO
    }

    @Override
    public void requestCallPermission(Object params){
        // The base class runs first, then the permission check. Missing permission requests code
        // 10041; otherwise the call starts at once.
        super.requestCallPermission(params);
        String[] requestPermissions=new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(!UIHelper.isHasPermission(App.mContext,requestPermissions)){
            super.requestPermission(10041);
        }else{//有权限，打开视频通话
            // The parameter is expected to be the BaseUserInfo passed in from onCallClick.
            BaseUserInfo callUserInfo=(BaseUserInfo) params;
            UIHelper.startVideoCallActivity(callUserInfo);
        }
    }
    protected abstract int[] getGenderParams();
}
