/*
 * Spaces items in a RecyclerView, giving the first adapter item only a bottom gap and every later
 * item side gaps plus a larger bottom gap.
 */
package com.zentafen.library.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.R;
import com.zentafen.library.application.App;

public class SpaceItemDecoration1 extends RecyclerView.ItemDecoration {

    /**
     * Read once per instance, which requires App.mContext to be set before construction.
     */
    private int space10DP = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position yields -1 and falls into the first-item branch.
        int position = parent.getChildAdapterPosition(view);
        // 第一项只留底部间距，其余项四周留间距
        if (position > 0) {
            outRect.right = space10DP;
            outRect.left = space10DP;
            // The cast truncates; for example, 30 px becomes 45 px.
            outRect.bottom = (int) (space10DP * 1.5f);
        } else {
            outRect.bottom = space10DP;
        }
    }

}
