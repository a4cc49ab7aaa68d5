/*
 * Forwards view requests to a single InteractModel, taking the FragmentActivity from the view held
 * through BasePresenter's weakReference. Every call follows the same order: check that the view is
 * still there, get its activity, then hand the arguments and a fixed tag to the model.
 */
package com.zentafen.interact.presenter;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.interact.model.InteractModel;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Each method returns without a request or callback when weakReference.get() is null. Request tags equal the
 * method names, and the presenter itself receives the results.
 */
public class InteractPresenter extends BasePresenter<IBaseView> {

    /**
     * Created once in the constructor and reused for every request. InteractModel keeps no state
     * between calls, so one instance serves them all.
     */
    private InteractModel model;

    public InteractPresenter() {
        model = new InteractModel();
    }

    public void findGifts(int currentPage, int callPrice) {
        // Returning here avoids calling getMyActivity on a view that has been released; the
        // activity is also what the model hands to RequestManager.
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.findGifts("findGifts", fragmentActivity, currentPage, callPrice, this);
    }

    public void giveGift(GiftInfo gift, String userId, String channelId, boolean backpackFlag) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.giveGift("giveGift", fragmentActivity, gift, userId, channelId, backpackFlag, this);
    }

    /**
     * dialog is passed straight through, and the model only uses it to decide whether to call
     * showDialog.
     */
    public void findChannelInfo(String answerUserId, boolean dialog) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.findChannelInfo("findChannelInfo", answerUserId, dialog, fragmentActivity, this);
    }

    public void signDraw(boolean dialog) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.signDraw("signDraw", dialog, fragmentActivity, this);
    }

    public void beforeConnect(String channelId, boolean dialog) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.beforeConnect("beforeConnect", channelId, dialog, fragmentActivity, this);
    }

    public void getNewCallData(String channelId, int callStatus) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        // Unlike the other calls that accept a dialog flag, the refresh is always sent with dialog
        // set to false, so no dialog is shown for it.
        model.getNewCallData("getNewCallData", channelId, callStatus, false, fragmentActivity, this);
    }

    public void syncChatMessages(String text, String receiver, String locale) {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.syncChatMessages("syncChatMessages", text, receiver, locale, fragmentActivity, this);
    }

    public void findPackageGift() {
        if (weakReference.get() == null) {
            return;
        }
        FragmentActivity fragmentActivity = weakReference.get().getMyActivity();
        model.findPackageGift("findPackageGift", fragmentActivity, this);
    }

}
