package com.zentafen.interact.manager;

import com.zentafen.interact.agora.RtcClientResult;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.UIHelper;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Process-wide holder for the single RtcEngine and the flag that marks whether a call is in
 * progress.
 */
public class AgoraEngineManager {

    /**
     * Must stay volatile so the unlocked null check in Instance() never sees a partly built
     * object.
     */
    private volatile static AgoraEngineManager instance;

    private RtcEngine mRtcEngine;
    private volatile boolean isCalling;

    public static AgoraEngineManager Instance() {
        if (instance == null) {
            synchronized (AgoraEngineManager.class) {
                if (instance == null) {
                    instance = new AgoraEngineManager();
                }
            }
        }
        return instance;
    }

    public AgoraEngineManager() {
        initRtcEngine();
    }

    /**
     * Any exception here is logged and swallowed, so mRtcEngine can stay null or be only partly
     * configured; getRtcEngine() callers get whatever state was reached.
     */
    private void initRtcEngine() {
        try {
            // Creates an RtcEngine instance.
            mRtcEngine = RtcEngine.create(App.mContext, "YOUR_AGORA_APP_ID", new RtcClientResult());
            // Enables the video module.
            mRtcEngine.enableVideo();
            // Adjusts the playback signal volume of all remote users to 200.
            mRtcEngine.adjustPlaybackSignalVolume(200);
            // Adjusts the recording signal volume to 200.
            mRtcEngine.adjustRecordingSignalVolume(200);
            // Routes audio to the speakerphone by default.
            mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
            // Sets the video beauty effect.
            mRtcEngine.setBeautyEffectOptions(true, new BeautyOptions());
            // Configures the video encoder for the local view.
            // Sets the video profile and the rotation mode of the local video.
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
            // Sets the log file path.
            mRtcEngine.setLogFile(SDCard.rtcLogFilePath());
            UIHelper.log("agora-->初始化RtcEngine成功.");
        } catch (Exception e) {
            UIHelper.log("agora-->初始化RtcEngine异常:" + e.getMessage());
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Reads and writes of isCalling both lock on the class, the same lock Instance() uses to
     * create the singleton.
     */
    public boolean isCalling() {
        synchronized (AgoraEngineManager.class) {
            return isCalling;
        }
    }

    public void setCalling(boolean call) {
        synchronized (AgoraEngineManager.class) {
            isCalling = call;
        }
    }

}
