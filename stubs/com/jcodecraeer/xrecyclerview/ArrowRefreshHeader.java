// Stand-in for XRecyclerView (not served): the pull-to-refresh header, an arrow and a spinner.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The first row of an XRecyclerView. Its height follows the pull; let go past the full height it
 * stays open and spins until the refresh completes.
 */
public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    /** Height of the open header, 60dp. */
    private final int fullHeight;
    private final ImageView arrowView;
    private final ProgressBar progressBar;
    private int state = STATE_NORMAL;

    public ArrowRefreshHeader(Context context) {
        super(context);
        fullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(arrowView);
        addView(progressBar);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        arrowView.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
        arrowView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_REFRESHING) {
            setVisibleHeight(fullHeight);
        }
    }

    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    /**
     * Follows a pull of delta pixels while not refreshing.
     */
    public void onMove(float delta) {
        if (state != STATE_REFRESHING && (getVisibleHeight() > 0 || delta > 0)) {
            setVisibleHeight(Math.max(0, getVisibleHeight() + (int) delta));
            setState(getVisibleHeight() > fullHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
        }
    }

    /**
     * On letting go: true when the pull went far enough to refresh.
     */
    public boolean releaseAction() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            return true;
        }
        if (state != STATE_REFRESHING) {
            setVisibleHeight(0);
        }
        return false;
    }

    public void refreshComplete() {
        setState(STATE_NORMAL);
        setVisibleHeight(0);
    }

    private void setVisibleHeight(int height) {
        getLayoutParams().height = height;
        setLayoutParams(getLayoutParams());
    }
}
