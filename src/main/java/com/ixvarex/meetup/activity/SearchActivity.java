/*
 * Search results screen. It reads the search criteria from the "searchParamJson" intent extra into
 * a SearchParamInfo<PreferenceInfo> and keeps that object for the life of the activity. On every
 * refresh or load-more it writes the page number and size into the object's PageParam and sends it
 * to the presenter. The presenter's result comes back through findDataCallBack, which parses it
 * into PageDates<SearchInfo>, fills the list, and hands the earlier item count and page to the
 * base class.
 */
package com.ixvarex.meetup.activity;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.entity.SearchTabType;
import com.ixvarex.meetup.adapter.SearchAdapter;
import com.ixvarex.meetup.entity.PreferenceInfo;
import com.ixvarex.meetup.entity.SearchInfo;

import java.lang.reflect.Type;

@Route(path = "/app/SearchActivity")
public class SearchActivity extends com.zentafen.search.activity.SearchActivity {

    /**
     * This field is null until initViews runs. If the extra is missing, Gson returns null here and
     * the paging methods would fail on it.
     */
    private SearchParamInfo<PreferenceInfo> searchParamInfo;

    @Override
    protected void initViews() {
        String searchParamJson = super.getIntent().getStringExtra("searchParamJson");
        Type type = new TypeToken<SearchParamInfo<PreferenceInfo>>() {
        }.getType();
        // The criteria are parsed before super.initViews(), so the field is set before any base
        // setup runs.
        searchParamInfo = new Gson().fromJson(searchParamJson, type);
        super.initViews();
    }

    @Override
    public void onRefresh(int currentPage, int pageSize) {
        // The PageParam is created lazily, then overwritten on every call. For example, page 2
        // with size 20 sends page=2, size=20 whatever the previous values were.
        PageParam page = searchParamInfo.getPage();
        if (page == null) {
            page = new PageParam(currentPage, pageSize);
            searchParamInfo.setPage(page);
        }
        page.setPage(currentPage);
        page.setSize(pageSize);

        // Refresh and load-more make the same presenter call; they differ only in the page number
        // written above.
        mPresenter.searchPaging(searchParamInfo, false);
    }

    @Override
    public void onLoadMore(int currentPage, int pageSize) {
        PageParam page = searchParamInfo.getPage();
        if (page == null) {
            page = new PageParam(currentPage, pageSize);
            searchParamInfo.setPage(page);
        }
        page.setPage(currentPage);
        page.setSize(pageSize);

        mPresenter.searchPaging(searchParamInfo, false);
    }

    @Override
    protected GeneralRecyclerAdapter getRecyclerAdapter(Context context) {
        return new SearchAdapter(context, SearchTabType.All);
    }

    @Override
    public void findDataCallBack(Result result, Object flag) {
        generalRefreshView.refreshComplete(result);
        // The count is read before setRecyclerData adds the new rows, so loadedDataOperate sees
        // the size from before this load.
        int itemCount = baseAdapter.getItemCount();

        // currentPage stays 0 unless the call succeeded and returned code 200.
        int currentPage = 0;
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<PageDates<SearchInfo>>() {
            }.getType();
            PageDates<SearchInfo> pageDates = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(pageDates, true);
            currentPage = pageDates.getCurrentPage();
        }


        super.loadedDataOperate(itemCount, currentPage);
    }

}
