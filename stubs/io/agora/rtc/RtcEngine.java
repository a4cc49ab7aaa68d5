// Stand-in for the Agora RTC SDK (native only): channels within this process, no audio or video.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Engines that join the same channel name see each other join and leave through their handlers.
 * Callbacks are posted to the main thread, as the SDK calls them after the call returns.
 */
public class RtcEngine {
    /** Returned when the engine is already in a channel. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    /** Offline reason: the user left. */
    private static final int USER_OFFLINE_QUIT = 0;
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static int nextUid = 1;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean speakerphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and appId are ignored in this stub, while the Agora SDK uses them to start its
     * native engine.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * uid 0 lets the engine pick one.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (channels) {
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : nextUid++;
            joinedAt = System.currentTimeMillis();
            List<RtcEngine> members = channels.computeIfAbsent(channelName, k -> new ArrayList<>());
            // In this stub, elapsed is always 0, while the SDK reports the milliseconds from the
            // join call to this callback.
            main.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
            for (RtcEngine other : members) {
                int otherUid = other.uid;
                main.post(() -> handler.onUserJoined(otherUid, 0));
                main.post(() -> other.handler.onUserJoined(uid, 0));
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (channels) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            int leftUid = uid;
            for (RtcEngine other : members) {
                main.post(() -> other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT));
            }
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
            main.post(() -> handler.onLeaveChannel(stats));
            channel = null;
        }
        return 0;
    }

    /**
     * Each of these setters returns 0 and configures nothing in this stub, while in the Agora SDK
     * they set up video, volumes, beauty, logging and the views that video is drawn in.
     */
    public int enableVideo() {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphone = defaultToSpeaker;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }
}
