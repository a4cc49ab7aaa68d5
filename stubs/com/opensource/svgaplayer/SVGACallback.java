// Stand-in for the SVGA player (JitPack only, not served): the playback callbacks the app implements.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
