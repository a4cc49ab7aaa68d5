package com.zentafen.search.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SmoothScroller extends LinearSmoothScroller {
    public SmoothScroller(Context context) {
        super(context);
    }

    /**
     * @return {@link LinearSmoothScroller#SNAP_TO_START}, so the target item is aligned to the start
     */
    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    /**
     * Horizontal scrolls also align the target item to the start edge.
     */
    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
