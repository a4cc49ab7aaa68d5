/*
 * Builds the tabbed home screen on a ViewPager that only tab taps and events can turn. It also
 * acts as a hub for app-wide EventBus events. Subclasses supply the tab fragments, icons, user
 * class and video-call state. Handlers such as the FCM token, coins/minutes, beginners offer and
 * chat-kit user lookup call MainPresenter, and each reply comes back to findDataCallBack. There it
 * is routed by its result tag. The chat kit's unread-count observer is registered in onCreate and
 * removed in onDestroy, so it lives exactly as long as this screen.
 */
package com.zentafen.main.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.adapter.BasePagerAdapter;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.BeginnersInfo;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.BeginnersCloseEvent;
import com.zentafen.library.event.BeginnersStartEvent;
import com.zentafen.library.event.FindCoinsMinutes;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.event.RongUserKey;
import com.zentafen.library.event.StickyRecommendEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;
import com.zentafen.main.R;
import com.zentafen.main.event.FcmTokenInfo;
import com.zentafen.main.presenter.MainPresenter;
import com.zentafen.main.view.FirstSessionDialog;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

/**
 * Main screen: the five tabs (Card, Search, Contacts, Message, Me) and the app-wide events that
 * only this screen handles.
 */
public abstract class MainActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, TabLayout.OnTabSelectedListener {
    /** Same order as getTabFragments and getTabIconResIds. */
    private static final MainTabType[] TAB_TYPES = {MainTabType.Card, MainTabType.Search, MainTabType.Contacts, MainTabType.Message, MainTabType.Me};
    protected TabLayout tabView;
    protected ViewPager viewPager;
    protected BasePagerAdapter pagerAdapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        return true;
    }

    /**
     * Unread chat messages: kept for the Messages tab and shown on its badge.
     */
    private final IUnReadMessageObserver unReadObserver = count -> {
        // The count is saved through Tools.updateDataSp and then posted as a MainNotifyInfo. The
        // badge handler below turns that event into the Message tab's number.
        Tools.updateDataSp(Tools.getCacheKey("messageUnReadCount"), String.valueOf(count));
        EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Message, count));
    };

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        tabView = findViewById(R.id.activity_main_tab_view);
        // Turned by the tabs only: sideways swipes belong to the tab contents (the card stack).
        viewPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Returning false never steals touches from the page's children, so swipes reach
                // the tab content.
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // The pager never drags itself. Pages change only through setCurrentItem, from the
                // TabLayout or from NotifyMainTabInfo.
                return false;
            }
        };
        // A pager built in code has no view id. Fragment pager adapters need one to tag and
        // restore their pages, so it is set before the adapter is attached.
        viewPager.setId(R.id.activity_main_pager_view);
        ((ViewGroup) findViewById(R.id.activity_main_content_layout)).addView(viewPager);
        // Child tab 0 opens each tab on its first inner page. Later switches come from
        // NotifyMainTabInfo.
        List<Fragment> fragments = getTabFragments(0);
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), fragments);
        // Keeping every page alive means no tab fragment is destroyed on switching. Each one keeps
        // its state and stays registered for events while hidden.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so the icons must be set
        // after it. The icon array must not be longer than the page count, or getTabAt returns
        // null.
        tabView.setupWithViewPager(viewPager);
        int[] iconResIds = getTabIconResIds();
        for (int i = 0; i < iconResIds.length; i++) {
            tabView.getTabAt(i).setIcon(iconResIds[i]);
        }
        checkFireBaseToken();
        // From registration: a first hint to set the match preferences.
        if (getIntent().getBooleanExtra("firstSession", false)) {
            FirstSessionDialog dialog = new FirstSessionDialog();
            Bundle bundle = new Bundle();
            bundle.putString("descMsg", getString(R.string.lab_first_session_desc));
            dialog.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "firstSessionDialog");
            // The dialog is added without a container and committed allowing state loss. A save of
            // the activity state cannot throw here.
            ft.commitAllowingStateLoss();
        }
        // From the incoming-call notification: answer screen.
        String dataJson = getIntent().getStringExtra("dataJson");
        if (!StringUtils.isEmpty(dataJson)) {
            ARouter.getInstance().build("/app/RemoteCallActivity").withString("dataJson", dataJson).navigation();
        }
    }

    @Override
    protected void initListener() {
        tabView.addOnTabSelectedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the base has registered this screen for events, so that the count at start reaches the badge.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadObserver, Conversation.ConversationType.PRIVATE);
    }

    @Override
    protected void onDestroy() {
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadObserver);
        super.onDestroy();
    }

    protected abstract void checkFireBaseToken();

    protected abstract List<Fragment> getTabFragments(int childTab);

    protected abstract int[] getTabIconResIds();

    /** True while a video call runs: no pop-up screens then. */
    protected abstract boolean isVideoCall();

    /** The app's user class, for parsing users. */
    protected abstract Class getObjectUserClass();

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Tapping the open tab again asks it to refresh.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // The tab position indexes TAB_TYPES, so the tab order must match it. For example,
        // reselecting position 3 posts {Message}, and only that tab refreshes.
        EventBusManager.Instance().post(new MainTabType[]{TAB_TYPES[tab.getPosition()]});
    }

    public void onEventMainThread(@NonNull FcmTokenInfo fcmTokenInfo) {
        mPresenter.uploadFcmToken(fcmTokenInfo.getToken());
    }

    /**
     * Opens a main tab; the child tab is read by the tab itself from the same event.
     */
    public void onEventMainThread(@NonNull NotifyMainTabInfo notifyMainTabInfo) {
        // getMainTab is used directly as a pager index, 0 to 4 in TAB_TYPES order.
        viewPager.setCurrentItem(notifyMainTabInfo.getMainTab());
    }

    /**
     * A count badge on the tab of the given type; 0 removes it.
     */
    public void onEventMainThread(@NonNull MainNotifyInfo mainNotifyInfo) {
        // Matches the event's type to a tab position. For example, (Message, 5) sets a badge of 5
        // on tab 3, and (Message, 0) removes the badge from tab 3.
        for (int i = 0; i < TAB_TYPES.length; i++) {
            if (TAB_TYPES[i] == mainNotifyInfo.getTabType()) {
                TabLayout.Tab tab = tabView.getTabAt(i);
                if (mainNotifyInfo.getCount() > 0) {
                    tab.getOrCreateBadge().setNumber(mainNotifyInfo.getCount());
                } else {
                    tab.removeBadge();
                }
            }
        }
    }

    public void onEventMainThread(@NonNull FindCoinsMinutes findCoinsMinutes) {
        mPresenter.findUserCoinsMinutes();
    }

    /**
     * Recommended users after registration: shown once.
     */
    public void onEventMainThread(@NonNull StickyRecommendEvent stickyRecommendEvent) {
        // The sticky event is removed first. Otherwise it would be delivered again at the next
        // registration, and the recommendation screen would open twice.
        EventBusManager.Instance().removeStickyEvent(stickyRecommendEvent);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("recommendUsers", stickyRecommendEvent.getRecommendUsers());
        ARouter.getInstance().build("/app/RecommendUsersActivity").with(bundle).navigation();
    }

    public void onEventMainThread(@NonNull BeginnersStartEvent beginnersStartEvent) {
        mPresenter.checkBeginners();
    }

    /**
     * The beginners offer was bought: every tab reloads.
     */
    public void onEventMainThread(@NonNull BeginnersCloseEvent beginnersCloseEvent) {
        // All is the type every tab reacts to, so the whole pager reloads after the purchase.
        EventBusManager.Instance().post(new MainTabType[]{MainTabType.All});
    }

    /**
     * The chat kit asks for a user: looked up, then put in its user cache.
     */
    public void onEventMainThread(@NonNull RongUserKey rongUserKey) {
        mPresenter.findRongUser(rongUserKey.getUserId());
    }

    @Override
    public void findDataCallBack(Result result, Object attach) {
        // Failed or non-200 replies are dropped silently for every tag. No toast is shown, because
        // these requests run in the background.
        if (!result.isSuccess() || result.getCode() != 200) {
            return;
        }
        Gson gson = new Gson();
        if ("uploadFcmToken".equals(result.getTag())) {
            // For this tag, the presenter passes the uploaded token back as attach. Only after the
            // server accepts it is it stored as the current token.
            AppUserManager.Instance().refreshFcmToken((String) attach);
        } else if ("findUserCoinsMinutes".equals(result.getTag())) {
            UserCoinsMinutes userCoinsMinutes = gson.fromJson(result.getData(), UserCoinsMinutes.class);
            AppUserManager.Instance().refreshMyCoinsMinutes(userCoinsMinutes);
            // After the manager is updated, the same object is posted so screens showing coins or
            // minutes can refresh.
            EventBusManager.Instance().post(userCoinsMinutes);
        } else if ("checkBeginners".equals(result.getTag())) {
            BeginnersInfo beginnersInfo = gson.fromJson(result.getData(), BeginnersInfo.class);
            // The offer screen opens only when the server enables it and no video call is running,
            // so it never covers a call.
            if (beginnersInfo != null && beginnersInfo.isEnable() && !isVideoCall()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("beginnersInfo", beginnersInfo);
                ARouter.getInstance().build("/pay/BeginnersPayActivity").with(bundle).navigation();
            }
        } else if ("findRongUser".equals(result.getTag())) {
            // Parsed into the subclass's user class and then cast, so that class must extend
            // BaseUserInfo.
            BaseUserInfo userInfo = (BaseUserInfo) gson.fromJson(result.getData(), getObjectUserClass());
            if (userInfo != null) {
                RongIM.getInstance().refreshUserInfoCache(Tools.getCacheRongUser(userInfo));
            }
        }
    }
}
