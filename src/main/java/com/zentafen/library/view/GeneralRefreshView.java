/*
 * Wraps a pull-to-refresh list in a RelativeLayout, together with overlay views for loading, load
 * failure, no data and missing location permission, and turns list gestures into page requests. A
 * caller sets the adapter with setBaseAdapter, calls initAppRecyclerView, registers a
 * LoadingListener and starts with loadData. A refresh asks the listener for page 1 and a load-more
 * asks for the page after the current one, each with pageSize. The caller then reports back
 * through refreshComplete and setRecyclerData, which store the returned page on the list, switch
 * load-more on or off and choose the overlay.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zentafen.library.R;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.PageDates;
import com.zentafen.library.entity.Result;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

/**
 * 常规的列表刷新和加载控件.
 */
public class GeneralRefreshView extends RelativeLayout implements XRecyclerView.LoadingListener {
    /**
     * 申请权限失败.
     * 加载中...
     * 加载失败.
     * 没有相关数据.
     */
    enum RefreshEnum {LocPermError, Loading, Failed, Empty}
    /**默认每页的数量*/
    private int pageSize = 20;
    /**
     * Protected so subclasses can reach the list. Its current page number is the paging state that
     * onRefresh, onLoadMore and setRecyclerData share.
     */
    protected AppRecyclerView appRecyclerView;
    private Button loadingFailedView;
    private View turnLocationView;
    private View emptyContentView;
    private TextView emptyContentTv;
    private Button emptyContentBt;
    private LoadingListener loadingListener;
    private LottieAnimationView lottieView;
    private GeneralRecyclerAdapter baseAdapter;
    private Button turnLocationBt;
    private EmptyEditListener emptyEditListener;
    private TurnLocationListener turnLocationListener;
    /**
     * Read from the view's attributes in initViews and left to subclasses through protected
     * access. The span count stays 2 when the attribute is absent.
     */
    protected int verticalSpacing, horizontalSpacing, gridSpanCount = 2;

