/*
 * Lists the users the signed-in member has blocked in a paged refresh list and lets each one be
 * unblocked. initViews gives the GeneralRefreshView an adapter and this activity as its loading
 * listener, then calls loadData for the first page. onRefresh and onLoadMore both pass the page
 * number and size that the view supplies to the presenter's getBlockedMembers. Every presenter
 * reply comes back through findDataCallBack. Replies tagged "getBlockedMembers" fill the list, and
 * replies under any other tag are handled as the outcome of an unblock.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.presenter.MainPresenter;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.adapter.BlockedMembersAdapter;

import java.lang.reflect.Type;

/**
 * The users I blocked, page by page; unblocking one reloads the list.
 */
@Route(path = "/app/BlockedMembersActivity")
public class BlockedMembersActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView,
        GeneralRefreshView.LoadingListener, BlockedMembersAdapter.OnUnBlockListener {
    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_blocked_members);
        return true;
    }

    @Override
    protected void initViews() {
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        titleTv.setText(R.string.lab_blocked_members);
        // The adapter receives this activity, which also implements the adapter's
        // OnUnBlockListener.
        generalRefreshView.setBaseAdapter(new BlockedMembersAdapter(this));
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int pageNo, int pageSize) {
        mPresenter.getBlockedMembers(pageNo, pageSize);
    }

    @Override
    public void onLoadMore(int pageNo, int pageSize) {
        mPresenter.getBlockedMembers(pageNo, pageSize);
    }

    @Override
    public void onUnBlock(ObjectUserInfo userInfo) {
        // The reply to this call is handled by the branches of findDataCallBack that do not match
        // the "getBlockedMembers" tag.
        mPresenter.unBlockUser(userInfo, true);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object attach) {
        if ("getBlockedMembers".equals(result.getTag())) {
            // refreshComplete runs for every list reply, failures included, so the loading state
            // ends even when no data is parsed.
            generalRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // The TypeToken keeps the generic type, so Gson builds PageDates of ObjectUserInfo
                // instead of untyped maps.
                Type type = new TypeToken<PageDates<ObjectUserInfo>>() {}.getType();
                PageDates<ObjectUserInfo> pageDates = new Gson().fromJson(result.getData(), type);
                generalRefreshView.setRecyclerData(pageDates);
            }
        } else if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            // The list is reloaded from its first page, which drops the user who was just
            // unblocked.
            generalRefreshView.scrollToPositionRefresh();
        } else {
            // Any non-list reply that fails, or succeeds with a code other than 200, ends here,
            // and the list is left unchanged.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
