/*
 * Shows online users in a pull-to-refresh list and lets the viewer open a user's detail page or
 * start a video call. initViews wires the subclass adapter and this activity (as loading listener)
 * into the refresh view, then starts loading. onRefresh asks the presenter for online users, and
 * findDataCallBack parses the JSON result into user objects and hands them to the view. Item
 * clicks open a custom-scheme deep link. Call clicks skip the signed-in user and pass through a
 * permission check before the call screen opens.
 */
package com.zentafen.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseCallPermissionMvpActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.R;
import com.zentafen.main.adapter.OnlineUserAdapter;
import com.zentafen.main.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public abstract class OnlineUserActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter>
        implements IBaseView, GeneralRefreshView.LoadingListener, OnlineUserAdapter.OnClickItemListener {

    private GeneralRefreshView refreshView;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        refreshView = super.findViewById(R.id.general_refresh_content_view);
        // The adapter comes from the abstract hook, so each subclass decides how rows are drawn.
        refreshView.setBaseAdapter(getOnlineUserAdapter(this));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();

        headerTv.setText(R.string.lab_online_user);

        // Starts the first load only after the adapter and listener are in place.
        refreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_online_user);
        return true;
    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // The loading state ends first, so it also ends when the request failed or returned a code
        // other than 200.
        refreshView.refreshComplete(result);
        if (!result.isSuccess() || result.getCode() != 200) {
            return;
        }
        Type type = new TypeToken<List<BaseUserInfo>>() {
        }.getType();
        // The data field is read as a JSON array of users, and the whole list goes into one
        // PageDates; onLoadMore does nothing, so there is only ever this single page.
        List<BaseUserInfo> list = new Gson().fromJson(result.getData(), type);
        PageDates<BaseUserInfo> pageDates = new PageDates<>(list);
        refreshView.setRecyclerData(pageDates, true);
    }

    @Override
    public void onRefresh(int pageIndex, int pageSize) {
        // Page index and size are ignored, because the presenter fetches the whole online list
        // each time.
        mPresenter.findOnlineUsers();
    }

    @Override
    public void onLoadMore(int pageIndex, int pageSize) {

    }

    @Override
    public void onItemClick(BaseUserInfo baseUserInfo) {
        // Users whose state Tools marks as not viewable get no detail page.
        if (Tools.isNotFindUserDetail(baseUserInfo.getState())){
            return;
        }
        final Uri uri = Uri.parse("stis://" + super.getApplicationInfo().processName)
                .buildUpon()
                .appendPath("UserDetail")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("nickName", baseUserInfo.getNickName())
                .appendQueryParameter("userId", baseUserInfo.getUserId())
                .build();
        super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onCallClick(BaseUserInfo baseUserInfo) {
        BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
        // Calling yourself is blocked by comparing this user's id with the signed-in user's id.
        if (baseUserInfo.getUserId().equals(userInfo.getUserId())) {
            return;
        }
        requestCallPermission(baseUserInfo);
    }

    protected abstract GeneralRecyclerAdapter getOnlineUserAdapter(Context context);

    @Override
    public void requestCallPermission(Object any) {
        super.requestCallPermission(any);
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission
                        .WRITE_EXTERNAL_STORAGE
        };
        // Camera, microphone and storage must all be granted; if any is missing, a permission
        // request with code 10040 is made and no call starts here.
        boolean isHas = UIHelper.isHasPermission(App.mContext, permissions);
        if (!isHas) {
            super.requestPermission(10040);
        } else {
            // The argument is cast, so callers must pass a BaseUserInfo.
            UIHelper.startVideoCallActivity((BaseUserInfo) any);
        }
    }
}
