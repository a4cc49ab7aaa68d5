/*
 * Handles the result of sending a Rong IM message, and after a gift is sent it plays that gift on
 * the sender's screen as well. A gift is either a CustomizeMessage with custom type 2 or a
 * GeneralCallMessage with command type 4; its content is JSON for GiftInfo. The animation is
 * looked up in the app cache under a name derived from its URL, and the GiftPlayActivity route is
 * opened with that file's base name. If the file is not cached, AsyncGiftCache downloads it on the
 * thread pool and the route is opened from its completion callback.
 */
package com.zentafen.library.listener;

import android.os.AsyncTask;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.GiftInfo;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.AsyncGiftCache;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;

public class ISendGiftMessageCallback implements IRongCallback.ISendMessageCallback {

    @Override
    public void onAttached(io.rong.imlib.model.Message message) {

        UIHelper.log("sendGiftMsg -> onAttached");
    }

    @Override
    public void onSuccess(io.rong.imlib.model.Message message) {
        // isAssignableFrom is true only when the content's runtime class is CustomizeMessage or
        // GeneralCallMessage itself, or a superclass of one, so subclasses of these two types are
        // not matched.
        if (message.getContent().getClass().isAssignableFrom(CustomizeMessage.class) || message.getContent().getClass().isAssignableFrom(GeneralCallMessage.class)) {
            // Content stays null for any other custom type or command, and the isEmpty check below
            // then skips the gift handling.
            String content = null;
            if (message.getContent().getClass().isAssignableFrom(CustomizeMessage.class)) {
                CustomizeMessage customizeMessage = (CustomizeMessage) message.getContent();
                if (customizeMessage.getCustomType() == 2) {
                    content = customizeMessage.getContent();
                }
            } else if (message.getContent().getClass().isAssignableFrom(GeneralCallMessage.class)) {
                GeneralCallMessage generalCallMessage = (GeneralCallMessage) message.getContent();
                if (generalCallMessage.getCmdType() == 4) {
                    content = generalCallMessage.getContent();
                }
            }

            if (!StringUtils.isEmpty(content)) {
                GiftInfo giftInfo = new Gson().fromJson(content, GiftInfo.class);
                // The cache path is computed from the URL alone, so the same gift always maps to
                // the same file.
                File myGiftFile = getGiftFile(giftInfo.getSvgaUrl());
                if (myGiftFile.exists()) {
                    String fileName = myGiftFile.getName();
                    // Strips the extension from the cached name, so "<md5>.svga" is passed as
                    // "<md5>"; the route takes the base name, not a path.
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    ARouter.getInstance().build("/interact/GiftPlayActivity").withString("svgaName", fileName).navigation();
                } else {
                    // Cache miss: the listener runs once the download finishes, and it navigates
                    // only if a file was actually produced.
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
        }
    }

    @Override
    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

        UIHelper.log("sendGiftMsg -> onError");
    }

    /**
     * app缓存路径下的svga文件夹下的礼物文件
     */
    private File getGiftFile(String responseUrl) {

        // The URL must contain a dot: with none, lastIndexOf gives -1 and substring throws. For a
        // URL ending in "rose.svga" the result is cacheDir/svga/<md5 of the whole URL>.svga.
        String fileName = Tools.md5(responseUrl);
        String fileSuffix = responseUrl.substring(responseUrl.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File parent = new File(cachePath, "/svga/");
        return new File(parent, fileName + fileSuffix);
    }
}
