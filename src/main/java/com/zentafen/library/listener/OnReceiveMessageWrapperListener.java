/*
 * Receives Rong IM messages and routes them to user-state updates, gift playback and call events.
 * A TextMessage whose extra JSON has type 2 or 3 clears or sets the user's VIP flag through
 * AppUserManager and posts a tab refresh. The rest of the handling runs only for messages that are
 * not offline. CustomizeMessage gifts are played from the cache through GiftPlayUtils or
 * downloaded by AsyncGiftCache. GeneralCallMessage commands 1 to 4 go to the subclass's
 * callRequest, to DeclineEvent, to CallMsgEvent, or to CallGiftEvent plus a gift animation.
 * Subclasses supply callRequest and may use avatarDefaultResId.
 */
package com.zentafen.library.listener;

import android.os.AsyncTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ExtraMsgInfo;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.event.CallGiftEvent;
import com.zentafen.library.event.CallMsgEvent;
import com.zentafen.library.event.DeclineEvent;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.GiftPlayUtils;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.Random;

/**
 * 接收事件处理
 */
public abstract class OnReceiveMessageWrapperListener extends RongIMClient.OnReceiveMessageWrapperListener {


    /**
     * Every path returns false, so the return value never reports the message as handled here.
     */
    @Override
    public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        // Same exact-class matching as the send callback: subclasses of TextMessage are not
        // treated as text here.
        if (message.getContent().getClass().isAssignableFrom(TextMessage.class)) {
            String extra = ((TextMessage) message.getContent()).getExtra();
            if (!StringUtils.isEmpty(extra)) {
                try {
                    // A text extra that parses but has a type other than 2 or 3 falls through to
                    // the gift and call handling below. Malformed JSON returns false at once.
                    ExtraMsgInfo extraMsgInfo = new Gson().fromJson(extra, ExtraMsgInfo.class);
                    if (extraMsgInfo != null && extraMsgInfo.getType() == 2) {
                        //取消vip
                        AppUserManager.Instance().refreshUserVipState(false);
                        // Posted as a one-element MainTabType array, so only subscribers to that
                        // array type receive it.
                        EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});
                        return false;
                    } else if (extraMsgInfo != null && extraMsgInfo.getType() == 3) {
                        //成为VIP
                        AppUserManager.Instance().refreshUserVipState(true);
                        EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        // Messages delivered as offline never trigger gift playback or call events, so stale calls
        // and gifts are not replayed.
        if (!offline) {
            //礼物和通话事件
            if (message.getContent().getClass().isAssignableFrom(CustomizeMessage.class)) {//礼物
                CustomizeMessage customizeMessage = (CustomizeMessage) message.getContent();
                if (customizeMessage.getCustomType() == 2) {
                    try {
                        // Unlike the VIP branch, a null parse result is checked explicitly. A JSON
                        // literal null makes Gson return null without throwing.
                        GiftInfo giftInfo = new Gson().fromJson(customizeMessage.getContent(), GiftInfo.class);
                        if (giftInfo == null) {
                            return false;
                        }
                        File myGiftFile = getGiftFile(giftInfo.getSvgaUrl());
                        if (myGiftFile.exists()) {//播放礼物
                            GiftPlayUtils.giftPlay(myGiftFile, giftInfo);
                        } else {
                            // This AsyncGiftCache is built from the GiftInfo instead of a
                            // navigation listener, so what happens after the download depends on
                            // that class.
                            new AsyncGiftCache(giftInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgaUrl());
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
            } else if (message.getContent().getClass().isAssignableFrom(GeneralCallMessage.class)) {
                GeneralCallMessage generalCallMessage = (GeneralCallMessage) message.getContent();
                // Command 1 hands the raw content string to the subclass untouched. Commands 2 and
                // 3 only post events and keep no state here.
                if (generalCallMessage.getCmdType() == 1) {//通话详情
                    callRequest(generalCallMessage.getContent());
                } else if (generalCallMessage.getCmdType() == 2) {//拒绝消息
                    String content = generalCallMessage.getContent();
                    EventBusManager.Instance().post(new DeclineEvent(content));
                } else if (generalCallMessage.getCmdType() == 3) {//通话消息
                    // Field mapping for command 3: the message extra carries the conversation id,
                    // the content carries the password, and the sender id comes from the envelope.
                    String conversationId = generalCallMessage.getExtra();
                    String userId = message.getSenderUserId();
                    String password = generalCallMessage.getContent();
                    EventBusManager.Instance().post(new CallMsgEvent(conversationId, password, userId));
                } else if (generalCallMessage.getCmdType() == 4) {//礼物消息
                    String userId = message.getSenderUserId();
                    try {
                        GiftInfo giftInfo = new Gson().fromJson(generalCallMessage.getContent(), GiftInfo.class);
                        if (giftInfo == null) {
                            return false;
                        }
                        // The event is posted before the animation starts, whether or not the gift
                        // file is already cached.
                        EventBusManager.Instance().post(new CallGiftEvent(giftInfo, userId));
                        playGiftAnimation(giftInfo);
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    protected abstract void callRequest(String content);

    /**
     * Call gifts open GiftPlayActivity with the cached file's base name, whereas custom-type gifts
     * go through GiftPlayUtils. On a cache miss, navigation waits for the download callback and is
     * skipped if no file arrives.
     */
    private void playGiftAnimation(GiftInfo giftInfo) {

        File myGiftFile = getGiftFile(giftInfo.getSvgaUrl());
        if (myGiftFile.exists()) {//播放礼物
            String fileName = myGiftFile.getName();
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            ARouter.getInstance().build("/interact/GiftPlayActivity").withString("svgaName", fileName).navigation();
        } else {
            new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                @Override
                public void onPostExecute(File file) {

                    if (file != null && file.exists()) {
                        String fileName = file.getName();
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        ARouter.getInstance().build("/interact/GiftPlayActivity").withString("svgaName", fileName).navigation();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgaUrl());
        }
    }

    /**
     * app缓存路径下的svga文件夹下的礼物文件
     */
    private File getGiftFile(String responseUrl) {

        // Computes the same path as ISendGiftMessageCallback.getGiftFile, so sent and received
        // gifts share one cache entry. A URL without a dot throws at substring.
        String fileName = Tools.md5(responseUrl);
        String fileSuffix = responseUrl.substring(responseUrl.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File parent = new File(cachePath, "/svga/");
        return new File(parent, fileName + fileSuffix);
    }

    /**
     * 默认用户头像
     */
    protected int avatarDefaultResId(int gender) {

        // Gender 1 picks "circle_woman_" with a suffix from 1 to 7; any other value picks
        // "circle_man_" with a suffix from 1 to 8. For example, gender 1 with nextInt returning 3
        // gives "circle_woman_4", which is then resolved to a mipmap id by name.
        return Tools.getResourceMipmapIDByName((gender == 1 ? "circle_woman_" : "circle_man_") + (new Random().nextInt(gender == 1 ? 7 : 8) + 1));
    }
}
