// Stand-in for the Agora RTC SDK (native only): encoder settings; no video is encoded here.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
    }

    public enum FRAME_RATE {FRAME_RATE_FPS_15}

    public enum ORIENTATION_MODE {ORIENTATION_MODE_FIXED_PORTRAIT}

    public static class VideoDimensions {
        public VideoDimensions(int width, int height) {
        }
    }
}
