/*
 * Customizes the shared main screen for this app: it supplies five tab pages with matching icon
 * drawables, reports call state and the user-info class, refreshes the push token, and turns the
 * back key into a two-press exit. The Search page must stay at tab position 1, because onKeyDown
 * reads the selected position and casts that adapter item to SearchFragment before deciding
 * whether to exit.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zentafen.interact.manager.AgoraEngineManager;
import com.zentafen.library.entity.ActivityFinish;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.event.FcmTokenInfo;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.fragment.CardFragment;
import com.ixvarex.meetup.fragment.ContactsFragment;
import com.ixvarex.meetup.fragment.MeFragment;
import com.ixvarex.meetup.fragment.MessageFragment;
import com.ixvarex.meetup.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面activity
 */
@Route(path = "/app/MainActivity")
public class MainActivity extends com.zentafen.main.activity.MainActivity {

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always counts as the first of two.
     */
    private long exitTime = 0;//用于记录第一次点击退出的时间

    @Override
    protected void checkFireBaseToken() {
        // Asks Firebase Messaging for the current token asynchronously. A failed task is dropped
        // without retry, and the token is forwarded only when it is non-empty and differs from the
        // one AppUserManager holds, so an unchanged token causes no update. The FcmTokenInfo is
        // passed straight into the inherited onEventMainThread handler instead of being posted on
        // the bus.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String newToken = task.getResult();
                String oldToken = AppUserManager.Instance().getPushToken();
                boolean isTokenChanged = !StringUtils.isEmpty(newToken) && !newToken.equals(oldToken);
                if (isTokenChanged) {
                    onEventMainThread(new FcmTokenInfo(newToken));
                }
            }
        });
    }

    @Override
    protected List<Fragment> getTabFragments(int childTab) {
        // The list order is the tab order and must line up with the five drawables in
        // getTabIconResIds; childTab reaches only ContactsFragment, through its "childTab"
        // argument.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CardFragment());
        fragments.add(new SearchFragment());
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putInt("childTab", childTab);
        contactsFragment.setArguments(args);
        fragments.add(contactsFragment);
        fragments.add(new MessageFragment());
        fragments.add(new MeFragment());
        return fragments;
    }

    //当前程序是否是视频通话状态
    protected boolean isVideoCall() {
        return AgoraEngineManager.Instance().isCalling();
    }

    //获取自定义的ObjectUserInfo.Class
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }

    @Override
    protected int[] getTabIconResIds() {
        return new int[]{R.drawable.tab1_style, R.drawable.tab2_style, R.drawable.tab3_style, R.drawable.tab4_style, R.drawable.tab5_style};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //如果搜索页面的过滤标签还在显示，则只是关闭
            int tabPosition = tabView.getSelectedTabPosition();
            // When closeFilter() returns false the press is consumed here, so it neither starts
            // nor completes the exit countdown.
            if (tabPosition == 1) {
                SearchFragment fragment = (SearchFragment) pagerAdapter.getItem(tabPosition);
                if (fragment != null && !fragment.closeFilter()) {
                    //注意:在关闭过滤标签后。只显示搜索页面，需要屏蔽其他操作
                    return true;
                }
            }
            // Example: a press at 10000 ms with exitTime 0 shows the toast and stores 10000; a
            // second press at 11500 ms is 1500 ms later, not over 2000, so ActivityFinish(true) is
            // posted on the bus. A gap of exactly 2000 ms also exits.
            if (System.currentTimeMillis() - exitTime > 2000) {
                //大于2000ms则认为是误操作，使用Toast进行提示
                exitTime = System.currentTimeMillis();
                UIHelper.showToast(R.string.restart_exit_title);
            } else {
                //小于2000ms则认为是用户确实希望退出程序
                EventBusManager.Instance().post(new ActivityFinish(true));
            }
            return true;
        }
        // Other keys, and back events that are not ACTION_DOWN, keep the base behavior.
        return super.onKeyDown(keyCode, event);
    }
}
