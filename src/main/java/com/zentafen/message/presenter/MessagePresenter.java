/*
 * Forwards view requests to a single MessageModel. Each method reads the view held by the
 * inherited weakReference, takes its activity from getMyActivity, and calls the matching model
 * method. It passes a tag equal to its own name and passes itself as the ResultCallBack. Results
 * therefore come back through the ResultCallBack behaviour this class gets from BasePresenter,
 * paired with that tag's request.
 */
package com.zentafen.message.presenter;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.message.model.MessageModel;

public class MessagePresenter extends BasePresenter<IBaseView> {
    /**
     * Created once in the constructor and reused by every method. MessageModel has no fields, so
     * requests do not affect each other through it.
     */
    private MessageModel model;

    public MessagePresenter() {
        this.model = new MessageModel();
    }

    /**
     * 通过融云ID查找用户信息
     */
    public void findRongUser(String rongChatId) {
        // When weakReference.get() is null the request is dropped silently and no callback ever fires. Every
        // method below follows the same rule.
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The literal tag equals the method name and becomes the RequestManager tag for this
            // request.
            model.findRongUser("findRongUser", rongChatId, activity, this);
        }
    }

    /**
     * 更新聊天状态
     */
    public void chatFlagUpdate(boolean chatFlag, String rongChatId, boolean showDialog) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // chatFlag, rongChatId and showDialog pass straight through. The model returns the
            // chat-flag param's text with the Result.
            model.chatFlagUpdate("chatFlagUpdate", chatFlag, rongChatId, showDialog, activity, this);
        }
    }

    /**
     * 查询新收到的匹配信息
     */
    public void newMatchesLists() {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.newMatchesLists("newMatchesLists", activity, this);
        }
    }

    /**
     * 查询点赞消息
     */
    public void findPraiseInfo() {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findPraiseInfo("findPraiseInfo", activity, this);
        }
    }

    /**
     * 删除匹配记录/删除点赞
     */
    public void deleteUserMatch(String record, boolean showDialog) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // record is forwarded unchanged and becomes the "param" value of the request body.
            model.deleteUserMatch("deleteUserMatch", record, showDialog, activity, this);
        }
    }

    /**
     * 已读新匹配/已读点赞
     */
    public void readNewMatch(String matchIdsJson) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // matchIdsJson must already be a JSON string, because the model posts it unchanged and
            // echoes it back.
            model.readNewMatch("readNewMatch", matchIdsJson, activity, this);
        }
    }

    /**
     * 聊天信息同步
     */
    public void syncChatMessages(String msgContent, String receiverId, String locale, boolean chatFlag) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // locale may be empty, in which case the model leaves it out of the body.
            model.syncChatMessages("syncChatMessages", msgContent, receiverId, locale, chatFlag, activity, this);
        }
    }

    /**
     * 查询附近用户状态栏
     */
    public void nearByStatusBar(boolean showDialog) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // In the model's signature the activity comes before showDialog, unlike
            // deleteUserMatch. Keep this order when changing arguments.
            model.nearByStatusBar("nearByStatusBar", activity, showDialog, this);
        }
    }

    /**
     * 查询附近的用户
     */
    public void findNearUser(Location location, boolean showDialog) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // location may be null, in which case the request carries no coordinates.
            model.findNearUser("findNearUser", location, activity, showDialog, this);
        }
    }

    /**
     * 查询收到的视频聊天
     */
    public void findVideoCall(int pageNum, int pageSize) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // pageNum and pageSize are not checked here. Any values go into the model's page
            // parameter.
            model.findVideoCall("findVideoCall", activity, pageNum, pageSize, this);
        }
    }

    /**
     * 举报用户
     *
     * @param userId 用户ID
     * @param reason 举报原因
     */
    public void reportUser(String userId, String reason, boolean showDialog) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // userId is both sent and echoed back with the Result, as in blockUser.
            model.reportUser("reportUser", userId, reason, showDialog, activity, this);
        }
    }

    /**
     * 拉黑用户
     *
     * @param userId 用户ID
     */
    public void blockUser(String userId, boolean showDialog) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.blockUser("blockUser", userId, showDialog, activity, this);
        }
    }
}
