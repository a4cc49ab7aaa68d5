/*
 * A FrameLayout that hosts a SurfaceView on which an AliyunVodPlayer renders a local video.
 * initAliVcMediaPlayer must run first: it adds the surface, creates the player muted and
 * autoplaying with cropped fit and optional looping, and routes completion, loading and error
 * events to one listener. setVideoPath then prepares the source asynchronously, and autoplay
 * starts playback once it is ready. onPause, onResume and releaseVodPlayer are meant to follow the
 * host's lifecycle; after a release the player field is null, so those guarded calls do nothing,
 * while setVideoPath has no null check and needs a new init.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.zentafen.library.application.App;
import com.zentafen.library.listener.VideoPlayListener;

/**
 * 视频播放
 */
public class VideoPlayerFrame extends FrameLayout  {

    /**
     * Null until initAliVcMediaPlayer runs and again after releaseVodPlayer.
     */
    private AliyunVodPlayer aliyunVodPlayer;

    public VideoPlayerFrame(@NonNull Context context) {
        super(context);
    }

    public VideoPlayerFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPlayerFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initAliVcMediaPlayer(VideoPlayListener videoPlayListener ){
        // Defaults to looping playback.
        initAliVcMediaPlayer(videoPlayListener , true);
    }

    public void initAliVcMediaPlayer(VideoPlayListener videoPlayListener , boolean isRepeat){
        // Each call adds another SurfaceView and creates a new player, so it is meant to be called
        // once per view.
        SurfaceView surfaceView = new SurfaceView(App.mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        surfaceView.setLayoutParams(layoutParams);
        addView(surfaceView);
        aliyunVodPlayer = new AliyunVodPlayer(App.mContext);
        // The holder is set here and again in surfaceCreated, so the player also gets it once the
        // surface actually exists.
        aliyunVodPlayer.setDisplay(surfaceView.getHolder());
        aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        aliyunVodPlayer.setRenderMirrorMode(IAliyunVodPlayer.VideoMirrorMode.VIDEO_MIRROR_MODE_NONE);
        aliyunVodPlayer.setCirclePlay(isRepeat);  //循环播放.
        aliyunVodPlayer.setScreenBrightness(100);
        aliyunVodPlayer.setAutoPlay(true);
        aliyunVodPlayer.setVolume(0);  //关闭声音
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // One listener object receives completion, loading and error events, so VideoPlayListener
        // must implement all three player listener types.
        aliyunVodPlayer.setOnCompletionListener(videoPlayListener);  //播放完成监听
        aliyunVodPlayer.setOnLoadingListener(videoPlayListener);   //加载监听
        aliyunVodPlayer.setOnErrorListener(videoPlayListener);     //错误监听

    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            aliyunVodPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Tells the player that the surface size or format changed, so it can adjust
            // rendering.
            aliyunVodPlayer.surfaceChanged();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    public void setVideoPath(String videoPath){
        AliyunLocalSource.AliyunLocalSourceBuilder sourceBuilder = new AliyunLocalSource.AliyunLocalSourceBuilder();
        sourceBuilder.setSource(videoPath);
        // Returns at once; since autoplay is on, playback begins when preparation finishes.
        aliyunVodPlayer.prepareAsync(sourceBuilder.build());
    }


    public void onPause(){
        if(null != aliyunVodPlayer){
            aliyunVodPlayer.pause();
        }
    }

    public void onResume(){
        if(null != aliyunVodPlayer){
            aliyunVodPlayer.resume();
        }
    }

    public void releaseVodPlayer(){
        if(null != aliyunVodPlayer){
            // Stops playback before releasing, then clears the field so later lifecycle calls are
            // skipped.
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
            aliyunVodPlayer = null;
        }
    }

}
