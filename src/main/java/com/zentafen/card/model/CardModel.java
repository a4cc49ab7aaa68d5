/*
 * Sends the card screen's two POST requests and forwards each reply to a ResultCallBack with no
 * attachment. Each method builds a RequestManager with the caller's tag and activity, and
 * serialises a JSON body with Gson. It then posts the body asynchronously to a full URL built from
 * a Constants path. The reply arrives later in the inner callback, which passes it on with null as
 * the second argument.
 */
package com.zentafen.card.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;

public class CardModel {

    /**
     * The server picks the cards for the signed-in user, so the body is an empty JSON object.
     */
    public void recommendCards(String tag, FragmentActivity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // An empty HashMap serialises to "{}".
        String json = new Gson().toJson(new HashMap<String, String>());
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_RECOMMEND_CARDS_URL), json);
    }

    /**
     * The id goes under the key "param", e.g. {"param":"…"}.
     */
    public void findUserDetail(String tag, String userId, FragmentActivity activity, boolean isProgress, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The progress dialog is shown only on request. recommendCards never shows one.
        if (isProgress) {
            requestManager.showDialog();
        }
        HashMap<String, String> map = new HashMap<>();
        // For a user id of 42, the body is {"param":"42"}.
        map.put("param", userId);
        String json = new Gson().toJson(map);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_USER_DETAIL_URL), json);
    }
}
