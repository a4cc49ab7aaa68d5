// Stand-in for the Agora RTC SDK (native only): the engine's callbacks, members the app overrides only.
package io.agora.rtc;

/**
 * Callbacks of one engine; called on the main thread.
 */
public abstract class IRtcEngineEventHandler {

    public void onAudioRouteChanged(int routing) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }
}
