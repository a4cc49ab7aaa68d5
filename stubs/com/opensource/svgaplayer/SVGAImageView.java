// Stand-in for the SVGA player (JitPack only, not served): a plain stand-in for the renderer; playing ends at once.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Holds the animation's drawable. Starting plays nothing and reports the end on the main thread,
 * so the screen goes on as after a real playback.
 */
public class SVGAImageView extends ImageView {
    private SVGACallback callback;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onFinished();
        });
    }
}
