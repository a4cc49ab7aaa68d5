/*
 * Sends the message module's server requests. Each public method wraps the caller's ResultCallBack
 * in a RequestManager.ResultCallback and creates a RequestManager for the given tag and activity.
 * It optionally calls showDialog, builds the URL with Tools.getCompleteUrl from a Constants path,
 * serializes a body with Gson and hands both to postAsync. The wrapper forwards the Result with an
 * extra value that depends on the method: null, the chat-flag param's text, the message content,
 * the read-match JSON or the user ID. No state is kept between calls, because every call builds
 * its own manager and Gson instance.
 */
package com.zentafen.message.model;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class MessageModel {
    /**
     * 通过融云ID查找用户信息
     */
    public void findRongUser(String tag, String rongChatId, FragmentActivity activity, final ResultCallBack resultCallBack) {
        // Only the Result is forwarded, with null as the extra value, so the callback alone does
        // not show which rongChatId was looked up.
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.FIND_RONG_USER_URL);
        Map<String, String> bodyMap = new HashMap<>();
        // The body is {"param": rongChatId}. With Gson's default settings a null value is omitted,
        // which leaves {}.
        bodyMap.put("param", rongChatId);
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 更新聊天状态
     */
    public void chatFlagUpdate(String tag, boolean chatFlag, String rongChatId, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        // The param is built before the wrapper because the wrapper captures it. Its toString
        // becomes the extra value: rongChatId "abc" with true gives text ending in "abc---true".
        final ChatFlagParam param = new ChatFlagParam(rongChatId, chatFlag);
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, param.toString());
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        // The dialog is requested before postAsync, the same order used by every other method that
        // takes showDialog.
        if (showDialog) {
            manager.showDialog();
        }
        String url = Tools.getCompleteUrl(Constants.USER_CHAT_FLAG_UPDATE_URL);
        // Gson writes ChatFlagParam's two fields by name, so the body is {"userId": rongChatId,
        // "chatFlag": chatFlag}. The inner class's synthetic outer reference is skipped by Gson.
        String jsonBody = new Gson().toJson(param);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 查询新收到的匹配信息
     */
    public void newMatchesLists(String tag, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.NEW_MATCH_LIST_URL);
        Map<String, String> bodyMap = new HashMap<>();
        // An empty HashMap serializes to {}, so the request carries no parameters. findPraiseInfo
        // and nearByStatusBar send the same empty body.
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 查询点赞消息
     */
    public void findPraiseInfo(String tag, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.FIND_PRAISE_INFO_URL);
        Map<String, String> bodyMap = new HashMap<>();
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 删除匹配记录/删除点赞
     */
    public void deleteUserMatch(String tag, String record, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        if (showDialog)
            manager.showDialog();
        String url = Tools.getCompleteUrl(Constants.DELETE_USER_MATCH_URL);
        Map<String, String> bodyMap = new HashMap<>();
        // The record string is sent unchanged as the "param" value, and the callback's extra value
        // is null.
        bodyMap.put("param", record);
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 已读新匹配/已读点赞
     */
    public void readNewMatch(String tag, String matchIdsJson, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // matchIdsJson is both the request body and the value echoed back with the result.
                resultCallBack.findDataCallBack(result, matchIdsJson);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.READ_NEW_MATCHES_URL);
        // matchIdsJson is posted verbatim, without being wrapped in a map, so callers must pass an
        // already-serialized JSON string.
        manager.postAsync(url, matchIdsJson);
    }

    /**
     * 聊天信息同步
     */
    public void syncChatMessages(String tag, String msgContent, String receiverId, String locale, boolean chatFlag, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The synced text is echoed as the extra value, so the callback receives the same
                // msgContent that was sent.
                resultCallBack.findDataCallBack(result, msgContent);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.SYNC_CHAT_MESSAGES_URL);
        Map<String, Object> bodyMap = new HashMap<>();
        // The "locale" key is left out entirely when StringUtils.isEmpty reports it empty, so the
        // server gets no locale rather than an empty one.
        if (!StringUtils.isEmpty(locale))
            bodyMap.put("locale", locale);
        bodyMap.put("message", msgContent);
        bodyMap.put("receiver", receiverId);
        // Because the map holds Objects, chatFlag stays a Boolean and Gson writes it as JSON true
        // or false, not as a string.
        bodyMap.put("chatFlag", chatFlag);
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 查询附近用户状态栏
     */
    public void nearByStatusBar(String tag, FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        final RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        if (showDialog)
            manager.showDialog();
        String url = Tools.getCompleteUrl(Constants.FIND_NEARBY_STATUS_BAR_URL);
        Map<String, String> bodyMap = new HashMap<>();
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 查询附近的用户
     */
    public void findNearUser(String tag, Location location, FragmentActivity activity, boolean showDialog, final ResultCallBack resultCallBack) {
        final RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.FIND_FLASH_CHAT_USER_URL);
        //添加参数
        Map<String, Object> bodyMap = new HashMap<>();
        // With no location the body is {}. With one, latitude and longitude are written as JSON
        // numbers from the double getters.
        if (location != null) {
            bodyMap.put("latitude", location.getLatitude());
            bodyMap.put("longitude", location.getLongitude());
        }
        // The dialog is requested after the body is built but still before postAsync.
        if (showDialog) {
            manager.showDialog();
        }
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 查询接收到的视频聊天信息
     */
    public void findVideoCall(String tag, FragmentActivity activity, int pageNum, int pageSize, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        String url = Tools.getCompleteUrl(Constants.FIND_VIDEO_CALL_URL);
        // pageNum and pageSize go into PageParam unchanged and are nested under "page", giving
        // {"page": {...}} with PageParam's fields inside.
        PageParam pageParam = new PageParam(pageNum, pageSize);
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("page", pageParam);
        String jsonBody = new Gson().toJson(bodyMap);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 举报用户
     *
     * @param userId 用户ID
     * @param reason 举报原因
     */
    public void reportUser(String tag, String userId, String reason, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // userId is echoed as the extra value, so the callback can tell which user the
                // report concerned.
                resultCallBack.findDataCallBack(result, userId);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        if (showDialog)
            manager.showDialog();
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("userId", userId);
        // The reason text is sent under the key "violation", not "reason".
        bodyMap.put("violation", reason);
        String jsonBody = new Gson().toJson(bodyMap);
        String url = Tools.getCompleteUrl(Constants.USER_REPORT_URL);
        manager.postAsync(url, jsonBody);
    }

    /**
     * 拉黑用户
     *
     * @param userId 用户ID
     */
    public void blockUser(String tag, String userId, boolean showDialog, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager.ResultCallback callBack = new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, userId);
            }
        };
        RequestManager manager = new RequestManager(tag, activity, callBack);
        if (showDialog)
            manager.showDialog();
        Map<String, String> bodyMap = new HashMap<>();
        // Unlike reportUser, the user ID goes under the generic "param" key here.
        bodyMap.put("param", userId);
        String jsonBody = new Gson().toJson(bodyMap);
        String url = Tools.getCompleteUrl(Constants.BLOCK_USER_URL);
        manager.postAsync(url, jsonBody);
    }

    /**
     * Request body for chatFlagUpdate. Gson serializes only its fields, and its toString supplies
     * the text passed back with the Result.
     */
    private class ChatFlagParam {
        private String userId;
        private boolean chatFlag;

        public ChatFlagParam(String userId, boolean chatFlag) {
            this.userId = userId;
            this.chatFlag = chatFlag;
        }

        @NonNull
        @Override
        public String toString() {
            // A null userId prints as "null", so the returned string is never null.
            return "聊天状态更新成功." + userId + "---" + chatFlag;
        }
    }
}
