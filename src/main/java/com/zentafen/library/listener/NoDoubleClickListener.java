package com.zentafen.library.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within the delay (default 1000 ms) of the last one it
 * passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final int delay;
    private long lastClickTime;

    public NoDoubleClickListener() {
        this(1000);
    }

    public NoDoubleClickListener(int delay) {
        this.delay = delay;
        // So the first click always passes, however soon after boot.
        this.lastClickTime = -delay;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= delay) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
