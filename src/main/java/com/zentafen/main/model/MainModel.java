/*
 * Builds and sends the app's server requests. Each public method wraps the caller's ResultCallBack
 * in a new RequestManager and shows a loading dialog where asked. Most then serialise their
 * parameters to JSON with Gson and post them to an endpoint that Tools.getCompleteUrl resolves
 * from a Constants path. When the response arrives, the RequestManager callback forwards the
 * Result together with an extra object chosen per method: the token, avatar, user info or body
 * that was sent, null, or true. The two face-detection methods call an external service instead:
 * one fetches an access token with a GET, and the other posts a Base64 image using that token. The
 * class keeps no fields, so calls share no state and each one builds its own RequestManager.
 */
package com.zentafen.main.model;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

import io.rong.imlib.MD5;

import java.util.HashMap;
import java.util.List;

public class MainModel {

    /**
     * Posts the push token as the single param field. The same token is passed back with the
     * result, so the callback can see which value was sent without keeping its own copy.
     */
    public void uploadFcmToken(final String tag, final String fcmToken, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, fcmToken);
            }
        });

        // The path constant is only relative; getCompleteUrl turns it into the full request URL.
        String requestUrl = Tools.getCompleteUrl(Constants.UPLOAD_FCM_TOKEN_URL);

        HashMap<String,Object> content = new HashMap<>();

        content.put("param", fcmToken);

        String bodyJson = new Gson().toJson(content);

        manager.postAsync(requestUrl, bodyJson);

    }

    /**
     * Requests an OAuth client-credentials token from the external face service with a GET, so
     * there is no body. The API key and secret are read from string resources and added as query
     * parameters. userAvatar is not sent; it is only handed back with the result.
     */
    public void baiDuFaceAuth(final String tag, final String userAvatar, boolean isShowDialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, userAvatar);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }
        // A full absolute URL is used here rather than getCompleteUrl, because this request goes
        // to the external service and not to the app server.
        StringBuffer requestUrl = new StringBuffer("https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials");
        requestUrl.append("&client_id=" + UIHelper.getString(R.string.baidu_face_api_key));
        requestUrl.append("&client_secret=" + UIHelper.getString(R.string.baidu_face_secret_key));

        manager.getAsync(requestUrl.toString());
    }

    /**
     * Posts the image held in content, declared as Base64 through image_type, to the external
     * face-detection endpoint. The token argument is appended as the access_token query parameter.
     * This call uses postTopsAsync rather than postAsync, unlike the app-server calls, and
     * userAvatar is again only echoed back with the result.
     */
    public void startBaiDuIdentification(final String tag, boolean isShowDialog, String content, final String userAvatar, String token, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, userAvatar);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("image",content);
        map.put("image_type","BASE64");

        String bodyJson = new Gson().toJson(map);

        StringBuffer requestUrl = new StringBuffer("https://aip.baidubce.com/rest/2.0/face/v3/detect");
        requestUrl.append("?access_token=" + token);

        manager.postTopsAsync(requestUrl.toString(), bodyJson);
    }

    /**
     * The location is optional. The callback always receives null as its extra object.
     */
    public void findFlashChatUser(final String tag, Location location, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_FLASH_CHAT_USER_URL);

        HashMap<String,Object> content = new HashMap<>();

        // Without a location the body is the empty JSON object {}, so the server gets no
        // coordinates at all rather than zeros.
        if(location != null){
            content.put("latitude",location.getLatitude());
            content.put("longitude",location.getLongitude());
        }

        String bodyJson = new Gson().toJson(content);

        manager.postAsync(requestUrl, bodyJson);
    }



    /**
     * Sends rongUserId as the single param field, with an optional loading dialog; the callback
     * gets null as its extra.
     */
    public void findRongUser(final String tag, String rongUserId, boolean isShowDialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
            RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
                @Override
                public void findDataCallBack(Result result) {

                    resultCallBack.findDataCallBack(result, null);
                }
            });

            if(isShowDialog){
                manager.showDialog();
            }

            String requestUrl = Tools.getCompleteUrl(Constants.FIND_RONG_USER_URL);

            HashMap<String,Object> content = new HashMap<>();

            content.put("param", rongUserId);
            String bodyJson = new Gson().toJson(content);

            manager.postAsync(requestUrl, bodyJson);

    }

    /**
     * Sends the new avatar value as param and echoes the same value back with the result, letting
     * the callback apply it once the server answers.
     */
    public void updateUserAvatar(final String tag, final String userAvatar, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, userAvatar);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.UPDATE_USER_AVATAR_URL);

        HashMap<String,Object> content = new HashMap<>();

        content.put("param",userAvatar);
        String bodyJson = new Gson().toJson(content);

        manager.postAsync(requestUrl,bodyJson);
    }

    /**
     * Sends userId, content and matchMsgFlag as three top-level keys, with an optional loading
     * dialog.
     */
    public void sayHi(final String tag, String userId, String content, boolean matchMsgFlag, boolean isShowDialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        HashMap<String,Object> params = new HashMap<>();
        params.put("userId",userId);
        params.put("content",content);
        // matchMsgFlag goes out as the string "true" or "false", not as a JSON boolean.
        params.put("matchMsgFlag",String.valueOf(matchMsgFlag));

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(Tools.getCompleteUrl(Constants.SAY_HI_URL), bodyJson);
    }

    /**
     * The only method here that passes cancelable to showDialog, so the caller decides whether the
     * loading dialog can be dismissed.
     */
    public void chatFlagUpdate(final String tag, final boolean chatFlag, String userId, boolean isShowDialog, boolean cancelable, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(isShowDialog){
            manager.showDialog(cancelable);
        }

        // Serialised through ChatFlagParam, so the keys are its field names and chatFlag stays a
        // JSON boolean. For example, userId 42 with chatFlag true gives
        // {"userId":"42","chatFlag":true}.
        ChatFlagParam param = new ChatFlagParam(userId, chatFlag);

        String bodyJson = new Gson().toJson(param);

        manager.postAsync(Tools.getCompleteUrl(Constants.USER_CHAT_FLAG_UPDATE_URL), bodyJson);

    }

    /**
     * Both url and content are optional. The callback gets null as its extra.
     */
    public void submitFeedback(final String tag, final String content, String url, FragmentActivity fragmentActivity, boolean isShowDialog, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        HashMap<String,Object> params = new HashMap<>();

        // An empty url or empty content is left out of the body entirely, so with both empty the
        // request posts {}.
        if(!StringUtils.isEmpty(url)){
            params.put("url",url);
        }

        if(!StringUtils.isEmpty(content)){
            params.put("content", content);
        }

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(Tools.getCompleteUrl(Constants.FEED_BACK_URL), bodyJson);
    }

    /**
     * bodyJson is already JSON and is posted unchanged. The same string is handed back with the
     * result.
     */
    public void orderCheck(final String tag, String bodyJson, FragmentActivity fragmentActivity, boolean isShowDialog, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, bodyJson);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        manager.postAsync(Tools.getCompleteUrl(Constants.SUB_PAY_ORDER_CHECK_URL), bodyJson);

    }

    /**
     * page and pageSize are wrapped in a PageParam nested under the page key, so the body is an
     * object with a single page entry.
     */
    public void getBlockedMembers(final String tag, FragmentActivity fragmentActivity, int page, int pageSize, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_BLOCKS_URL);

        PageParam pageParam = new PageParam(page,pageSize);

        HashMap<String,Object> param = new HashMap<>();
        param.put("page",pageParam);

        String bodyJson = new Gson().toJson(param);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Posts only the user's id, as param, to BLOCK_USER_URL, but returns the whole ObjectUserInfo
     * with the result. objectUserInfo must be non-null because getUserId is called on it before
     * the request is built.
     */
    public void unBlockUser(final String tag, final ObjectUserInfo objectUserInfo, boolean isShowDialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, objectUserInfo);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        String requestUrl = Tools.getCompleteUrl(Constants.BLOCK_USER_URL);

        HashMap<String,Object> content = new HashMap<>();

        content.put("param",objectUserInfo.getUserId());

        String bodyJson = new Gson().toJson(content);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Both passwords are MD5-hashed before sending, so only their hashes appear in the body, under
     * newCredential and oldCredential.
     */
    public void updateUserPass(final String tag, String oldCredential, String newCredential, boolean isShowDialog, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        String newP = MD5.encrypt(newCredential);
        String oldP = MD5.encrypt(oldCredential);

        HashMap<String,Object> params = new HashMap<>();
        params.put("newCredential",newP);
        params.put("oldCredential",oldP);

        if(isShowDialog){
            manager.showDialog();
        }

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_USER_PASS_URL), bodyJson);
    }

    /**
     * The loading dialog is always shown here.
     */
    public void disableAccount(final String tag, String password, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        manager.showDialog();

        String requestUrl = Tools.getCompleteUrl(Constants.DISABLE_ACCOUNT_URL);

        HashMap<String,Object> param = new HashMap<>();
        // An empty password leaves param out and posts {}. Otherwise the password's MD5 hash is
        // sent as param.
        if(!StringUtils.isEmpty(password)){
            param.put("param", MD5.encrypt(password));
        }

        String bodyJson = new Gson().toJson(param);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Serialises the whole BasicInfo with Gson, so the body's keys follow that class's fields. The
     * same object is passed back with the result.
     */
    public void updateBasic(final String tag, final BasicInfo basicInfo, FragmentActivity fragmentActivity, boolean isShowDialog, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, basicInfo);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        String bodyJson = new Gson().toJson(basicInfo);

        manager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_USER_BASE_INFO_URL), bodyJson);
    }

    /**
     * Overload for the same endpoint that takes a ready JSON body. It posts the body as is and
     * echoes that string back instead of an object.
     */
    public void updateBasic(final String tag, final String bodyJson, FragmentActivity fragmentActivity, boolean isShowDialog, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, bodyJson);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        manager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_USER_BASE_INFO_URL), bodyJson);
    }

    /**
     * bodyJson is posted unchanged; the callback gets null.
     */
    public void updateAlbums(final String tag, String bodyJson, FragmentActivity fragmentActivity, boolean isShowDialog, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        manager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_ALBUM_URL), bodyJson);
    }

    /**
     * Paged like getBlockedMembers: a PageParam is nested under page, and no loading dialog is
     * shown.
     */
    public void findGifts(final String tag, FragmentActivity fragmentActivity, int page, int pageSize, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_GIFTS_URL);

        PageParam pageParam = new PageParam(page,pageSize);

        HashMap<String,Object> params = new HashMap<>();
        params.put("page",pageParam);

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * The body is always the empty JSON object {}; only the loading dialog is optional.
     */
    public void findUserCoinsMinutes(final String tag, FragmentActivity fragmentActivity, boolean isShowDialog,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(Tools.getCompleteUrl(Constants.FIND_USER_BALANCE_URL), bodyJson);
    }

    /**
     * Posts an empty JSON object without a loading dialog; the callback gets null.
     */
    public void findOnlineUsers(final String tag,FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(Tools.getCompleteUrl(Constants.FIND_ONLINE_USER_URL),bodyJson);

    }

    /**
     * contentInfo must already be JSON; it is posted as is.
     */
    public void updateContactInfos(final String tag,String contentInfo,FragmentActivity fragmentActivity,boolean isShowDialog,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag, fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {

                resultCallBack.findDataCallBack(result, null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        manager.postAsync(Tools.getCompleteUrl(Constants.UPDATE_CONTACTS_URL), contentInfo);
    }

    /**
     * Paged request with an optional gender filter; no loading dialog is shown.
     */
    public void findActiveUsers(final String tag,FragmentActivity fragmentActivity,int page,int size,int gender,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_ACTIVE_USERS_URL);

        PageParam pageParam = new PageParam(page,size);

        HashMap<String,Object> params = new HashMap<>();
        // A gender of 0 means no filter, so the key is omitted. Any other value, for example 2,
        // adds "gender":2 beside the page object.
        if(gender != 0){
            params.put("gender",gender);
        }
        params.put("page",pageParam);

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);

    }

    /**
     * Paged request with PageParam under page and no filter.
     */
    public void findAnchors(final String tag,FragmentActivity fragmentActivity,int page,int size,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_ANCHORS_URL);

        HashMap<String,Object> params = new HashMap<>();
        PageParam pageParam = new PageParam(page,size);
        params.put("page",pageParam);

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Posts an empty JSON object; the callback gets null.
     */
    public void versionCompare(final String tag, FragmentActivity fragmentActivity, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.VERSION_COMPARE_URL);

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * The id list becomes a JSON array under idList. For example, ids a and b give
     * {"idList":["a","b"]}.
     */
    public void batchDoLike(final String tag, List<String> idList, FragmentActivity fragmentActivity, boolean isShowDialog, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        String requestUrl = Tools.getCompleteUrl(Constants.BATCH_DO_LIKE_URL);

        HashMap<String,Object> params = new HashMap<>();

        params.put("idList",idList);

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * The type argument is sent under the key status, beside the page object.
     */
    public void getCallRecords(final String tag,FragmentActivity fragmentActivity, int page, int pageSize, int type, final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.CALL_RECORDS_URL);

        PageParam pageParam = new PageParam(page, pageSize);

        HashMap<String,Object> params = new HashMap<>();

        params.put("page",pageParam);
        params.put("status",type);

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Posts an empty JSON object; only the loading dialog is optional.
     */
    public void findDailyTaskInfo(final String tag,FragmentActivity fragmentActivity,boolean isShowDialog,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(isShowDialog){
            manager.showDialog();
        }

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_DAILY_TASK_URL);

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Posts an empty JSON object without a dialog; the callback gets null.
     */
    public void findAnchorCoverVideos(final String tag,FragmentActivity fragmentActivity,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_ANCHOR_COVER_VIDEOS_URL);

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);

        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Same shape as findAnchorCoverVideos: empty body, no dialog, null extra.
     */
    public void checkBeginners(final String tag,FragmentActivity fragmentActivity,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.CHECK_BEGINNERS_URL);

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);
        manager.postAsync(requestUrl, bodyJson);

    }

    /**
     * Passes true rather than null as the extra object with the result.
     */
    public void findPackageGift(final String tag,FragmentActivity fragmentActivity,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,true);
            }
        });

        String requestUrl = Tools.getCompleteUrl(Constants.FIND_PACKAGE_GIFT_URL);

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);
        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Always shows the loading dialog and posts an empty body. Like findPackageGift, it passes
     * true as the extra object.
     */
    public void setPowerConfig(final String tag,FragmentActivity fragmentActivity,final ResultCallBack resultCallBack){
        RequestManager manager = new RequestManager(tag,fragmentActivity,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,true);
            }
        });

        manager.showDialog();

        String requestUrl = Tools.getCompleteUrl(Constants.SETTING_POWER_CONFIG_URL);

        HashMap<String,Object> params = new HashMap<>();

        String bodyJson = new Gson().toJson(params);
        manager.postAsync(requestUrl, bodyJson);
    }

    /**
     * Request body for chatFlagUpdate. Gson reads its private fields by reflection, so they need
     * no getters.
     */
    private class ChatFlagParam{
        private String userId;
        private boolean chatFlag;

        public ChatFlagParam(String userId, boolean chatFlag) {
            this.userId = userId;
            this.chatFlag = chatFlag;
        }
    }
}
