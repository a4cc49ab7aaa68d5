/*
 * Sends the two room list requests. Each one builds a RequestManager with the tag and activity
 * passed in and posts a Gson-built JSON body to its endpoint. It then hands the Result to the
 * caller's ResultCallBack, with null as the second argument.
 */
package com.zentafen.room.model;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.network.RequestManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.library.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Paging goes nested under "page" as in the other list requests.
 */
public class RoomModel {

    /**
     * The body is a map with one key, "page". For example, pageNum 1 and pageSize 20 go out as the
     * PageParam built from those two numbers.
     */
    public void getVideoRooms(String tag, int pageNum, int pageSize, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Nothing is parsed here; the raw Result passes on, and the caller reads its data.
                resultCallBack.findDataCallBack(result, null);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put("page", new PageParam(pageNum, pageSize));
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_VIDEO_ROOMS_URL), new Gson().toJson(map));
    }

    /**
     * Same paging as getVideoRooms, plus "roomId" at the top level beside "page".
     */
    public void getVideoRoomUsers(String tag, int pageNum, int pageSize, String roomId, FragmentActivity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put("page", new PageParam(pageNum, pageSize));
        map.put("roomId", roomId);
        requestManager.postAsync(Tools.getCompleteUrl(Constants.FIND_VIDEO_ROOM_USERS_URL), new Gson().toJson(map));
    }
}
