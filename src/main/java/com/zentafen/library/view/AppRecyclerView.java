package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * XRecyclerView that also keeps the page last loaded and can ask for the next page on demand.
 */
public class AppRecyclerView extends XRecyclerView {
    private int currentPage = 1;
    private LoadingListener loadingListener;

    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLoadingListener(LoadingListener listener) {
        super.setLoadingListener(listener);
        loadingListener = listener;
    }

    /**
     * Loads the next page now, as reaching the end of the list would ("see more").
     */
    public void loadInitMore() {
        loadingListener.onLoadMore();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
