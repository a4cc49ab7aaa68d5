/*
 * Sends the search module's two POST requests. Each method builds a fresh RequestManager bound to
 * the given tag and activity, serializes its parameters to JSON with Gson, and posts them
 * asynchronously to a URL built by Tools.getCompleteUrl. An adapter callback hands each Result
 * back to the caller's ResultCallBack.
 */
package com.zentafen.search.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.zentafen.search.entity.SearchParamInfo;

import java.util.HashMap;

public class SearchModel {

    public void searchPaging(String tag, SearchParamInfo paramInfo, FragmentActivity activity, boolean isProgress, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The second argument is always null here, so callers get no extra data with the
                // result.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Only this request can show a progress dialog; findSearchDiscover never calls showDialog.
        if (isProgress) {
            requestManager.showDialog();
        }
        Gson gson = new Gson();
        String json = gson.toJson(paramInfo);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.SEARCH_PAGING_USER_URL), json);
    }

    public void findSearchDiscover(String tag, int page, int size, int type, FragmentActivity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Boxed ints go into a raw map, so page 1, size 20 and type 0 serialize to a JSON object
        // whose keys page, size and type hold 1, 20 and 0.
        HashMap paramMap = new HashMap();
        paramMap.put("page", page);
        paramMap.put("size", size);
        paramMap.put("type", type);
        Gson gson = new Gson();
        String json = gson.toJson(paramMap);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_SEARCH_DISCOVER_URL), json);
    }
}
