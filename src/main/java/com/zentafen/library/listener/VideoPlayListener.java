/*
 * Switches between a video frame and an avatar placeholder as Aliyun VOD player callbacks arrive.
 * When loading ends the video is shown and the avatar hidden; on error the reverse happens.
 * Completion, load start and progress only log.
 */
package com.zentafen.library.listener;

import android.view.View;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.zentafen.library.utils.UIHelper;

public class VideoPlayListener implements IAliyunVodPlayer.OnErrorListener, IAliyunVodPlayer.OnLoadingListener, IAliyunVodPlayer.OnCompletionListener {

    /**
     * Either view may be null, as with the one-argument constructor, and is then left alone.
     */
    private View videoFrame;
    private View avatarView;

    public VideoPlayListener(View videoFrame) {
        this.videoFrame = videoFrame;
    }

    public VideoPlayListener(View videoFrame, View avatarView) {
        this.videoFrame = videoFrame;
        this.avatarView = avatarView;
    }

    @Override
    public void onCompletion() {

        UIHelper.log("视频播放完成!");
    }

    @Override
    public void onLoadStart() {

        UIHelper.log("视频播放开始加载!");
    }

    @Override
    public void onLoadProgress(int i) {

        UIHelper.log("视频播放加载进度!" + i);
    }


    /**
     * Error codes and the message are ignored; any error falls back to the avatar.
     */
    @Override
    public void onError(int i, int i1, String s) {

        if (videoFrame != null) videoFrame.setVisibility(View.GONE);
        if (avatarView != null) avatarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadEnd() {

        if (avatarView != null) avatarView.setVisibility(View.GONE);
        if (videoFrame != null) videoFrame.setVisibility(View.VISIBLE);
    }
}
