package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.ixvarex.meetup.fragment.CardFragment;
import com.ixvarex.meetup.fragment.ContactsFragment;
import com.ixvarex.meetup.fragment.MeFragment;
import com.ixvarex.meetup.fragment.MessageFragment;
import com.ixvarex.meetup.fragment.SearchFragment;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.NotifyMainTabInfo;
import com.zentafen.library.event.MainNotifyInfo;
import com.zentafen.library.manager.EventBusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import server.AppServer;

/**
 * The main screen: its five tabs, the push token upload, the badge and tab events, and
 * the double back press that leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** A member signed in on the server stand-in, started from the launcher up to the main screen. */
    static FragmentActivity start(AppServer server, JsonObject user) throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity main = Flow.open();
        assertEquals(MainActivity.class, main.getClass());
        return (FragmentActivity) main;
    }

    @Test
    public void tabsTokenEventsAndDoubleBack() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = start(server, user);
        // the five tabs, in order
        Class<?>[] order = {CardFragment.class, SearchFragment.class, ContactsFragment.class, MessageFragment.class, MeFragment.class};
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++)
            assertEquals(order[i], main.getSupportFragmentManager().getFragments().get(i).getClass());
        // this install's push token reaches the server
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Flow.waitFor(() -> user.has("pushToken"));
        assertEquals(token, user.get("pushToken").getAsString());
        // a chat message from another member: the unread badge on the Message tab
        JsonObject bob = Flow.signIn(server, "Bob", 1);
        Message message = Message.obtain(user.get("userId").getAsString(), Conversation.ConversationType.PRIVATE, TextMessage.obtain("Hi Ann"));
        message.setSenderUserId(bob.get("userId").getAsString());
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
            }

            @Override
            public void onSuccess(Message m) {
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
            }
        });
        Flow.waitFor(() -> tabs.getTabAt(3).getBadge() != null && tabs.getTabAt(3).getBadge().getNumber() == 1);
        EventBusManager.Instance().post(new MainNotifyInfo(MainTabType.Message, 0));
        assertNull(tabs.getTabAt(3).getBadge());
        // an event opens another tab
        EventBusManager.Instance().post(new NotifyMainTabInfo(0, 4));
        Flow.waitFor(() -> tabs.getSelectedTabPosition() == 4);
        // back once: a hint (the app shows at most one toast in 2 s); twice within 2 s: the app closes
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.restart_exit_title), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
