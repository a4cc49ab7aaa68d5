package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.ConversationChatActivity;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.ixvarex.meetup.application.StisApp;
import com.ixvarex.meetup.fragment.MessageFragment;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.utils.Tools;
import com.zentafen.message.entity.MatchInfo;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * Jobs 12–16: the Messages tab, the video-call list, the private chat with its paid gate, say hi
 * and flash chat, from the launcher with a stored session, against the server and chat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** Launcher → main screen → Messages tab; returns the tab's fragment once it is shown. */
    static MessageFragment messagesTab() throws Exception {
        long t=System.currentTimeMillis();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        System.out.println("T launcher "+(System.currentTimeMillis()-t));
        Activity main = Flow.open();
        System.out.println("T main "+(System.currentTimeMillis()-t));
        assertEquals(MainActivity.class, main.getClass());
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        tabs.getTabAt(3).select();
        MessageFragment[] tab = new MessageFragment[1];
        Flow.waitFor(() -> {
            for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments())
                if (f instanceof MessageFragment && f.getView() != null) tab[0] = (MessageFragment) f;
            return tab[0] != null;
        });
        System.out.println("T tab "+(System.currentTimeMillis()-t));
        return tab[0];
    }

    static void like(AppServer server, JsonObject from, JsonObject to) {
        synchronized (server.store) {
            server.store.of(server.store.likes, from.get("userId").getAsString()).add(to.get("userId").getAsString());
        }
    }

    /** The next activity the app starts, found by the intent's component or its filter (deep links). */
    static Activity open() {
        Intent next = Flow.nextStarted();
        String name = next.getComponent() != null ? next.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the chat's input and taps send. */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(com.zentafen.message.R.id.rc_edit_text)).setText(text);
        chat.findViewById(com.zentafen.message.R.id.rc_send_toggle).performClick();
    }

    /** The messages of the conversation in the connected user's store, newest first. */
    static List<Message> messages(String targetId) {
        List<List<Message>> out = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        out.add(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        return out.get(0);
    }

    /** Signs out the app's way (the splash it opens is skipped) and stores the other's session. */
    static void signOutAndIn(JsonObject user) {
        ((StisApp) RuntimeEnvironment.getApplication()).exitAppStartSplash();
        Flow.nextStarted();
        Tools.updateDataSp("userInfo", user.toString());
    }

    static int coins(JsonObject user) {
        return user.getAsJsonObject("coinsMinutes").get("coins").getAsInt();
    }

    @Test
    public void privateChatPaidGateAndUnreadForTheOther() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        like(server, al, bea);
        like(server, bea, al);
        String beaId = bea.get("userId").getAsString();
        RecyclerView matches = messagesTab().getView().findViewById(com.zentafen.message.R.id.fragment_message_new_matches_rv);
        Flow.waitFor(() -> !((MatchInfo) ((GeneralRecyclerAdapter<?, ?>) matches.getAdapter()).getItemObj(0)).isPlaceFlag());
        matches.measure(0, 0);
        matches.layout(0, 0, 1080, 300);
        matches.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = open();
        assertEquals(ConversationChatActivity.class, chat.getClass());
        TextView title = chat.findViewById(com.zentafen.message.R.id.header_layout_content_tv);
        Flow.waitFor(() -> chat.findViewById(com.zentafen.message.R.id.rc_extension).isShown());
        assertEquals("Bea", title.getText().toString());
        // not VIP, no coins: refused, nothing stored, nothing charged
        send(chat, "Hello Bea");
        Flow.waitFor(() -> ((EditText) chat.findViewById(com.zentafen.message.R.id.rc_edit_text)).getHint()
                .toString().equals(chat.getString(com.zentafen.message.R.string.lab_msg_hail)));
        assertTrue(messages(beaId).stream().noneMatch(m -> m.getContent() instanceof TextMessage));
        // with 25 coins: sent, 10 coins charged
        synchronized (server.store) {
            al.getAsJsonObject("coinsMinutes").addProperty("coins", 25);
        }
        send(chat, "Hello Bea");
        Flow.waitFor(() -> messages(beaId).get(0).getContent() instanceof TextMessage);
        assertEquals("Hello Bea", ((TextMessage) messages(beaId).get(0).getContent()).getContent());
        assertEquals(15, coins(al));
        // Al signs out, Bea signs in on this device: Al's chat is in her list, 1 unread
        signOutAndIn(bea);
        ListView list = messagesTab().getView().findViewById(com.zentafen.message.R.id.conversationlist);
        Flow.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hello Bea", ((TextView) row.findViewById(com.zentafen.message.R.id.rc_conversation_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(com.zentafen.message.R.id.rc_unread_message)).getText().toString());
    }

    @Test
    public void messagesTabShowsMatchesAndLikes() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject cat = Flow.signIn(server, "Cat", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        like(server, al, bea);
        like(server, bea, al);
        like(server, cat, al);
        View root = messagesTab().getView();
        TextView likes = root.findViewById(com.zentafen.message.R.id.fragment_message_like_count_tv);
        Flow.waitFor(() -> "2".equals(likes.getText().toString()));
        RecyclerView matches = root.findViewById(com.zentafen.message.R.id.fragment_message_new_matches_rv);
        Flow.waitFor(() -> matches.getAdapter().getItemCount() == 10
                && !((com.zentafen.message.entity.MatchInfo) ((com.zentafen.library.adapter.GeneralRecyclerAdapter<?, ?>) matches.getAdapter()).getItemObj(0)).isPlaceFlag());
    }
}
