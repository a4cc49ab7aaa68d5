// Stand-in for the Aliyun VOD player (native, not served): a player with no decoder; every video fails to load.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * Takes the settings and controls the app gives; preparing a video starts loading and then
 * reports an error on the main thread, since nothing can be decoded here.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnLoadingListener onLoadingListener;
    private OnErrorListener onErrorListener;
    private boolean released;

    public AliyunVodPlayer(Context context) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
    }

    public void setRenderMirrorMode(VideoMirrorMode mode) {
    }

    public void setCirclePlay(boolean circlePlay) {
    }

    public void setScreenBrightness(int brightness) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setVolume(int volume) {
    }

    /**
     * Nothing plays to the end here, so the listener is never called.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void prepareAsync(AliyunLocalSource source) {
        main.post(() -> {
            if (released) {
                return;
            }
            if (onLoadingListener != null) {
                onLoadingListener.onLoadStart();
            }
            if (onErrorListener != null) {
                onErrorListener.onError(-1, 0, "No video decoder: " + source.getSource());
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void release() {
        released = true;
    }
}
