/*
 * Sends user-related requests to the server, and every method follows the same steps. Each one
 * wraps the caller's ResultCallBack in a RequestManager callback and can show a loading dialog. It
 * then resolves a full URL from a Constants path and posts the body asynchronously, so results
 * arrive only through the callback. The second callback argument varies: the user id for report
 * and block, the sent PreferenceInfo for updatePreference, and null for the rest. Bodies are a
 * serialized entity, the raw introduction string, or a small JSON map.
 */
package com.ixvarex.meetup.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;
import com.ixvarex.meetup.entity.ExtraDetailInfo;
import com.ixvarex.meetup.entity.PreferenceInfo;

import java.util.HashMap;

public class UserModel {

    //更新额外信息
    public void updateExtra(String sign, ExtraDetailInfo extraDetailInfo, FragmentActivity context, boolean dialogFlag,boolean dialogCancelable,ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context, new  RequestManager.ResultCallback(){
            @Override
            public void findDataCallBack(Result result) {
                // The callback receives null as its extra argument, so the caller must keep track
                // of which extra info it sent.
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(dialogFlag){
            // This is the only method here that lets the caller choose whether the dialog can be
            // cancelled.
            requestManager.showDialog(dialogCancelable);
        }

        String url= Tools.getCompleteUrl(Constants.UPDATE_EXTRA_URL);
        Gson gson = new Gson();
        String extraData = gson.toJson(extraDetailInfo);
        //异步提交数据
        requestManager.postAsync(url,extraData);
    }

    //更新介绍
    public void updateIntroduction(String sign, String intro, FragmentActivity context, boolean dialogFlag,ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context, new  RequestManager.ResultCallback(){
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }

        String url= Tools.getCompleteUrl(Constants.UPDATE_INTRODUCTION_URL);

        //异步提交数据
        requestManager.postAsync(url,intro);
    }

    //用户举报
    public void reportUser(String sign, String violatedUserId, String violations, boolean dialogFlag, FragmentActivity context, ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,violatedUserId);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }
        // The body is sent as {"userId": ..., "violation": ...}. For example, user "42" with
        // violations "spam" gives {"userId":"42","violation":"spam"}, with key order set by the
        // HashMap.
        HashMap<String,String> map=new HashMap<>();
        map.put("userId",violatedUserId);
        map.put("violation",violations);


        String url= Tools.getCompleteUrl(Constants.USER_REPORT_URL);

        Gson gson = new Gson();
        String reportData = gson.toJson(map);
        //异步提交数据
        requestManager.postAsync(url,reportData);
    }

    //屏蔽用户
    public void blockUser(String sign, String userId, boolean dialogFlag, FragmentActivity context, ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,userId);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }
        HashMap<String,String> map=new HashMap<>();
        // Block, like findUserDetail, sends the id under the generic key "param", for example
        // {"param":"42"}.
        map.put("param",userId);


        String url= Tools.getCompleteUrl(Constants.BLOCK_USER_URL);

        Gson gson = new Gson();
        String blockData = gson.toJson(map);
        //异步提交数据
        requestManager.postAsync(url,blockData);
    }

    //刷新首选项
    public void updatePreference(String sign, PreferenceInfo preference, FragmentActivity context, boolean dialogFlag, ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The callback gets back the same PreferenceInfo object that was posted.
                resultCallBack.findDataCallBack(result,preference);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }
        String url= Tools.getCompleteUrl(Constants.UPDATE_PREFERENCE_URL);

        Gson gson = new Gson();
        String preferenceData = gson.toJson(preference);

        //异步提交数据
        requestManager.postAsync(url,preferenceData);
    }

    //获取用户详细信息
    public void findUserDetail(String sign, String userId, FragmentActivity context, boolean dialogFlag, ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }
        String url= Tools.getCompleteUrl(Constants.FIND_USER_DETAIL_URL);

        HashMap<String,String> map=new HashMap<>();
        // The id is wrapped as {"param": userId}. A null userId is left out by Gson's default
        // settings, which gives "{}".
        map.put("param",userId);

        Gson gson = new Gson();
        String userDetailData = gson.toJson(map);
        //异步提交数据
        requestManager.postAsync(url,userDetailData);
    }

    //获取活动信息
    public void findSignActivityInfo(String sign, FragmentActivity context, boolean dialogFlag, ResultCallBack resultCallBack){
        RequestManager requestManager=new RequestManager(sign,context,new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result,null);
            }
        });

        if(dialogFlag){
            requestManager.showDialog();
        }

        String url= Tools.getCompleteUrl(Constants.FIND_SIGN_ACTIVITY_URL);
        //获取活动信息参数
        HashMap<String,String> map=new HashMap<>();

        Gson gson = new Gson();
        String infoData = gson.toJson(map);
        //异步提交数据
        requestManager.postAsync(url,infoData);
    }
}