    /**
     * This constructor calls initViews without attributes, so the layout defaults are used.
     */
    public GeneralRefreshView(Context context) {
        super(context);
        initViews(context, null);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs){
        // Attaching to this view makes the layout's children part of this RelativeLayout, so the
        // lookups below search this view's own tree.
        LayoutInflater.from(context).inflate(R.layout.general_refresh_view, this, true);
        loadingFailedView = super.findViewById(R.id.general_refresh_loading_failed_view);
        turnLocationView = super.findViewById(R.id.general_refresh_turn_location_view);
        emptyContentView = super.findViewById(R.id.general_refresh_empty_content_view);
        turnLocationBt = super.findViewById(R.id.general_refresh_turn_location_bt);
        appRecyclerView = super.findViewById(R.id.general_refresh_x_recycler_view);
        emptyContentBt = super.findViewById(R.id.general_refresh_empty_content_bt);
        emptyContentTv = super.findViewById(R.id.general_refresh_empty_content_tv);
        lottieView = super.findViewById(R.id.general_refresh_search_loading_view);
        // Without attributes the layout's own texts stay, pageSize stays 20 and both spacings stay
        // 0.
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshTask);
            String empty_data_bt = typedArray.getString(R.styleable.RefreshTask_empty_data_bt);
            String empty_data_desc = typedArray.getString(R.styleable.RefreshTask_empty_data_desc);
            pageSize = typedArray.getInteger(R.styleable.RefreshTask_page_size, pageSize);
            // The empty-data button is shown only when the attribute gives it a label.
            emptyContentBt.setVisibility(StringUtils.isEmpty(empty_data_bt) ? View.GONE : View.VISIBLE);
            gridSpanCount = typedArray.getInteger(R.styleable.RefreshTask_grid_span_count, gridSpanCount);
            verticalSpacing = typedArray.getDimensionPixelOffset(R.styleable.RefreshTask_verticalSpacing, 0);
            horizontalSpacing = typedArray.getDimensionPixelOffset(R.styleable.RefreshTask_horizontalSpacing, 0);
            // The description is parsed as HTML, and only when it is present, so the layout's
            // default text is not replaced with nothing.
            if (!StringUtils.isEmpty(empty_data_desc)){
                emptyContentTv.setText(Html.fromHtml(empty_data_desc));
            }
            emptyContentBt.setText(empty_data_bt);
            typedArray.recycle();
        }
        // Null falls through to the last branch of setLoadingType, which hides every overlay.
        // initListener runs last because it needs the views found above.
        setLoadingType(null);
        initListener();
    }

    /**
     * 设置每页的数量.
     * @param pageSize 每页显示的数量.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public AppRecyclerView getAppRecyclerView() {
        return appRecyclerView;
    }

    /**
     * 主要用于指定位置更新数据.
     * @param object 更新数据的对象.
     */
    public void adapterRefreshData(Object object){
        // Needs setBaseAdapter first, because baseAdapter is null until then.
        baseAdapter.onRefresh(object);
    }

    public void setEmptyDesc(@StringRes int resId){
        String string = UIHelper.getString(resId);
        emptyContentTv.setText(Html.fromHtml(string));
    }

    private void initListener(){
        appRecyclerView.setLoadingListener(this);
        emptyContentBt.setOnClickListener(new ClickListener());
        turnLocationBt.setOnClickListener(new ClickListener());
        loadingFailedView.setOnClickListener(new ClickListener());
    }

    class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // One listener class serves all three buttons and picks the action by view id. The
            // failure view asks the list to refresh again, and the other two buttons do nothing
            // while their listener is unset.
            if (v.getId() == R.id.general_refresh_loading_failed_view){
                appRecyclerView.refresh();
            }else if (v.getId() == R.id.general_refresh_empty_content_bt){
                if (emptyEditListener != null){
                    emptyEditListener.emptyEditClick();
                }
            }else if (v.getId() == R.id.general_refresh_turn_location_bt){
                if (turnLocationListener != null){
                    turnLocationListener.turnLocationOn();
                }
            }
        }
    }

    public void setEmptyEditListener(EmptyEditListener emptyEditListener) {
        this.emptyEditListener = emptyEditListener;
    }

    public void setTurnLocationListener(TurnLocationListener turnLocationListener) {
        this.turnLocationListener = turnLocationListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public GeneralRecyclerAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Call this after setBaseAdapter, because the adapter is attached here. Load-more starts
     * disabled, and setRecyclerData switches it on only while more pages remain.
     */
    public void initAppRecyclerView(){
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(baseAdapter);
        //设置刷新样式
        appRecyclerView.setRefreshProgressStyle(22);
        appRecyclerView.setLoadingMoreProgressStyle(0);
        appRecyclerView.setArrowImageView(R.mipmap.icon_arrow);
        appRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Subclasses override this to change the layout, for example to a grid. The default is a
     * vertical list built with the application context.
     */
    protected RecyclerView.LayoutManager getLayoutManager(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(App.mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * 调用刷新的方法.
     */
    public void loadData(){
        // Starts a load only when the list shows no rows, headers included, and the animation is
        // not already running, so repeated calls during a load do not start another.
        if (dataCount() == 0 && !lottieView.isAnimating()){
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
            appRecyclerView.refresh();
        }
    }

    /**
     * 列表跳转到某一个位置.
     * @param position 列表中的某一个位置.
     * @param linearSmoothScroller LinearSmoothScroller.
     */
    public void scrollToPosition(int position, LinearSmoothScroller linearSmoothScroller){
        // The layout manager exists only after initAppRecyclerView has run. The caller supplies
        // the scroller, which decides the scroll speed and where the item ends up.
        linearSmoothScroller.setTargetPosition(position);
        appRecyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
    }

    /**
     * 设置是否开启加载更多功能.
     * @param loadingMoreEnabled 是否加载更多?
     */
    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        appRecyclerView.setLoadingMoreEnabled(loadingMoreEnabled);
    }

    /**
     * 调用方法. 说明没有定位权限.
     */
    public void locPermNotObtained(){
        setLoadingType(RefreshEnum.LocPermError);
    }

    public boolean isShowTurnLocation(){
        // True only while the location-permission overlay set by locPermNotObtained is showing.
        return turnLocationView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onRefresh() {
        // Every refresh restarts paging at page 1 before the listener is called, so the listener
        // always receives page 1 here.
        appRecyclerView.setCurrentPage(1);
        int currentPage = appRecyclerView.getCurrentPage();
        // The loading overlay appears only on an empty list. When rows are present, they stay
        // visible and the list's own refresh header is the only indicator.
        if (dataCount() == 0){
            setLoadingType(RefreshEnum.Loading);
        }
        if (loadingListener != null){
            loadingListener.onRefresh(currentPage, pageSize);
        }
    }

    @Override
    public void onLoadMore() {
        // The page is not advanced here; it moves only when setRecyclerData stores the page from
        // the response. For example, after page 2 is shown this asks for page 3, and if that
        // request fails the page stays at 2, so the next attempt asks for 3 again.
        int currentPage = appRecyclerView.getCurrentPage();
        if (loadingListener != null){
            loadingListener.onLoadMore(currentPage + 1, pageSize);
        }
    }

    private int dataCount(){
        // Header rows count too, so a list with 1 header and 0 items gives 1 and is treated as
        // non-empty. With no adapter, only headers are counted.
        int headersCount = appRecyclerView.getHeadersCount();
        return headersCount + (baseAdapter == null ? 0 : baseAdapter.getItemCount());
    }

    private void setLoadingType(RefreshEnum refreshEnum){
        // Each branch sets all four overlays, so at most one is visible at a time. Loading shows
        // the animation, Failed, Empty and LocPermError each show their own view, and any other
        // value, including null, hides them all.
        if (refreshEnum == RefreshEnum.Loading){
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
            turnLocationView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        }else if (refreshEnum == RefreshEnum.Failed){
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.VISIBLE);
        }else if (refreshEnum == RefreshEnum.Empty){
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.VISIBLE);
        }else if (refreshEnum == RefreshEnum.LocPermError){
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.VISIBLE);
        }else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        }
    }

    public void loadInitMore(){
        appRecyclerView.loadInitMore();
    }
    
    public void scrollToPositionRefresh(){
        // Jumps to the top first so the refresh header is in view, then asks the list to refresh.
        appRecyclerView.scrollToPosition(0);
        appRecyclerView.refresh();//刷新列表
    }

    /**
     * Page numbers start at 1. pageSize is the value from the page_size attribute or from
     * setPageSize.
     */
    public interface LoadingListener{
        /**
         * 刷新方法.
         * @param page 页数.
         * @param pageSize 需要加载的数据.
         */
        void onRefresh(int page, int pageSize);

        /**
         * 加載更多的方法.
         * @param page 页数.
         * @param pageSize 需要加载的数据.
         */
        void onLoadMore(int page, int pageSize);
    }

    public void refreshComplete(Result result){
        refreshComplete();
        // The failure overlay is shown only when the result is unsuccessful or its code is not
        // 200, and the list has no rows. If rows are already shown, a failed refresh keeps them
        // and shows no overlay.
        if ((!result.isSuccess() || result.getCode() != 200) && dataCount() == 0){
            setLoadingType(RefreshEnum.Failed);
        }
    }

    public void refreshComplete(){
        // Ends both the refresh and the load-more indicators, since either one may be the one
        // running.
        lottieView.cancelAnimation();
        appRecyclerView.refreshComplete();
        appRecyclerView.loadMoreComplete();
        lottieView.setVisibility(View.GONE);
    }

    /**
     * 添加列表的数据.
     * @param pageDates PageDates.
     */
    public void setRecyclerData(PageDates<?> pageDates, boolean playNotification){
        // The page number comes from the response, so the next request from onLoadMore follows
        // whatever page the server returned.
        this.appRecyclerView.setCurrentPage(pageDates.getCurrentPage());
        // The second argument tells the adapter whether this data is page 1, which is the case a
        // refresh produces.
        baseAdapter.onRefresh(pageDates.getDataList(), appRecyclerView.getCurrentPage() == 1);
        int currentPage = appRecyclerView.getCurrentPage();
        // Load-more stays on while pages remain: page 2 of 3 switches it on and page 3 of 3
        // switches it off.
        appRecyclerView.setLoadingMoreEnabled(currentPage < pageDates.getTotalPage());
        // Only a first page can show the empty overlay or play the notification, so loading
        // further pages never does either.
        if (appRecyclerView.getCurrentPage() == 1){
            if (dataCount() == 0){
                setLoadingType(RefreshEnum.Empty);
            }else if (playNotification){
                UIHelper.playSystemNotification();
            }
        }
    }

    /**
     * 添加列表的数据.
     * @param pageDates PageDates.
     */
    public void setRecyclerData(PageDates<?> pageDates){
        setRecyclerData(pageDates, false);
    }

    public interface EmptyEditListener{
        /**
         * 点击列表无数据, 按钮的事件.
         */
        void emptyEditClick();
    }

    public interface TurnLocationListener{
        /**
         * 点击打开权限按钮.
         */
        void turnLocationOn();
    }
}
