/*
 * Sends a gift to the server on a background thread while a loading dialog that cannot be
 * cancelled is shown, then reports the outcome to a listener. The GiftInfo passed in carries the
 * recipient in its sendUser field. The request is a synchronous JSON post of the gift code and
 * that user id. On success, onPostExecute reads the recipient id first and then overwrites
 * sendUser with the current user, so the listener gets both values.
 */
package com.zentafen.library.utils;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.network.OkHttpManager;
import com.zentafen.library.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * desc   : 礼物发送
 */

public class AsyncSendGift extends AsyncTask<GiftInfo, String, GiftInfo> {

    private Context mContext;
    private OnSendResultListener onSendResultListener;
    private LoadingDialog loadingDialog;

    public interface OnSendResultListener {
        void onSendResult(GiftInfo giftInfo, String ToUserId);
    }

    public AsyncSendGift(Context context, OnSendResultListener onSendResultListener) {
        this.mContext = context;
        this.onSendResultListener = onSendResultListener;
    }

    @Override
    protected void onPreExecute() {
        // Only a FragmentActivity can host the dialog; for any other Context, loadingDialog stays
        // null and the dismiss step is skipped.
        if (mContext instanceof FragmentActivity) {
            loadingDialog = new LoadingDialog();
            loadingDialog.setCancelable(false);
            FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(loadingDialog, "loadingDialog");
            // Allowing state loss lets the dialog be added even after the activity has saved its
            // state.
            transaction.commitAllowingStateLoss();
        }
        super.onPreExecute();
    }

    @Override
    protected GiftInfo doInBackground(GiftInfo... GiftInfos) {
        GiftInfo giftInfo = GiftInfos[0];
        if (GiftInfos != null) {
            String giveGiftUrl = Tools.getCompleteUrl(Constants.GIVE_GIFT_URL);
            Map<String, String> param = new HashMap<String, String>();
            param.put("code", String.valueOf(giftInfo.getCode()));
            param.put("userId", giftInfo.getSendUser().getUserId());
            Gson gson = new Gson();
            // The body is a JSON object with two string fields, for example code "5" and userId
            // "u1".
            String jsonParam = gson.toJson(param);
            com.zentafen.library.entity.Result result = new OkHttpManager()
                    .postSync(giveGiftUrl, jsonParam);
            // A gift counts as sent only if the success flag is set and the code is 200; every
            // other result ends in null.
            if (result.isSuccess() && result.getCode() == 200)
                return giftInfo;
            // Code 20001 also opens the buy-coins screen, but the task still returns null.
            if (result.getCode() == 20001)
                UIHelper.startBuyCoinsActivity();
        }
        return null;
    }

    @Override
    protected void onPostExecute(GiftInfo giftInfo) {
        if (loadingDialog != null) loadingDialog.dismissAllowingStateLoss();
        // Stays null on failure, so the listener gets (null, null).
        String toUserId = null;
        if (giftInfo != null) {
            // Read before setSendUser, because after that call sendUser no longer holds the
            // recipient.
            toUserId = giftInfo.getSendUser().getUserId();
            //赠送成功后将发送者替换为当前用户
            giftInfo.setSendUser(AppUserManager.Instance().getBaseUserInfo());
        }
        if (onSendResultListener != null)
            onSendResultListener.onSendResult(giftInfo, toUserId);
        super.onPostExecute(giftInfo);
    }

}
