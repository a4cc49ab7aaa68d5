/*
 * Builds an abstract search screen with four tabs of child search fragments and a filter drawer
 * that slides down from above the screen. onCreateView loads the stored filter JSON into
 * searchParamInfo, and initViews must run after it. initViews binds the filter views before
 * initListener attaches their click listeners. Subclasses supply the filter data, the condition of
 * type T and the VIP play event. Confirming saves the JSON under the same key and opens the search
 * activity. Helpers turn lookup tables of [key, id, desc] rows into MutableArray entries, and tab
 * reselects and main-tab refresh events are reposted on the event bus.
 */
package com.zentafen.search.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.MutableArray;
import com.zentafen.library.entity.PageParam;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.zentafen.library.fragment.NormalBaseFragment;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.SectionSelectDialog;
import com.zentafen.search.R;
import com.zentafen.search.entity.SearchParamInfo;
import com.zentafen.search.entity.SearchTabType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 搜索
 */
public abstract class SearchFragment<T> extends NormalBaseFragment implements RadioGroup.OnCheckedChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Selecting any option here as a non-VIP is undone in onCheckedChanged, and resetFilterData
     * clears it.
     */
    protected RadioGroup distanceRg;

    protected RadioButton nearbyRb, carRb, planeRb, earthRb;

    protected View filterResetView, filterSubmitView, showMeView, ageRangeView;

    protected TextView showMeTv, ageRangeTv;

    /**
     * Created in onCreateView from the cached JSON with its page forced to 1 and 20;
     * getSearchParamJson fills in the condition on confirm.
     */
    protected SearchParamInfo<T> searchParamInfo;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private BasePagerAdapter pagerAdapter;

    // 筛选view
    private View filterView, rightView;

    protected abstract void initFilterData();

    protected abstract void onFilterDelayClick(View view);

    /**
     * Binds the shared filter views and gives each distance button a background and top icon as
     * state lists, so the checked button shows the colorPrimary tint. It must run before
     * initFilterListener, which dereferences these fields.
     */
    protected void initFilterView(View view) {
        filterResetView = view.findViewById(R.id.search_filter_item_reset_bt);
        filterSubmitView = view.findViewById(R.id.search_filter_item_confirm_bt);
        showMeView = view.findViewById(R.id.search_filter_item_show_me_view);
        ageRangeView = view.findViewById(R.id.search_filter_item_age_range_view);
        showMeTv = view.findViewById(R.id.search_filter_item_show_me_tv);
        ageRangeTv = view.findViewById(R.id.search_filter_item_age_range_tv);
        nearbyRb = view.findViewById(R.id.search_filter_item_distance_rb1);
        carRb = view.findViewById(R.id.search_filter_item_distance_rb2);
        planeRb = view.findViewById(R.id.search_filter_item_distance_rb3);
        earthRb = view.findViewById(R.id.search_filter_item_distance_rb4);
        distanceRg = view.findViewById(R.id.search_filter_item_distance_view);
        nearbyRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_left_nor));
        carRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_center_nor));
        planeRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_center_nor));
        earthRb.setBackground(getStateListDrawable(R.mipmap.icon_distance_right_nor));
        nearbyRb.setCompoundDrawablesWithIntrinsicBounds(null,getStateListDrawable(R.mipmap.icon_distance_1),null,null);
        carRb.setCompoundDrawablesWithIntrinsicBounds(null,getStateListDrawable(R.mipmap.icon_distance_2),null,null);
        planeRb.setCompoundDrawablesWithIntrinsicBounds(null,getStateListDrawable(R.mipmap.icon_distance_3),null,null);
        earthRb.setCompoundDrawablesWithIntrinsicBounds(null,getStateListDrawable(R.mipmap.icon_distance_4),null,null);
    }

    /**
     * onDelayClick handles the confirm button's id itself and passes the other three ids to
     * onFilterDelayClick.
     */
    protected void initFilterListener() {
        showMeView.setOnClickListener(new ClickListener());
        ageRangeView.setOnClickListener(new ClickListener());
        filterResetView.setOnClickListener(new ClickListener());
        filterSubmitView.setOnClickListener(new ClickListener());
    }

    /**
     * 把数据拼接成字符串
     *
     * @param mutableArrays 数据集合
     * @param symbol        分隔符
     * @return 拼接后的字符串
     */
    protected String appendMutableValue(ArrayList<MutableArray> mutableArrays, String symbol) {
        // The separator is added only once something has been appended, so ids "3" and "7" with
        // "," give "3,7". An empty list gives "".
        StringBuffer value = new StringBuffer();
        for (MutableArray mutableArray : mutableArrays) {
            value.append(StringUtils.isEmpty(value.toString()) ? mutableArray.getId() : symbol + mutableArray.getId());
        }
        return value.toString();
    }

    /**
     * The lookup value is a JSON array of string arrays: index 0 is the key, 1 the id and an
     * optional 2 the description. For example [["18","1"],["25","2","x"]] gives entries (id "1",
     * key "18", no desc) and (id "2", key "25", desc "x"). Each row needs at least two strings, or
     * get(1) throws.
     */
    protected ArrayList<MutableArray> getMutableArrays(int[] arrayIds) {
        KeyValue keyValue = AppDataManager.Instance().findDataById(arrayIds);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        ArrayList<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<String> ageList = list.get(i);
            String id = ageList.get(1);
            String key = ageList.get(0);
            String desc = ageList.size() > 2 ? ageList.get(2) : null;
            mutableArrays.add(new MutableArray(id, key, desc));
        }
        return mutableArrays;
    }

    /**
     * Entries come back in table order, not in the order of the ids in value. With the table
     * above, "2,1" returns the id "1" entry and then the id "2" entry. An id listed twice adds its
     * entry twice, and an empty value returns an empty list without any lookup.
     */
    protected ArrayList<MutableArray> getSelectData(String value, int[] arrayIds) {
        ArrayList<MutableArray> mutableArrays = new ArrayList<>();
        if (StringUtils.isEmpty(value)) {
            return mutableArrays;
        }
        String[] ids = value.split(",");
        KeyValue keyValue = AppDataManager.Instance().findDataById(arrayIds);
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        for (int i = 0; i < list.size(); i++) {
            List<String> ageList = list.get(i);
            String id = ageList.get(1);
            String key = ageList.get(0);
            String desc = ageList.size() > 2 ? ageList.get(2) : null;
            MutableArray mutableArray = new MutableArray(id, key, desc);
            for (String str : ids) {
                if (id.equals(str)) {
                    mutableArrays.add(mutableArray);
                }
            }
        }
        return mutableArrays;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck reports to this listener again with -1, and the checkedId != -1 test stops
        // that second call from reopening the play activity.
        if (!AppUserManager.Instance().isVipFlag() && checkedId != -1) {
            group.clearCheck();
            PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
            UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
        }
    }

    /**
     * 选择数据
     */
    @SuppressLint("SetTextI18n")
    protected void selectCombinationData(final TextView textView, int titleId, int[] arrayIds, final boolean isTwo, int difference, boolean isReset) {
        // Every row goes into the key map, but when isTwo is false the first and last rows are
        // left out of the picker list. Rows a, b, c, d, e with isTwo false give the picker [b, c,
        // d]. Indices from the dialog refer to this picker list, not to the table.
        KeyValue keyValue = AppDataManager.Instance().findDataById(arrayIds);
        LinkedHashMap<String, MutableArray> mutableArrayHashMaps = new LinkedHashMap<>();
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        final ArrayList<String> mutableArrays = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<String> ageList = list.get(i);
            String id = ageList.get(1);
            String key = ageList.get(0);
            String desc = ageList.size() > 2 ? ageList.get(2) : null;
            mutableArrayHashMaps.put(key, new MutableArray(id, key, desc));
            if (i == 0 || i == list.size() - 1) {
                if (isTwo) {
                    mutableArrays.add(key);
                }
            } else {
                mutableArrays.add(key);
            }
        }

        SectionSelectDialog sectionSelectDialog = new SectionSelectDialog();
        sectionSelectDialog.setOnConfirmListener(new SectionSelectDialog.OnConfirmListener() {
            @Override
            public void getValue(int options1, int options2) {
                StringBuffer value = new StringBuffer();
                ArrayList<MutableArray> mutableArrays1 = new ArrayList<>();
                // -198 时清空已选数据
                if (options1 == -198 || options2 == -198) {
                    textView.setText(value.toString());
                    textView.setTag(mutableArrays1);
                    return;
                }
                // The entry at options2 is stored first. With the picker [b, c, d], options1 = 2
                // and options2 = 0, the tag becomes [b, d] and the text becomes "b - d".
                String key1 = mutableArrays.get(options1);
                String key2 = mutableArrays.get(options2);
                MutableArray entry1 = mutableArrayHashMaps.get(key1);
                MutableArray entry2 = mutableArrayHashMaps.get(key2);
                mutableArrays1.add(entry2);
                mutableArrays1.add(entry1);
                for (MutableArray mutableArray : mutableArrays1) {
                    value.append(StringUtils.isEmpty(value.toString()) ? mutableArray.getKey() : " - " + mutableArray.getKey());
                }
                textView.setText(value.toString());
                textView.setTag(mutableArrays1);
            }
        });
        Bundle bundle = new Bundle();
        // The tag must be null or an ArrayList<MutableArray>. Only a two-entry pair restores the
        // positions; otherwise both indices stay 0. A saved key missing from the picker list, such
        // as a first or last row when isTwo is false, gives indexOf -1.
        ArrayList<MutableArray> mutableArrays1 = (ArrayList<MutableArray>) textView.getTag();
        int beginIndex = 0;
        int endIndex = 0;
        if (mutableArrays1 != null && mutableArrays1.size() == 2) {
            MutableArray startEntry = mutableArrays1.get(0);
            MutableArray endEntry = mutableArrays1.get(1);
            beginIndex = mutableArrays.indexOf(startEntry.getKey());
            endIndex = mutableArrays.indexOf(endEntry.getKey());
        }
        // 传入数值
        bundle.putInt("minValue", beginIndex);
        bundle.putInt("maxValue", endIndex);
        bundle.putBoolean("isReset", isReset);
        // 选择的数据
        bundle.putStringArrayList("data", mutableArrays);
        // 最大差值
        bundle.putInt("difference", difference);
        bundle.putString("headerTitle", getString(titleId));
        sectionSelectDialog.setArguments(bundle);
        // The dialog is added to the child fragment manager with commitAllowingStateLoss, so the
        // commit does not throw if the state is already saved.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(sectionSelectDialog, "sectionSelectDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * 重置数据
     */
    protected void resetFilterData() {
        // The base reset only clears the distance group, and the -1 this reports is ignored by the
        // VIP check in onCheckedChanged.
        distanceRg.clearCheck();
    }

    /**
     * Returns false after closing the drawer by simulating a click on the header right view.
     * Returns true when there is nothing to close: before initViews, or whenever the translation
     * is not exactly 0, including mid-animation.
     */
    public boolean closeFilter() {
        if (filterView != null && filterView.getTranslationY() == 0F) {
            rightView.performClick();
            return false;
        }
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取缓存数据
        String searchParamJson = Tools.getDataParam("searchFilterKey", "{}");
        // The default "{}" gives a SearchParamInfo with unset fields. The page is reset to 1 and
        // 20 on every creation, whatever was cached.
        searchParamInfo = new Gson().fromJson(searchParamJson, SearchParamInfo.class);
        searchParamInfo.setPage(new PageParam(1, 20));
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    protected void initViews(View view) {
        List<Fragment> fragments = getViews();
        pagerAdapter = new BasePagerAdapter(super.getChildFragmentManager(), fragments);
        filterView = view.findViewById(R.id.fragment_search_filter_drawer_view);
        rightView = view.findViewById(R.id.header_layout_right_operate_view);
        // 高度
        DisplayMetrics metrics = super.getResources().getDisplayMetrics();
        float height = metrics.heightPixels;
        TextView contentTv = view.findViewById(R.id.header_layout_content_tv);
        viewPager = view.findViewById(R.id.fragment_search_pager_view);
        tabLayout = view.findViewById(R.id.fragment_search_tab_view);

        // The offscreen limit equals the page count (4), so no tab page is destroyed when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Tabs are created from the adapter once it is set, so initTabLayout has to run after
        // setAdapter or getTabAt returns null.
        tabLayout.setupWithViewPager(viewPager);
        // 控件上移
        filterView.setTranslationY(-height);
        viewPager.setAdapter(pagerAdapter);

        contentTv.setText(R.string.lab_search);
        initFilterView(view);
        initTabLayout();
        initListener();
    }

    /**
     * 获取fragment
     *
     * @return fragments
     */
    private List<Fragment> getViews() {
        // This order has to match the array in initTabLayout and the position checks in
        // onTabReselected.
        List<Fragment> views = new ArrayList<>();
        views.add(getFragment(SearchTabType.Popular));
        views.add(getFragment(SearchTabType.Online));
        views.add(getFragment(SearchTabType.Nearby));
        views.add(getFragment(SearchTabType.Vip));
        return views;
    }

    private Fragment getFragment(SearchTabType searchTabType) {
        // Each child comes from the same route and is told its tab type through the
        // "searchTabType" argument.
        Fragment fragment = (Fragment) ARouter.getInstance().build("/app/SearchChildFragment").navigation();
        Bundle tabTypeBundle = new Bundle();
        tabTypeBundle.putSerializable("searchTabType", searchTabType);
        fragment.setArguments(tabTypeBundle);
        return fragment;
    }

    private void initTabLayout() {
        // Position i here is the pager position of the fragment built for the same type in
        // getViews.
        SearchTabType[] searchTabTypes = {SearchTabType.Popular, SearchTabType.Online, SearchTabType.Nearby, SearchTabType.Vip};
        for (int i = 0; i < searchTabTypes.length; i++) {
            SearchTabType searchTabType = searchTabTypes[i];
            TextView textView = getTabCustomView(searchTabType.getValue(), searchTabType.getLeftResId());
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(textView);
        }
    }

    private TextView getTabCustomView(String title, int paramId) {
        // Inflated with no parent from the application context, so the root layout params in the
        // item layout are not applied.
        TextView textView = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.search_tab_item, null);
        textView.setCompoundDrawablesWithIntrinsicBounds(paramId, 0, 0, 0);
        textView.setText(title);
        return textView;
    }

    protected abstract PlayEventNameIndex getPlayEventNameIndex();

    @Override
    protected void initListener() {
        filterView.setOnClickListener(new ClickListener());
        rightView.setOnClickListener(new ClickListener());
        tabLayout.addOnTabSelectedListener(this);
        initFilterListener();
    }

    @Override
    protected void onDelayClick(View v) {
        // A translation of exactly 0 means the drawer is fully open, so the click closes it.
        // Otherwise initFilterData refreshes the controls before the drawer slides down.
        if (v.getId() == R.id.header_layout_right_operate_view) {
            // 筛选
            if (filterView.getTranslationY() == 0F) {
                hiddenAnimation(filterView);
            } else {
                initFilterData();
                showAnimation(filterView);
            }
        } else if (v.getId() == R.id.search_filter_item_confirm_bt) {
            // 确认筛选条件
            String filterParam = getSearchParamJson();
            // The JSON is saved under the key that onCreateView reads, so the next creation starts
            // with these filters.
            Tools.updateDataSp("searchFilterKey", filterParam);
            ARouter.getInstance().build("/app/SearchActivity").withString("searchParamJson", filterParam).navigation();
        } else {
            onFilterDelayClick(v);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab posts that tab's type, so whatever subscribes to it on the event bus
        // can react. Selecting or unselecting a tab does nothing.
        int currentPosition = tabLayout.getSelectedTabPosition();
        if (currentPosition == 0) {
            EventBusManager.Instance().post(SearchTabType.Popular);
        } else if (currentPosition == 1) {
            EventBusManager.Instance().post(SearchTabType.Online);
        } else if (currentPosition == 2) {
            EventBusManager.Instance().post(SearchTabType.Nearby);
        } else if (currentPosition == 3) {
            EventBusManager.Instance().post(SearchTabType.Vip);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * 获取筛选参数
     *
     * @return searchParamJson
     */
    private String getSearchParamJson() {
        // Each confirm restarts from page 1 with 20 items per page and serializes the whole
        // searchParamInfo, including the fresh condition from the subclass.
        T condition = getFilterCondition();
        PageParam page = new PageParam(1, 20);
        searchParamInfo.setPage(page);
        searchParamInfo.setCondition(condition);
        return new Gson().toJson(searchParamInfo);
    }

    protected abstract T getFilterCondition();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registration lasts from activity creation until onDestroy, so events are delivered even
        // while the view is not shown.
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    private StateListDrawable getStateListDrawable(int resId) {
        // StateListDrawable uses the first state that matches, so the empty fallback state must be
        // added after the checked state.
        Drawable focusDrawable = super.getResources().getDrawable(resId);
        Drawable checkedDrawable = getStateDrawable(resId);
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateList.addState(new int[]{}, focusDrawable);
        return stateList;
    }

    private Drawable getStateDrawable(int resId) {
        // mutate gives this copy its own state, so the colorPrimary filter does not tint other
        // drawables loaded from the same resource. If the resource cannot be loaded, null is
        // returned.
        Drawable drawable = ContextCompat.getDrawable(App.mContext, resId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * 向下平移动画
     */
    private void showAnimation(final View v) {
        // 高度
        DisplayMetrics metrics = super.getResources().getDisplayMetrics();
        // The screen height is read again on each call. The animator runs 0 to height over 350 ms,
        // and value minus height moves the drawer from -height to 0, the value read as open.
        final float height = metrics.heightPixels;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, height);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                v.setTranslationY(value - height);
            }
        });
        valueAnimator.start();
    }

    /**
     * 向上平移动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void hiddenAnimation(final View view) {
        // 高度
        DisplayMetrics metrics = super.getResources().getDisplayMetrics();
        float height = metrics.heightPixels;
        // The view moves from 0 to -height, back to the hidden position that initViews set.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, height);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setTranslationY(-value);
            }
        });
        valueAnimator.start();
    }

    /**
     * If any given type is All or Search, All is posted once for the tabs. An empty argument list
     * posts nothing.
     */
    public void onEventMainThread(@NonNull MainTabType... mainTabTypes) {
        boolean isRefresh = false;
        for (MainTabType type : mainTabTypes) {
            if (type == MainTabType.All || type == MainTabType.Search) {
                isRefresh = true;
                break;
            }
        }

        if (isRefresh) {
            EventBusManager.Instance().post(SearchTabType.All);
        }
    }
}
