// Stand-in for the Agora RTC SDK (native only): a view to draw a user's video in; nothing is drawn here.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
