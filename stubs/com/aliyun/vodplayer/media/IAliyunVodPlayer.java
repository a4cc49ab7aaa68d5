// Stand-in for the Aliyun VOD player (native, not served): its listener types and modes.
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    enum VideoScalingMode {VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING}

    enum VideoMirrorMode {VIDEO_MIRROR_MODE_NONE}

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnErrorListener {
        void onError(int code, int extra, String message);
    }
}
