/*
 * Gives every RecyclerView item equal spacing on all four sides, except the pull-to-refresh
 * header, which gets only a bottom gap.
 */
package com.zentafen.library.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;

public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    private int horizontalSpacing, verticalSpacing;

    /**
     * The vertical value comes first, the reverse of the field order, so check the argument order
     * at call sites.
     */
    public SpaceItemDecoration2(int verticalSpacing, int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // 下拉刷新头只留底部间距
        if (view instanceof ArrowRefreshHeader) {
            rect.bottom = verticalSpacing;
        } else {
            rect.bottom = verticalSpacing;
            // Items get vertical spacing above and below, so neighbours are separated by twice the
            // value; for example, 8 gives 16.
            rect.top = rect.bottom;
            rect.right = horizontalSpacing;
            // Horizontal spacing is also applied on both sides.
            rect.left = rect.right;
        }
    }
}
