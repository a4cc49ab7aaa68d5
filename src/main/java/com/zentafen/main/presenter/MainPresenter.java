/*
 * Forwards main-screen requests from the view to MainModel. Each public method first checks that
 * the view held by weakReference, which comes from BasePresenter, is still there. It then takes
 * the view's activity through getMyActivity and calls one MainModel method with a string tag, the
 * caller's arguments and this presenter as the last argument. In every method except
 * updateContactInfos, the tag is the method's own name. Nothing is returned, so what happens after
 * a request is left to the model and to whatever it does with the presenter it receives.
 */
package com.zentafen.main.presenter;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.main.model.MainModel;

import java.util.List;

/**
 * 主界面逻辑
 */
public class MainPresenter extends BasePresenter<IBaseView> {
    /**
     * One MainModel is created with the presenter and shared by all its requests, so every call
     * below reaches the same model instance.
     */
    private MainModel model = new MainModel();

    /**
     * When weakReference no longer yields a view, the call is dropped silently: no request is sent and no
     * callback follows. Every method below keeps this rule.
     */
    public void uploadFcmToken(String fcmToken) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The tag string goes first and the presenter itself goes last; the same argument
            // shape repeats in every method below.
            model.uploadFcmToken("uploadFcmToken", fcmToken, activity, this);
        }
    }

    public void baiDuFaceAuth(String token, boolean showProgress) {
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The token and the showProgress flag are forwarded in the same order they arrive.
            model.baiDuFaceAuth("baiDuFaceAuth", token, showProgress, activity, this);
        }
    }

    public void startBaiDuIdentification(String content, String userAvatar, String token, boolean showProgress) {
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The model takes showProgress right after the tag, ahead of content, userAvatar and
            // token, so the order differs from this method's own parameters.
            model.startBaiDuIdentification("startBaiDuIdentification", showProgress, content, userAvatar, token, activity, this);
        }
    }

    public void findFlashChatUser() {
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The location is read from the AppLocationManager singleton at call time as the last
            // known one, not a new fix, and is passed on as returned.
            Location location = AppLocationManager.Instance().getLastKnownLocation();
            model.findFlashChatUser("findFlashChatUser", location, activity, this);
        }
    }

    public void findRongUser(String userId) {
        // The single-argument form forwards with showProgress set to false.
        findRongUser(userId, false);
    }

    public void findRongUser(String userId, boolean showProgress) {
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findRongUser("findRongUser", userId, showProgress, activity, this);
        }
    }

    public void updateUserAvatar(String avatar) {
        if(weakReference.get() != null){
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.updateUserAvatar("updateUserAvatar", avatar, activity, this);
        }
    }

    public void sayHi(String userId, String toSendContent, boolean matchMsgFlag, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // matchMsgFlag and showProgress are adjacent booleans in both signatures, so swapping
            // them would still compile.
            model.sayHi("sayHi", userId, toSendContent, matchMsgFlag, showProgress, activity, this);
        }
    }

    public void chatFlagUpdate(boolean isClicked, String targetUserId, boolean showProgress, boolean contactedFlag) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // Three booleans are passed in the order isClicked, showProgress, contactedFlag, with
            // targetUserId between the first two; the compiler cannot catch a mix-up among them.
            model.chatFlagUpdate("chatFlagUpdate", isClicked, targetUserId, showProgress, contactedFlag, activity, this);
        }
    }

    public void submitFeedback(String feedback, String imageUrl, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // Here activity is passed before showProgress, while sayHi and chatFlagUpdate pass
            // showProgress before activity; check each call when the model's signatures change.
            model.submitFeedback("submitFeedback", feedback, imageUrl, activity, showProgress, this);
        }
    }

    public void orderCheck(String orderNo, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.orderCheck("orderCheck", orderNo, activity, showProgress, this);
        }
    }

    public void getBlockedMembers(int pageNo, int pageSize) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The paging values follow the activity in the model call and are passed without any
            // range check.
            model.getBlockedMembers("getBlockedMembers", activity, pageNo, pageSize, this);
        }
    }

    public void unBlockUser(ObjectUserInfo item, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // The whole ObjectUserInfo item is handed on, not just an id.
            model.unBlockUser("unBlockUser", item, showProgress, activity, this);
        }
    }

    public void updateUserPass(String oldPass, String newPass, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.updateUserPass("updateUserPass", oldPass, newPass, showProgress, activity, this);
        }
    }
    public void disableAccount(String password) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // This request has no showProgress parameter, so no progress flag reaches the model.
            model.disableAccount("disableAccount", password, activity, this);
        }
    }

    public void updateBasic(BasicInfo basicInfo, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // This overload and the String one below send the same tag "updateBasic", so the tag
            // alone does not tell the two requests apart.
            model.updateBasic("updateBasic", basicInfo, activity, showProgress, this);
        }
    }

    public void updateBasic(String basicPath, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // Takes a path instead of a BasicInfo object; the overload is chosen by the argument's
            // static type.
            model.updateBasic("updateBasic", basicPath, activity, showProgress, this);
        }
    }

    public void updateAlbums(String picPath, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.updateAlbums("updateAlbums", picPath, activity, showProgress, this);
        }
    }

    public void findGifts(int pageNo, int pageSize) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findGifts("findGifts", activity, pageNo, pageSize, this);
        }
    }

    public void findUserCoinsMinutes() {
        // The no-argument form forwards with loadDefaultConfig set to false.
        findUserCoinsMinutes(false);
    }

    public void findUserCoinsMinutes(boolean loadDefaultConfig) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findUserCoinsMinutes("findUserCoinsMinutes", activity, loadDefaultConfig, this);
        }
    }

    public void findOnlineUsers() {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findOnlineUsers("findOnlineUsers", activity, this);
        }
    }

    public void updateContactInfos(String contentInfo, boolean showProgress) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.updateContactInfos("updateConfigInfos", contentInfo, activity, showProgress, this);
        }
    }

    /**
     * The values go to the model unchanged, in this order.
     */
    public void findActiveUsers(int page, int size, int gender) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.findActiveUsers("findActiveUsers", activity, page, size, gender, this);
        }
    }

    public void findAnchors(int pageNo, int pageSize) {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            // pageNo and pageSize follow the activity, as in findGifts and getBlockedMembers.
            model.findAnchors("findAnchors", activity, pageNo, pageSize, this);
        }
    }

    public void versionCompare() {
        if (weakReference.get() != null) {
            FragmentActivity activity = weakReference.get().getMyActivity();
            model.versionCompare("versionCompare", activity, this);
        }
    }

    public void batchDoLike(List<String> ids, boolean showProgress) {
        // From here on, methods return early instead of nesting the call inside the check; the
        // rule is the same.
        if(weakReference.get() == null){
            return;
        }

        FragmentActivity activity = weakReference.get().getMyActivity();
        // The ids list is passed through as given, with no check for empty or duplicate entries.
        model.batchDoLike("batchDoLike", ids, activity, showProgress, this);
    }

    public void getCallRecords(int pageNo, int pageSize, int type) {
        if(weakReference.get() == null){
            return;
        }

        FragmentActivity activity = weakReference.get().getMyActivity();
        // type comes after the paging values in the model call, matching this method's parameter
        // order.
        model.getCallRecords("getCallRecords", activity, pageNo, pageSize, type, this);
    }

    public void findDailyTaskInfo(boolean showProgress) {
        if(weakReference.get() == null){
            return;
        }

        FragmentActivity activity = weakReference.get().getMyActivity();
        // Only showProgress is forwarded besides the activity and the tag.
        model.findDailyTaskInfo("findDailyTaskInfo", activity, showProgress, this);
    }

    public void findAnchorCoverVideos() {
        if(weakReference.get() == null){
            return;
        }

        FragmentActivity activity = weakReference.get().getMyActivity();
        model.findAnchorCoverVideos("findAnchorCoverVideos", activity, this);
    }

    public void checkBeginners() {
        if(weakReference.get() == null){
            return;
        }

        FragmentActivity activity = weakReference.get().getMyActivity();
        model.checkBeginners("checkBeginners", activity, this);
    }

    public void findPackageGift() {
        if(weakReference.get() == null){
            return;
        }

        FragmentActivity activity = weakReference.get().getMyActivity();
        model.findPackageGift("findPackageGift", activity, this);
    }

    public void setPowerConfig() {
        if(weakReference.get() == null){
            return;
        }
        FragmentActivity activity = weakReference.get().getMyActivity();
        // Like the other argument-free requests, this sends only the tag, the activity and the
        // presenter.
        model.setPowerConfig("setPowerConfig", activity, this);
    }
}
