/*
 * Lists the gift items in the user's package inside a GeneralRefreshView, fetched through
 * MainPresenter.findPackageGift. initViews attaches the adapter and this activity as loading
 * listener, then starts loading. Refresh and load-more both issue the same request, without the
 * offset and limit they receive. findDataCallBack ends the refresh state, then on success parses
 * the data as a JSON array of GiftInfo and hands it over as a single page.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.R;
import com.zentafen.main.adapter.MyPackageAdapter;
import com.zentafen.main.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.List;

public class MyPackageActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {
    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_package);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        generalRefreshView = super.findViewById(R.id.general_refresh_content_view);
        MyPackageAdapter myPackageAdapter = new MyPackageAdapter(this);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        generalRefreshView.setBaseAdapter(myPackageAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        contentTv.setText(R.string.lab_my_gift_package);
        // Called last, once the adapter, listener and recycler setup are in place.
        generalRefreshView.loadData();
    }

    @Override
    public void onRefresh(int offset, int limit) {
        mPresenter.findPackageGift();
    }

    @Override
    public void onLoadMore(int offset, int limit) {
        mPresenter.findPackageGift();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Ended before the success check, so the refresh state ends on failure as well.
        generalRefreshView.refreshComplete(result);
        if(result.isSuccess() && result.getCode() == 200){
            // TypeToken captures the generic List<GiftInfo> type, which Gson cannot get from a
            // plain class literal because of erasure.
            Type type = new TypeToken<List<GiftInfo>>() {}.getType();
            List<GiftInfo> giftInfos = new Gson().fromJson(result.getData(), type);
            PageDates<GiftInfo> pageDates = new PageDates<GiftInfo>(giftInfos);
            generalRefreshView.setRecyclerData(pageDates, true);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }
}
