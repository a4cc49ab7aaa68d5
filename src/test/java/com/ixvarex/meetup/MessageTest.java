/*
 * Drives the app's messaging screens end to end under Robolectric: each test seeds members, likes,
 * blocks or coins in the AppServer store, starts from the launcher and walks the UI, then checks
 * the views, the server store and the chat store. Shared helpers carry the flow: messagesTab
 * reaches the Messages fragment, open builds the activity the app started last and keeps its
 * controller in opened, and send, messages and nextStartedName act on or read that result. Every
 * write to server.store in these tests happens under its monitor. Order matters: open and
 * nextStartedName each pull the next started intent from Flow, so they must follow the click that
 * starts it.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.ConversationChatActivity;
import com.ixvarex.meetup.activity.FlashChatActivity;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.ixvarex.meetup.activity.SayHiActivity;
import com.ixvarex.meetup.application.StisApp;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.fragment.MessageFragment;
import com.ixvarex.meetup.fragment.VideoCallFragment;
import com.zentafen.library.entity.BaseUserInfo;

import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.manager.AppLocationManager;
import com.zentafen.library.rong.CallRecordMessage;
import com.zentafen.library.rong.CustomizeMessage;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.message.entity.MatchInfo;
import com.zentafen.message.entity.MessageTabType;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.Store;

/**
 * The Messages tab, the video-call list, the private chat with its paid gate, say hi
 * and flash chat, from the launcher with a stored session, against the server and chat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** Launcher → main screen → Messages tab; returns the tab's fragment once it is shown. */
    static MessageFragment messagesTab() throws Exception {
        // The launcher is built first so the stored session is read before Flow.open brings up the
        // screen it leads to; the assert fails early if that is not the main screen.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity main = Flow.open();
        assertEquals(MainActivity.class, main.getClass());
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        // Tab index 3 is also where the badge is read later. The fragment may be attached after
        // select() returns, so it is found by polling rather than looked up at once.
        tabs.getTabAt(3).select();
        // A one-element array lets the lambda hand back a result, since a captured local must be
        // effectively final.
        MessageFragment[] tab = new MessageFragment[1];
        Flow.waitFor(() -> {
            // Only a MessageFragment whose view exists is accepted, so callers can use getView()
            // on the result without a null check.
            for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments())
                if (f instanceof MessageFragment && f.getView() != null) tab[0] = (MessageFragment) f;
            return tab[0] != null;
        });
        return tab[0];
    }

    /**
     * Adds the target's id to the liker's like set, one way only. Calling it in both directions
     * gives a mutual like, which the tests then expect to see as a match.
     */
    static void like(AppServer server, JsonObject from, JsonObject to) {
        // Takes the same store lock as every other step in these tests that reads or writes the
        // store.
        synchronized (server.store) {
            server.store.of(server.store.likes, from.get("userId").getAsString()).add(to.get("userId").getAsString());
        }
    }

    /** The controller of the activity open() made last. */
    static ActivityController<? extends Activity> opened;

    /** The next activity the app starts, found by the intent's component or its filter (deep links). */
    static Activity open() {
        // An explicit intent names its class. An implicit one, such as a deep link, is resolved
        // through the package manager to the activity whose filter matches it.
        Intent next = Flow.nextStarted();
        String name = next.getComponent() != null ? next.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
        try {
            // The activity is built with that same intent, so its extras reach onCreate, and
            // setup() runs it through create, start and resume. The controller is kept in opened
            // so a test can later pause and destroy it.
            opened = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
            return opened.get();
        } catch (ClassNotFoundException e) {
            // A class that does not load becomes a test failure instead of a checked exception
            // that every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Types the text into the chat's input and taps send. */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(com.zentafen.message.R.id.rc_edit_text)).setText(text);
        // The app may refuse the send, so this does not check the outcome; callers confirm it
        // through messages() or the UI.
        chat.findViewById(com.zentafen.message.R.id.rc_send_toggle).performClick();
    }

    /** The messages of the conversation in the connected user's store, newest first. */
    static List<Message> messages(String targetId) {
        // The list is a holder the callback can add to. out.get(0) relies on onSuccess having run
        // before getLatestMessages returns; if onError fired instead, the list stays empty and
        // get(0) throws IndexOutOfBoundsException.
        List<List<Message>> out = new ArrayList<>();
        // Up to 100 messages are read, far more than any test creates, so index 0 of the result is
        // the latest message.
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
        // exitAppStartSplash starts a splash activity. Pulling its intent here means the next
        // open() or nextStartedName() sees what comes after it, not the splash.
        Flow.nextStarted();
        // Writing the member's JSON under userInfo makes the next launcher run come up signed in
        // as that member.
        Tools.updateDataSp("userInfo", user.toString());
    }

    static int coins(JsonObject user) {
        // Reads coinsMinutes.coins. A member without a coinsMinutes object makes this throw
        // instead of returning 0.
        return user.getAsJsonObject("coinsMinutes").get("coins").getAsInt();
    }

    @Test
    public void privateChatPaidGateAndUnreadForTheOther() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        // Likes both ways make Bea a match of Al, so she is item 0 of the new-matches row.
        like(server, al, bea);
        like(server, bea, al);
        String beaId = bea.get("userId").getAsString();
        RecyclerView matches = messagesTab().getView().findViewById(com.zentafen.message.R.id.fragment_message_new_matches_rv);
        // The row begins with placeholder items (isPlaceFlag). Waiting until item 0 is the real
        // match keeps the tap below from landing on a placeholder.
        Flow.waitFor(() -> !((MatchInfo) ((GeneralRecyclerAdapter<?, ?>) matches.getAdapter()).getItemObj(0)).isPlaceFlag());
        // No view holder exists until the RecyclerView is measured and laid out. The 1080x300
        // layout is forced by hand so findViewHolderForAdapterPosition(0) returns the row instead
        // of null.
        matches.measure(0, 0);
        matches.layout(0, 0, 1080, 300);
        matches.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity chat = open();
        assertEquals(ConversationChatActivity.class, chat.getClass());
        TextView title = chat.findViewById(com.zentafen.message.R.id.header_layout_content_tv);
        // The input bar being shown marks the chat as ready, and the title is checked only after
        // that point.
        Flow.waitFor(() -> chat.findViewById(com.zentafen.message.R.id.rc_extension).isShown());
        assertEquals("Bea", title.getText().toString());
        // not VIP, no coins: refused, nothing stored, nothing charged
        send(chat, "Hello Bea");
        // The refusal has no return value to check, so it is detected through the input's hint
        // changing to lab_msg_hail.
        Flow.waitFor(() -> ((EditText) chat.findViewById(com.zentafen.message.R.id.rc_edit_text)).getHint()
                .toString().equals(chat.getString(com.zentafen.message.R.string.lab_msg_hail)));
        // Only text messages are ruled out. Other message kinds in the conversation do not affect
        // this check.
        assertTrue(messages(beaId).stream().noneMatch(m -> m.getContent() instanceof TextMessage));
        // the refusal (20001) offers the beginner pack
        assertTrue(nextStartedName().endsWith("BeginnersPayActivity"));
        // images are for VIP members: the plugin opens the upgrade page
        tapImagePlugin(chat);
        // assertUpgradePage reads the next started intent, so the image plugin must start the
        // upgrade page, not an image picker.
        assertUpgradePage();
        // with 25 coins: sent, 10 coins charged
        synchronized (server.store) {
            al.getAsJsonObject("coinsMinutes").addProperty("coins", 25);
        }
        send(chat, "Hello Bea");
        // Only the newest message is checked, so the wait continues until the text is at index 0.
        Flow.waitFor(() -> messages(beaId).get(0).getContent() instanceof TextMessage);
        assertEquals("Hello Bea", ((TextMessage) messages(beaId).get(0).getContent()).getContent());
        assertEquals(15, coins(al));
        // Al signs out, Bea signs in on this device: Al's chat is in her list, 1 unread
        signOutAndIn(bea);
        MessageFragment tab = messagesTab();
        ListView list = tab.getView().findViewById(com.zentafen.message.R.id.conversationlist);
        // Exactly one conversation, the one with Al, is expected in Bea's list.
        Flow.waitFor(() -> list.getAdapter().getCount() == 1);
        // getView builds a fresh row from the adapter, so the content and unread count are read
        // without a layout pass on the ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hello Bea", ((TextView) row.findViewById(com.zentafen.message.R.id.rc_conversation_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(com.zentafen.message.R.id.rc_unread_message)).getText().toString());
        // the main screen's Messages tab counts it from the start; the Video Call tab, with no count, shows no dot
        TabLayout mainTabs = tab.requireActivity().findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        assertEquals(1, mainTabs.getTabAt(3).getBadge().getNumber());
        // The sub-tabs' dots are found by their MessageTabType tags. Only the tab that has unread
        // messages shows its dot.
        assertEquals(View.VISIBLE, tab.getView().findViewWithTag(MessageTabType.Chats).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewWithTag(MessageTabType.VideoCall).getVisibility());
    }

    @Test
    public void messagesTabShowsMatchesAndLikes() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject cat = Flow.signIn(server, "Cat", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        like(server, al, bea);
        like(server, bea, al);
        // Bea and Cat both like Al, so the like counter reads 2. Only Bea also has Al's like, so
        // she alone is a match.
        like(server, cat, al);
        View root = messagesTab().getView();
        TextView likes = root.findViewById(com.zentafen.message.R.id.fragment_message_like_count_tv);
        Flow.waitFor(() -> "2".equals(likes.getText().toString()));
        RecyclerView matches = root.findViewById(com.zentafen.message.R.id.fragment_message_new_matches_rv);
        // A count of 10 alone is not enough, because item 0 may still be a placeholder. Both
        // conditions must hold before the name is read.
        Flow.waitFor(() -> matches.getAdapter().getItemCount() == 10
                && !((MatchInfo) ((GeneralRecyclerAdapter<?, ?>) matches.getAdapter()).getItemObj(0)).isPlaceFlag());
        assertEquals("Bea", ((MatchInfo) ((GeneralRecyclerAdapter<?, ?>) matches.getAdapter()).getItemObj(0)).getUserInfo().getNickName());
        // who liked me and the online members' quick chat are for VIP members
        View online = root.findViewById(com.zentafen.message.R.id.fragment_message_online_member_view);
        // The view must be visible before the click, because a click on a hidden view would show
        // nothing about the VIP gate.
        Flow.waitFor(online::isShown);
        // Each click is followed by its own check, which pulls one started intent. This ties each
        // upgrade page to the view that opened it.
        root.findViewById(com.zentafen.message.R.id.fragment_message_like_count_view).performClick();
        assertUpgradePage();
        online.performClick();
        assertUpgradePage();
    }

    /** Sends a message as the given member straight through the chat store (their own device). */
    static void sendAs(JsonObject from, JsonObject to, MessageContent content) {
        // The recipient's id is the target and the sender id is set by hand, so the message
        // appears in the store as coming from 'from'. The empty callbacks ignore the outcome, so
        // callers confirm delivery through the UI or messages().
        Message message = Message.obtain(to.get("userId").getAsString(), Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(from.get("userId").getAsString());
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The class name of the next activity the app starts (by component or deep link). */
    static String nextStartedName() {
        // Unlike open(), this only names the activity and never builds it, which is enough for
        // pages a test only needs to see started.
        Intent next = Flow.nextStarted();
        return next.getComponent() != null ? next.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    static void assertUpgradePage() {
        // endsWith matches the simple class name, so the check does not depend on the page's
        // package.
        assertTrue(nextStartedName().endsWith("ThreeTryOutVipActivity"));
    }

    /** The rows of the chat's message list. */
    static ListView thread(Activity chat) {
        // The message list is taken as the first child of the conversation container, so another
        // view placed before it in the layout would break this cast.
        return (ListView) ((ViewGroup) chat.findViewById(com.zentafen.message.R.id.conversation)).getChildAt(0);
    }

    @Test
    public void threadShowsGiftAndCallRecordThenBlockClosesChat() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        // sent while Al is away: a gift, then a video-call record
        sendAs(bea, al, new CustomizeMessage(2, "{\"giftName\":\"Rose\",\"iconUrl\":\"\",\"svgaUrl\":\"rose.svga\"}", null));
        sendAs(bea, al, new CallRecordMessage("{\"cmdType\":3,\"executorId\":\"" + bea.get("userId").getAsString() + "\"}", null));
        ListView chats = messagesTab().getView().findViewById(com.zentafen.message.R.id.conversationlist);
        Flow.waitFor(() -> chats.getAdapter().getCount() == 1);
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("[Video call]", ((TextView) row.findViewById(com.zentafen.message.R.id.rc_conversation_content)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(com.zentafen.message.R.id.rc_unread_message)).getText().toString());
        chats.performItemClick(row, 0, 0);
        Activity chat = open();
        ListView thread = thread(chat);
        // The thread is expected to hold 3 rows for these 2 messages. The reads below take the
        // gift at position 1 and the call record at position 2. The menu view must also be shown
        // before the block flow can start.
        Flow.waitFor(() -> thread.getAdapter().getCount() == 3 && chat.findViewById(com.zentafen.message.R.id.header_layout_right_operate_view).isShown());
        View gift = thread.getAdapter().getView(1, null, thread);
        // Walks from the gift icon up to the row root and checks each view on the way. A view
        // reports VISIBLE even inside a GONE parent, so checking the icon alone would not prove it
        // shows.
        for (View v = gift.findViewById(com.zentafen.message.R.id.rc_item_customize_receive_gift_iv); v != gift; v = (View) v.getParent())
            assertEquals(View.VISIBLE, v.getVisibility());
        // tapping the call record calls back (permissions granted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions are granted before this point, so the tap on the record goes straight to
        // starting the call screen.
        View call = thread.getAdapter().getView(2, null, thread);
        assertEquals(chat.getString(com.zentafen.message.R.string.rc_message_call_record_not_answered),
                ((TextView) call.findViewById(com.zentafen.message.R.id.rc_item_call_record_message_tv)).getText().toString());
        ((ViewGroup) call.findViewById(com.zentafen.message.R.id.rc_content)).getChildAt(0).performClick();
        assertTrue(nextStartedName().endsWith("LocalCallActivity"));
        // block: the server records it, the conversation is gone, the chat closes
        chat.findViewById(com.zentafen.message.R.id.header_layout_right_operate_view).performClick();
        // The menu is a DialogFragment. Its list is reached through the AlertDialog from
        // getDialog(), and item 0 leads to the block confirmation in userRelatedDialog.
        Flow.waitFor(() -> ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("operateSelectDialog") != null);
        ListView items = ((AlertDialog) ((DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("operateSelectDialog")).getDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Flow.waitFor(() -> ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("userRelatedDialog") != null);
        ((DialogFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("userRelatedDialog"))
                .getView().findViewById(com.zentafen.message.R.id.dialog_user_related_bt1).performClick();
        // The chat finishing itself is the sign the block completed. After that, the server's
        // block set for Al must contain Bea.
        Flow.waitFor(chat::isFinishing);
        synchronized (server.store) {
            assertTrue(server.store.of(server.store.blocks, al.get("userId").getAsString()).contains(bea.get("userId").getAsString()));
        }
        // Bea's conversation is empty in the local chat store, so blocking deleted the messages as
        // well as closing the screen.
        assertTrue(messages(bea.get("userId").getAsString()).isEmpty());
    }

    @Test
    public void reportFromChatStoresReportAndClosesChat() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        String beaId = bea.get("userId").getAsString();
        // A text from Bea gives Al's list a conversation with her to open.
        sendAs(bea, al, TextMessage.obtain("Hi Al"));
        ListView chats = messagesTab().getView().findViewById(com.zentafen.message.R.id.conversationlist);
        Flow.waitFor(() -> chats.getAdapter().getCount() == 1);
        // the row is titled with her name once the chat kit has looked her up
        Flow.waitFor(() -> "Bea".equals(((TextView) chats.getAdapter().getView(0, null, chats)
                .findViewById(com.zentafen.message.R.id.rc_conversation_title)).getText().toString()));
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        FragmentActivity chat = (FragmentActivity) open();
        Flow.waitFor(() -> chat.findViewById(com.zentafen.message.R.id.header_layout_right_operate_view).isShown());
        // the menu → Report, a reason with a note, confirm
        chat.findViewById(com.zentafen.message.R.id.header_layout_right_operate_view).performClick();
        Flow.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("operateSelectDialog") != null);
        ListView items = ((AlertDialog) ((DialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag("operateSelectDialog")).getDialog()).getListView();
        // Item 1 of the same menu opens the report dialog. The wait also requires its view,
        // because the reason buttons are read from it.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Flow.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("reportDialog") != null
                && chat.getSupportFragmentManager().findFragmentByTag("reportDialog").getView() != null);
        View report = chat.getSupportFragmentManager().findFragmentByTag("reportDialog").getView();
        // The stored violation ends with "--" and the typed note, so the chosen reason and the
        // note are joined into one string.
        report.findViewById(com.zentafen.message.R.id.dialog_repost_reason_rb2).performClick();
        ((EditText) report.findViewById(com.zentafen.message.R.id.dialog_repost_content_et)).setText("spam links");
        report.findViewById(com.zentafen.message.R.id.dialog_repost_confirm_bt).performClick();
        Flow.waitFor(chat::isFinishing);
        synchronized (server.store) {
            // Exactly one report is stored, with Al as reporter and Bea as the reported user.
            assertEquals(1, server.store.reports.size());
            JsonObject r = server.store.reports.get(0);
            assertEquals(al.get("userId").getAsString(), r.get("reporter").getAsString());
            assertEquals(beaId, r.get("userId").getAsString());
            assertTrue(r.get("violation").getAsString().endsWith("--spam links"));
        }
        // As with blocking, reporting clears the conversation with Bea.
        assertTrue(messages(beaId).isEmpty());
    }

    /** Opens the plugin board under the input and taps the image plugin. */
    static void tapImagePlugin(Activity chat) {
        // The toggle shows the board. Plugins are then matched by their label against
        // rc_plugin_image, so the tap does not depend on their order.
        chat.findViewById(com.zentafen.message.R.id.rc_plugin_toggle).performClick();
        ViewGroup board = chat.findViewById(com.zentafen.message.R.id.rc_plugin_layout);
        String image = chat.getString(com.zentafen.message.R.string.rc_plugin_image);
        // Each child of the board is cast to TextView. If no label matches, nothing is clicked and
        // the caller's check fails instead.
        for (int i = 0; i < board.getChildCount(); i++)
            if (image.equals(((TextView) board.getChildAt(i)).getText().toString())) board.getChildAt(i).performClick();
    }

    @Test
    public void vipSendsImageAndTextWithoutCoins() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        // vipFlag is set on the server's copy, and the same JSON is written to userInfo, so the
        // stored session also says VIP before the launcher reads it.
        synchronized (server.store) {
            al.addProperty("vipFlag", true);
        }
        Tools.updateDataSp("userInfo", al.toString());
        String beaId = bea.get("userId").getAsString();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Flow.open();
        // Starts the chat with Bea directly by name and id, without going through the Messages
        // tab; open() then builds it.
        UIHelper.startChatActivity(Conversation.ConversationType.PRIVATE, "Bea", beaId, null);
        Activity chat = open();
        Flow.waitFor(() -> chat.findViewById(com.zentafen.message.R.id.rc_extension).isShown());
        // The storage permissions are granted so the image plugin goes on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapImagePlugin(chat);
        // The plugin starts a GET_CONTENT picker for a result. receiveResult hands back a file Uri
        // as if an image had been chosen, and the app then sends it as an ImageMessage.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/me.jpg")));
        Flow.waitFor(() -> messages(beaId).get(0).getContent() instanceof ImageMessage);
        // an empty message is not sent
        send(chat, "   ");
        Flow.waitFor(() -> true);
        // The input of three spaces counts as empty, so the newest message must still be the
        // image.
        assertTrue(messages(beaId).get(0).getContent() instanceof ImageMessage);
        send(chat, "Hi, it's me");
        Flow.waitFor(() -> messages(beaId).get(0).getContent() instanceof TextMessage);
        // Al never had coins and his text still went out with the balance at 0, so a VIP text
        // costs nothing.
        assertEquals(0, coins(al));
    }

    @Test
    public void videoCallListOffersTheOtherGender() throws Exception {
        AppServer server = Flow.server();
        Flow.signIn(server, "Bea", 1);
        JsonObject cat = Flow.signIn(server, "Cat", 1);
        Flow.signIn(server, "Dan", 2);
        JsonObject al = Flow.signIn(server, "Al", 2);
        synchronized (server.store) {
            // Cat has blocked Al. The list must therefore leave her out along with Dan, whose
            // signIn value matches Al's, and Bea is left as its one item.
            server.store.of(server.store.blocks, cat.get("userId").getAsString()).add(al.get("userId").getAsString());
        }
        MessageFragment tab = messagesTab();
        ((TabLayout) tab.getView().findViewById(com.zentafen.message.R.id.fragment_message_tab_view)).getTabAt(1).select();
        GeneralRefreshView[] list = new GeneralRefreshView[1];
        Flow.waitFor(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments())
                if (f instanceof VideoCallFragment && f.getView() != null)
                    list[0] = f.getView().findViewById(com.zentafen.message.R.id.general_refresh_content_view);
            // The wait asks for exactly one item, so a list that still includes Cat or Dan never
            // satisfies it.
            return list[0] != null && list[0].getBaseAdapter().getItemCount() == 1;
        });
        BaseUserInfo bea = (BaseUserInfo) list[0].getBaseAdapter().getItemObj(0);
        assertEquals("Bea", bea.getNickName());
        // tapping her row calls her (permissions granted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rv = list[0].getAppRecyclerView();
        // Exact 1080x1920 measure specs give the list room to bind its rows; only after layout are
        // there children to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(com.zentafen.message.R.id.video_call_item_nickname_tv);
            // Rows without a nickname view are skipped by the null check, and only Bea's row is
            // clicked.
            if (name != null && "Bea".equals(name.getText().toString())) rv.getChildAt(i).performClick();
        }
        assertTrue(nextStartedName().endsWith("LocalCallActivity"));
    }

    /** Opens the say-hi screen for a member, as a card or profile does. */
    static SayHiActivity sayHi(JsonObject to) {
        // The extras are what a card or profile would pass. The AppUserInfo is parsed by Gson from
        // Store.publicView, so the screen sees only the fields that view includes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SayHiActivity.class)
                .putExtra("isSayHi", false)
                .putExtra("appUserInfo", new Gson().fromJson(Store.publicView(to), AppUserInfo.class));
        // The activity is built here, not through open(), so opened is not updated.
        return Robolectric.buildActivity(SayHiActivity.class, intent).setup().get();
    }

    /** Taps the say-hi button and picks the wink at the given position. */
    static void wink(SayHiActivity hi, int position) {
        hi.findViewById(com.zentafen.main.R.id.activity_say_hi_operate_bt).performClick();
        Flow.waitFor(() -> hi.getSupportFragmentManager().findFragmentByTag("winkListDialog") != null);
        ListView winks = hi.getSupportFragmentManager().findFragmentByTag("winkListDialog").getView()
                .findViewById(com.zentafen.main.R.id.dialog_wink_list_lv);
        // The row at the given position is built from the adapter and clicked, with the position
        // passed as both position and id.
        winks.performItemClick(winks.getAdapter().getView(position, null, winks), position, position);
    }

    @Test
    public void sayHiWinksAndOpensChat() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        Flow.signIn(server, "Al", 2);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Flow.open();
        SayHiActivity hi = sayHi(bea);
        // Wink 0 sends its preset text. The say-hi button hides once it is sent, and the wink is
        // then the newest message in Bea's conversation.
        wink(hi, 0);
        Flow.waitFor(() -> !hi.findViewById(com.zentafen.main.R.id.activity_say_hi_operate_bt).isShown());
        assertEquals("Hi! How are you today?", ((TextMessage) messages(bea.get("userId").getAsString()).get(0).getContent()).getContent());
        // coin-paid chat is on: "start chat" opens the chat with her
        hi.findViewById(com.zentafen.main.R.id.activity_say_hi_start_bt).performClick();
        Activity chat = open();
        assertEquals(ConversationChatActivity.class, chat.getClass());
    }

    @Test
    public void ownWinkNeedsTenCharactersAndNoContactWordAndWinkAndChatAreRefusedWhenContactIsOff() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject cat = Flow.signIn(server, "Cat", 1);
        synchronized (server.store) {
            // Only Cat's settings change: contactFlag off in her configInfo and chatFlag on. Al's
            // settings stay as signIn made them.
            cat.getAsJsonObject("configInfo").addProperty("contactFlag", false);
            cat.addProperty("chatFlag", true);
        }
        JsonObject al = Flow.signIn(server, "Al", 2);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Flow.open();
        SayHiActivity hi = sayHi(cat);
        // Position 3 of the wink list opens winkOtherDialog, where the member writes their own
        // wink.
        wink(hi, 3);
        Flow.waitFor(() -> hi.getSupportFragmentManager().findFragmentByTag("winkOtherDialog") != null);
        View other = hi.getSupportFragmentManager().findFragmentByTag("winkOtherDialog").getView();
        ((EditText) other.findViewById(com.zentafen.main.R.id.dialog_wink_other_content_et)).setText("Hey");
        other.findViewById(com.zentafen.main.R.id.dialog_wink_other_confirm_bt).performClick();
        // "Hey" is under the 10-character minimum. The toast is lab_enter_last_characters
        // formatted with 10, and the dialog stays open for another try.
        assertEquals(hi.getString(com.zentafen.main.R.string.lab_enter_last_characters, 10), ShadowToast.getTextOfLatestToast());
        ((EditText) other.findViewById(com.zentafen.main.R.id.dialog_wink_other_content_et)).setText("Please text me tonight");
        // The main looper is moved on a second before each new confirm tap, so every tap comes
        // well after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        other.findViewById(com.zentafen.main.R.id.dialog_wink_other_confirm_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a contact word ("text") keeps the wink back: the dialog stays open
        assertNotNull(hi.getSupportFragmentManager().findFragmentByTag("winkOtherDialog"));
        ((EditText) other.findViewById(com.zentafen.main.R.id.dialog_wink_other_content_et)).setText("Hello there, Cat!");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // "Hello there, Cat!" is long enough and has no contact word. The refusal then comes from
        // Cat's contact setting: a generalMsgDialog shows and her conversation stays empty.
        other.findViewById(com.zentafen.main.R.id.dialog_wink_other_confirm_bt).performClick();
        Flow.waitFor(() -> hi.getSupportFragmentManager().findFragmentByTag("generalMsgDialog") != null);
        assertTrue(messages(cat.get("userId").getAsString()).isEmpty());
        // the chat: Al pays per text (Cat's own free chat is not his), so the cost bar shows; the
        // text is refused as contact is off, nothing sent, nothing charged
        synchronized (server.store) {
            al.getAsJsonObject("coinsMinutes").addProperty("coins", 25);
        }
        UIHelper.startChatActivity(Conversation.ConversationType.PRIVATE, "Cat", cat.get("userId").getAsString(), null);
        FragmentActivity chat = (FragmentActivity) open();
        Flow.waitFor(() -> chat.findViewById(com.zentafen.message.R.id.rc_extension).isShown());
        assertTrue(chat.findViewById(com.zentafen.message.R.id.activity_conversation_chat_cost_layout).isShown());
        send(chat, "Hello Cat");
        Flow.waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("generalMsgDialog") != null);
        assertTrue(messages(cat.get("userId").getAsString()).stream().noneMatch(m -> m.getContent() instanceof TextMessage));
        assertEquals(25, coins(al));
        // once that chat is closed, its refusal no longer stops what other screens send through
        // the chat kit, as a call screen sends its invitation
        opened.pause().stop().destroy();
        // The message is sent through the chat kit's RongIM, not RongIMClient, and goes to Bea,
        // whose contact setting was never changed. Her conversation holding exactly one message
        // shows the send went through.
        io.rong.imkit.RongIM.getInstance().sendMessage(Message.obtain(bea.get("userId").getAsString(),
                Conversation.ConversationType.PRIVATE, TextMessage.obtain("Hi Bea")), null, null, new com.zentafen.library.listener.ISendGiftMessageCallback());
        assertEquals(1, messages(bea.get("userId").getAsString()).size());
    }

    @Test
    public void flashChatFindsAnOnlineMemberForVip() throws Exception {
        AppServer server = Flow.server();
        Flow.signIn(server, "Bea", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        synchronized (server.store) {
            al.addProperty("vipFlag", true);
        }
        Tools.updateDataSp("userInfo", al.toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // a new process: the location singleton an earlier test made is dropped
        Field instance = AppLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static instance is cleared before the location service is set up and the tab is
        // opened, so the next instance is created after the settings below.
        instance.set(null, null);
        // Location is turned on, the GPS provider is enabled and a last known GPS fix is stored,
        // so a read of the last known location gets a value.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View online = messagesTab().getView().findViewById(com.zentafen.message.R.id.fragment_message_online_member_view);
        Flow.waitFor(online::isShown);
        online.performClick();
        Activity flash = open();
        assertEquals(FlashChatActivity.class, flash.getClass());
        // Bea is the only other member signed in, so the quick-chat button pairs Al with her, and
        // the chat that opens shows her name in its header.
        flash.findViewById(com.zentafen.main.R.id.activity_flash_chat_quik_now_bt).performClick();
        Activity chat = open();
        assertEquals("Bea", ((TextView) chat.findViewById(com.zentafen.message.R.id.header_layout_content_tv)).getText().toString());
    }
}
