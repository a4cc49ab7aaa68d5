/*
 * Sends one asynchronous request for a page of a contacts list and hands the raw Result to the
 * given callback, with no attachment.
 */
package com.zentafen.contacts.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;

public class ContactsModel {

    /**
     * One page of the users of a list kind (ContactsTabType.getType), e.g.
     * {"type":1,"page":1,"size":20}; the reply data is a PageDates of ContactsInfo.
     */
    public void findContacts(String tag, int type, int page, int size, FragmentActivity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Passes null as attach, so the callback receives only the Result.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        HashMap<String, Integer> map = new HashMap<>();
        map.put("type", type);
        map.put("page", page);
        map.put("size", size);
        // The body is a JSON object holding type, page and size, posted to the full URL built from
        // MY_COLLECT_USERS_URL.
        requestManager.postAsync(Tools.getCompleteUrl(Constants.MY_COLLECT_USERS_URL), new Gson().toJson(map));
    }
}
