/*
 * Builds and sends the interaction requests (gift lists, gift sending, channel lookup, draws,
 * pre-connect checks, call refresh, chat sync) as asynchronous JSON POSTs. Every method follows
 * one path: wrap the caller's ResultCallBack in a new RequestManager callback, optionally show its
 * dialog, resolve the endpoint with Tools.getCompleteUrl, serialize a HashMap of parameters with
 * Gson and call postAsync. No state is kept between calls. What the caller sees besides the Result
 * is the second argument of findDataCallBack, which each method sets to a fixed value or to one of
 * its own inputs.
 */
package com.zentafen.interact.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class InteractModel {

    /**
     * The page number and call price go into one PageParam nested under the "page" key rather than
     * as top-level fields. The result is forwarded with false as its extra argument, where
     * findPackageGift forwards true.
     */
    public void findGifts(String requestTag, FragmentActivity fragmentActivity, int currentPage, int callPrice, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, false);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_GIFTS_URL);
        Gson gson = new Gson();
        PageParam pageParam = new PageParam(currentPage, callPrice);
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageParam);
        requestManager.postAsync(url, gson.toJson(map));
    }

    /**
     * gift must be non-null because its code is read into the body. The same GiftInfo object is
     * handed back with the result, so the receiver can match the reply to the gift that was sent.
     */
    public void giveGift(String requestTag, FragmentActivity fragmentActivity, GiftInfo gift, String userId, String channelId, boolean backpackFlag, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, gift);
            }
        });
        // Unlike the methods that take a dialog flag, giving a gift always shows the
        // RequestManager dialog before posting.
        requestManager.showDialog();
        String url = Tools.getCompleteUrl(Constants.GIVE_GIFT_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("code", gift.getCode());
        map.put("backpackFlag", backpackFlag);
        // channelId is left out of the body, not sent as empty, when StringUtils.isEmpty reports
        // it empty. For example, channelId "" yields a body with only userId, code and
        // backpackFlag.
        if (!StringUtils.isEmpty(channelId)) {
            map.put("channelId", channelId);
        }
        requestManager.postAsync(url, gson.toJson(map));
    }

    public void findChannelInfo(String requestTag, String answerUserId, boolean dialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The dialog flag only controls whether showDialog runs; the request is posted either way.
        if (dialog) {
            requestManager.showDialog();
        }
        // The lookup posts to the endpoint named FIND_RTC_TOKEN_URL, with answerUserId as the only
        // field.
        String url = Tools.getCompleteUrl(Constants.FIND_RTC_TOKEN_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        map.put("answerUserId", answerUserId);
        requestManager.postAsync(url, gson.toJson(map));
    }

    public void signDraw(String requestTag, boolean dialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (dialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.SIGN_DRAW_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // With no parameters the body is the empty JSON object {}, and it is still posted.
        requestManager.postAsync(url, gson.toJson(map));
    }

    public void beforeConnect(String requestTag, String channelId, boolean dialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (dialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.BEFORE_CONNECT_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channelId);
        requestManager.postAsync(url, gson.toJson(map));
    }

    public void getNewCallData(String requestTag, String channelId, int chatStatus, boolean dialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (dialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.REFRESH_CHAT_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channelId);
        // The value received as chatStatus is sent under the key appCode.
        map.put("appCode", chatStatus);
        requestManager.postAsync(url, gson.toJson(map));
    }

    public void syncChatMessages(String requestTag, String text, String receiver, String locale, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The sent text is passed back with the result, so the receiver has the message
                // without keeping its own copy.
                resultCallBack.findDataCallBack(result, text);
            }
        });
        requestManager.showDialog();
        String url = Tools.getCompleteUrl(Constants.SYNC_CHAT_MESSAGES_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // locale is added only when non-empty, while message, receiver and chatFlag (always true)
        // are sent on every call.
        if (!StringUtils.isEmpty(locale)) {
            map.put("locale", locale);
        }
        map.put("message", text);
        map.put("receiver", receiver);
        map.put("chatFlag", true);
        requestManager.postAsync(url, gson.toJson(map));
    }

    public void findPackageGift(String requestTag, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(requestTag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, true);
            }
        });
        String url = Tools.getCompleteUrl(Constants.FIND_PACKAGE_GIFT_URL);
        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        // Posts an empty {} body and forwards results with true as the extra argument, the
        // counterpart of the false that findGifts passes.
        requestManager.postAsync(url, gson.toJson(map));
    }

}
