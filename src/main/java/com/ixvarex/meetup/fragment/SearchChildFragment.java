/*
 * Plugs app-specific search results into the shared search child fragment, registered under an
 * ARouter path. It supplies a SearchAdapter for the current tab type and parses each server
 * response as a page of SearchInfo items. After filling the list, it passes the adapter's previous
 * item count and the returned page number to the base class's loadedDataOperate.
 */
package com.ixvarex.meetup.fragment;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.ixvarex.meetup.adapter.SearchAdapter;
import com.ixvarex.meetup.entity.SearchInfo;

import java.lang.reflect.Type;

@Route(path = "/app/SearchChildFragment")
@SuppressWarnings("all")
public class SearchChildFragment extends com.zentafen.search.fragment.SearchChildFragment {

    @Override
    protected GeneralRecyclerAdapter getRecyclerAdapter(Context context) {
        return new SearchAdapter(context, searchTabType);
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        generalRefreshView.refreshComplete(result);
        // Read before setRecyclerData changes the adapter, so the base class can compare old and
        // new counts.
        int beforeSize = baseAdapter.getItemCount();
        // Stays 0 when the request failed or the code is not 200.
        int currentPage = 0;
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<PageDates<SearchInfo>>() {
            }.getType();
            PageDates base = new Gson().fromJson(result.getData(), type);
            generalRefreshView.setRecyclerData(base, true);
            currentPage = base.getCurrentPage();
        }
        // Called on both success and failure, so the base class always finishes its post-load
        // handling.
        super.loadedDataOperate(beforeSize, currentPage);
    }
}
