/*
 * Turns the base refresh view into a grid. It supplies a grid layout manager with gridSpanCount
 * columns and, after the base setup of appRecyclerView, adds one item-spacing decoration chosen by
 * the inherited spacing fields.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.application.App;
import com.zentafen.library.utils.SpaceItemDecoration1;
import com.zentafen.library.utils.SpaceItemDecoration2;

public class GeneralGridRefreshView extends GeneralRefreshView {

    public GeneralGridRefreshView(Context context) {
        super(context);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Built with the application context from App.mContext rather than the view's own context;
        // the column count comes from the inherited gridSpanCount.
        return new GridLayoutManager(App.mContext, gridSpanCount);
    }

    @Override
    public void initAppRecyclerView() {
        super.initAppRecyclerView();
        //设置item 的间距
        if (verticalSpacing != 0 && horizontalSpacing != 0) {
            appRecyclerView.addItemDecoration(new SpaceItemDecoration2(verticalSpacing, horizontalSpacing));
        } else {
            appRecyclerView.addItemDecoration(new SpaceItemDecoration1());
        }
    }
}
