/*
 * Runs video calls between Ann, whose session the app on this device holds, and Bob. The test
 * plays Bob's side with its own RtcEngine, chat messages sent under his user id, and HTTP requests
 * carrying his token. Each test starts with a fresh AppServer and both members signed in. Screens
 * are driven through open and click, started IntentServices run synchronously through runServices,
 * and coins and calls are read or changed on the server under the store's lock. In these tests
 * talk costs 60 coins per started minute, and gifts and in-call messages cost extra. tearDown
 * closes every opened screen and takes both engines out of their channels.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.LocalCallActivity;
import com.ixvarex.meetup.activity.RemoteCallActivity;
import com.zentafen.interact.R;
import com.zentafen.interact.entity.ChannelInfo;
import com.zentafen.interact.entity.VideoCallInfo;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.rong.GeneralCallMessage;
import com.zentafen.library.utils.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.AppServer;

/**
 * Video calls between the member on this device and another member, whose device the
 * test plays (its own RTC engine, chat messages sent in its name, requests with its token).
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    AppServer server;
    JsonObject bob;
    JsonObject ann;
    /** What Bob's engine saw: "joined <uid>" and "left <uid>". */
    final List<String> bobSaw = new ArrayList<>();
    /**
     * Bob's separate engine, created in setUp with an empty app id; its events fill bobSaw.
     */
    RtcEngine bobEngine;

    @Before
    public void setUp() throws Exception {
        // Each raw sound the call screens play is registered with ShadowMediaPlayer as 3000 ms
        // long with no preparation delay, so playback has a known length under Robolectric.
        for (String raw : new String[]{"call", "incoming_call", "connecting"}) {
            // getIdentifier resolves each name to its resource id in the app's package, and the
            // data source is the android.resource URI built from that id.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(raw, "raw", "com.ixvarex.meetup");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ixvarex.meetup/" + id),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        server = Flow.server();
        bob = Flow.signIn(server, "Bob", 1);
        ann = Flow.signIn(server, "Ann", 2);
        // Bob's engine records joins and leaves of other uids, in order, as "joined <uid>" or
        // "left <uid>".
        bobEngine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                bobSaw.add("joined " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                bobSaw.add("left " + uid);
            }
        });
    }

    /** The screens this test opened, closed after it so none stays registered for events. */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Every screen built by open or start is taken through pause, stop and destroy.
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        opened.clear();
        // a new test starts as a new process would: this device in no channel
        com.zentafen.interact.manager.AgoraEngineManager.Instance().getRtcEngine().leaveChannel();
        bobEngine.leaveChannel();
        server.stop();
    }

    /** Waits for the next screen the app starts (by class or by its link) and shows it. */
    static Activity open() throws Exception {
        // Flow.nextStarted waits for the app's next start request.
        Intent next = Flow.nextStarted();
        // An intent without a component is resolved through the package manager, so a start by
        // link reaches the activity declared for it.
        String name = next.getComponent() != null ? next.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name;
        // Building with the intent lets the activity read its extras as in a real start.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next);
        // Recorded so tearDown closes it.
        opened.add(c);
        return c.setup().get();
    }

    /** Gives a member coins on the server (its data). */
    static void coins(AppServer server, JsonObject user, int coins) {
        synchronized (server.store) {
            // The coins live in the member's "coinsMinutes" object; changing it under the lock
            // keeps it consistent with the server's threads.
            user.getAsJsonObject("coinsMinutes").addProperty("coins", coins);
        }
    }

    static int coinsOf(AppServer server, JsonObject user) {
        synchronized (server.store) {
            return user.getAsJsonObject("coinsMinutes").get("coins").getAsInt();
        }
    }

    /** Starts the app with Ann's session and waits for the main screen. */
    static Activity start() throws Exception {
        // The launcher is recorded as well, so tearDown destroys it; open then waits for the main
        // screen the launcher starts.
        opened.add(Robolectric.buildActivity(LauncherActivity.class).setup());
        return open();
    }

    static BaseUserInfo info(JsonObject user) {
        // Gson maps the server's JSON record field by field onto BaseUserInfo, giving the app-side
        // user to call.
        return new Gson().fromJson(user, BaseUserInfo.class);
    }

    /** Runs the services the app started, as the system would (call reports, declines). */
    static void runServices() throws Exception {
        Intent intent;
        // Keeps going until no start request is left, so services started while an earlier one is
        // handled also run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Every started service is taken to be an IntentService; asSubclass fails otherwise.
            Class<? extends IntentService> c = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            IntentService service = Robolectric.buildIntentService(c, intent).create().get();
            // onHandleIntent is protected, so it is called through reflection, synchronously on
            // the test thread rather than on the service's worker.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        }
    }

    static void click(View view) {
        // A second of main-looper time lets pending work settle, and the enabled check makes a
        // click on a disabled view fail the test instead of doing nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Bob's device sends a chat message to Ann. */
    static void fromBob(JsonObject bob, JsonObject ann, GeneralCallMessage content) {
        // The message targets Ann's private conversation and is marked as sent by Bob, so it
        // arrives on this device as his.
        Message message = Message.obtain(ann.get("userId").getAsString(), Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(bob.get("userId").getAsString());
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
            }

            @Override
            public void onSuccess(Message m) {
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode e) {
                // A send error raises an AssertionError inside the callback.
                throw new AssertionError(e);
            }
        });
    }

    /** A request from Bob's device, with Bob's session. */
    static JsonObject post(AppServer server, JsonObject user, String path, String body) throws Exception {
        // The token header makes the server treat the request as coming from that member's
        // session.
        Request request = new Request.Builder().url(server.address() + path).header("token", user.get("token").getAsString())
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // execute runs the call synchronously; the reply body is read whole and parsed as one JSON
        // object.
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        return new Gson().fromJson(reply, JsonObject.class);
    }

    static String channelOf(AppServer server, JsonObject answer) {
        synchronized (server.store) {
            // A call matches when the given member is its answerer and it has not ended; the map
            // key is the channel id.
            for (java.util.Map.Entry<String, JsonObject> e : server.store.calls.entrySet())
                if (e.getValue().get("answer").getAsString().equals(answer.get("userId").getAsString())
                        && !e.getValue().get("ended").getAsBoolean()) return e.getKey();
        }
        // Null means no open call to that member, which after a hang-up shows that the server
        // ended the call.
        return null;
    }

    @Test
    public void makeVideoCall() throws Exception {
        // 300 coins cover the two minutes charged below and leave 180.
        coins(server, ann, 300);
        start();
        UIHelper.startVideoCallActivity(info(bob));
        Activity call = open();
        assertEquals(LocalCallActivity.class, call.getClass());
        // The server holds the call once Ann's screen has asked for a channel; its key is the
        // channel Bob joins.
        Flow.waitFor(() -> channelOf(server, bob) != null);
        View turnGroup = call.findViewById(R.id.activity_local_call_turn_group_view);
        // Bob's device answers: it joins the channel the invite named
        Flow.waitFor(() -> call.findViewById(R.id.activity_local_call_out_group_view).isShown());
        // Bob joins with an empty token and his user id as uid, only after Ann's outgoing view is
        // up.
        bobEngine.joinChannel("", channelOf(server, bob), null, bob.get("userId").getAsInt());
        // The turn group shows once Ann's screen counts the call as connected.
        Flow.waitFor(turnGroup::isShown);
        // Ann's uid in the channel is her user id, and her join is the first event Bob's engine
        // records.
        assertEquals("joined " + ann.get("userId").getAsString(), bobSaw.get(0));
        // Runs the call reports the connection started.
        runServices();
        // a minute and more of talk: the refresh at second 5 charges two started minutes
        synchronized (server.store) {
            JsonObject c = server.store.calls.get(channelOf(server, bob));
            // Moving connectedAt back 70 000 ms makes the call 70 seconds old: two started minutes
            // at 60 coins is 120, and 300 − 120 leaves 180.
            c.addProperty("connectedAt", c.get("connectedAt").getAsLong() - 70_000);
        }
        TextView coinsTv = call.findViewById(R.id.activity_local_call_coins_tv);
        // The screen's coin count and the server's must both reach 180.
        Flow.waitFor(() -> "180".equals(coinsTv.getText().toString()));
        assertEquals(180, coinsOf(server, ann));
        // an in-call message from Bob shows in the list
        ListView list = call.findViewById(R.id.activity_local_call_msg_list);
        // Counted before the message, so exactly one new row is expected.
        int before = list.getAdapter().getCount();
        // Command type 3 is the in-call text, with the original and translated text in its extra.
        fromBob(bob, ann, new GeneralCallMessage(3, "Hello Ann", "{\"originTxt\":\"Hello Ann\",\"translationTxt\":\"Hello Ann\"}"));
        Flow.waitFor(() -> list.getAdapter().getCount() == before + 1);
        // Ann hangs up: Bob sees her leave, the call ends on the server
        click(call.findViewById(R.id.activity_local_call_turn_decline_view));
        // Bob's engine must record Ann leaving.
        Flow.waitFor(() -> bobSaw.contains("left " + ann.get("userId").getAsString()));
        // The hang-up reports run here and end the call on the server.
        runServices();
        Flow.waitFor(call::isFinishing);
        assertNull(channelOf(server, bob));
    }

    @Test
    public void callWithoutCoinsShowsTopUp() throws Exception {
        // 59 coins is one short of the 60 a minute costs, so the call must not start.
        coins(server, ann, 59);
        start();
        UIHelper.startVideoCallActivity(info(bob));
        LocalCallActivity call = (LocalCallActivity) open();
        // The top-up dialog is found by its fragment tag.
        Flow.waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("goldInadequateDialog") != null);
        // No call is created and no coin is taken.
        assertNull(channelOf(server, bob));
        assertEquals(59, coinsOf(server, ann));
    }

    /** Bob's device calls Ann: a channel from the server, Bob in it, the invite as a chat message. */
    VideoCallInfo bobCalls() throws Exception {
        // Bob is given 600 coins before asking for a channel.
        coins(server, bob, 600);
        // The channel request names Ann as answerer; the reply's "data" is itself a JSON string,
        // decoded a second time into ChannelInfo.
        JsonObject reply = post(server, bob, "find_rtc_token", "{\"answerUserId\":\"" + ann.get("userId").getAsString() + "\"}");
        ChannelInfo channel = new Gson().fromJson(reply.get("data").getAsString(), ChannelInfo.class);
        // Bob enters the channel with the caller token and uid the server issued, before Ann hears
        // of the call.
        bobEngine.joinChannel(channel.getCallerToken(), channel.getChannelId(), null, channel.getCallerUid());
        VideoCallInfo invite = new VideoCallInfo(info(bob), channel, "en");
        // The invite travels as command type 1, carrying Bob's info, the channel and "en" as JSON.
        fromBob(bob, ann, new GeneralCallMessage(1, new Gson().toJson(invite)));
        return invite;
    }

    @Test
    public void answerIncomingCall() throws Exception {
        start();
        bobCalls();
        Activity call = open();
        assertEquals(RemoteCallActivity.class, call.getClass());
        // Permissions are granted before accepting, so no request dialog interrupts the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(call.findViewById(R.id.activity_remote_call_accept_view));
        Flow.waitFor(() -> call.findViewById(R.id.activity_remote_call_turn_group_view).isShown());
        // Ann counts as joined only once Bob's engine sees her uid.
        Flow.waitFor(() -> bobSaw.contains("joined " + ann.get("userId").getAsString()));
    }

    @Test
    public void callInTheBackgroundNotifiesWithTheIncomingCallSound() throws Exception {
        start();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        // IMPORTANCE_CACHED for the app's own process makes the app appear to be in the background
        // when the invite arrives.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        bobCalls();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Instead of a screen, a notification with id 10013 is expected.
        Flow.waitFor(() -> shadowOf(manager).getNotification(10013) != null);
        // That notification's "VideoCallService" channel must use the incoming_call raw sound.
        assertEquals(Uri.parse("android.resource://com.ixvarex.meetup/" + com.ixvarex.meetup.R.raw.incoming_call),
                manager.getNotificationChannel("VideoCallService").getSound());
    }

    @Test
    public void thirdDeclineTellsServer() throws Exception {
        start();
        for (int i = 0; i < 3; i++) {
            bobCalls();
            Activity call = open();
            // Declining from the ringing view finishes the screen at once.
            click(call.findViewById(R.id.activity_remote_call_out_decline_view));
            assertTrue(call.isFinishing());
            // Runs the decline reports; Bob then leaves, so the next call starts from an empty
            // channel.
            runServices();
            bobEngine.leaveChannel();
            synchronized (server.store) {
                // After the first two declines declineCallFlag must still be absent; nothing is
                // asserted here on the third pass.
                assertFalse(i < 2 && ann.has("declineCallFlag"));
            }
        }
        // The third report may land later, so the flag is waited for.
        Flow.waitFor(() -> {
            synchronized (server.store) {
                return ann.has("declineCallFlag");
            }
        });
    }

    @Test
    public void answeringCancelledCallSaysExpired() throws Exception {
        start();
        VideoCallInfo invite = bobCalls();
        RemoteCallActivity call = (RemoteCallActivity) open();
        // Before Ann answers, Bob's side reports event 2 with appCode 0 for the invite's channel;
        // the server must reply with code 200.
        JsonObject cancel = post(server, bob, "call_status_report",
                "{\"channelId\":\"" + invite.getItem().getChannelId() + "\",\"appCode\":0,\"event\":2}");
        assertEquals(200, cancel.get("code").getAsInt());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(call.findViewById(R.id.activity_remote_call_accept_view));
        // Answering a call the server no longer holds shows sayHiCommunicationDialog instead of
        // connecting.
        Flow.waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("sayHiCommunicationDialog") != null);
        // Bob's engine never sees Ann join.
        assertFalse(bobSaw.contains("joined " + ann.get("userId").getAsString()));
    }

    @Test
    public void pushCall() throws Exception {
        // Ann has 120 coins for this call.
        coins(server, ann, 120);
        start();
        UIHelper.startPushCallActivity(info(bob));
        Activity call = open();
        assertEquals(com.ixvarex.meetup.activity.PushCallActivity.class, call.getClass());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The channel only appears on the server after Ann accepts.
        click(call.findViewById(R.id.activity_push_call_accept_view));
        Flow.waitFor(() -> channelOf(server, bob) != null);
        bobEngine.joinChannel("", channelOf(server, bob), null, bob.get("userId").getAsInt());
        Flow.waitFor(() -> call.findViewById(R.id.activity_push_call_turn_group_view).isShown());
        // Bob's engine must have recorded at least one event; get(0) throws when the list is
        // empty.
        assertNotNull(bobSaw.get(0));
    }

    /** Ann calls Bob and Bob's device answers; returns the call screen once both are in. */
    Activity connectedCall() throws Exception {
        start();
        UIHelper.startVideoCallActivity(info(bob));
        Activity call = open();
        Flow.waitFor(() -> channelOf(server, bob) != null);
        bobEngine.joinChannel("", channelOf(server, bob), null, bob.get("userId").getAsInt());
        Flow.waitFor(call.findViewById(R.id.activity_local_call_turn_group_view)::isShown);
        // Runs the connection reports, so calls built here reach the same state as in
        // makeVideoCall.
        runServices();
        return call;
    }

    @Test
    public void sendGiftsInCall() throws Exception {
        // 130 coins: the 10-coin rose and the first 60-coin minute leave 60.
        coins(server, ann, 130);
        LocalCallActivity call = (LocalCallActivity) connectedCall();
        ListView list = call.findViewById(R.id.activity_local_call_msg_list);
        int before = list.getAdapter().getCount();
        // the first gift of the shop (a rose, 10 coins) is chosen; the call's first minute is due too
        click(call.findViewById(R.id.activity_local_call_send_gift_view));
        // Waits until the dialog's grid holds at least one gift before sending.
        Flow.waitFor(() -> giftsShown(call));
        // The dialog's send button sends the selected gift.
        click(((androidx.fragment.app.DialogFragment) call.getSupportFragmentManager().findFragmentByTag("giftsDialog"))
                .getDialog().findViewById(R.id.dialog_gifts_send_view));
        // The sent gift adds one row to the call's message list.
        Flow.waitFor(() -> list.getAdapter().getCount() == before + 1);
        assertEquals(60, coinsOf(server, ann));
        assertEquals("60", ((TextView) call.findViewById(R.id.activity_local_call_coins_tv)).getText().toString());
        // the rose is in Bob's package; a second one raises its count
        assertEquals("[Rose 1]", packageOf(bob));
        // Ann's own request with code 1 gives Bob a second rose on the server.
        post(server, ann, "give_gift", "{\"userId\":\"" + bob.get("userId").getAsString() + "\",\"code\":1}");
        assertEquals("[Rose 2]", packageOf(bob));
        // with too few coins the server refuses (20001) and the top-up dialog shows
        coins(server, ann, 5);
        click(call.findViewById(R.id.activity_local_call_send_gift_view));
        Flow.waitFor(() -> giftsShown(call));
        click(((androidx.fragment.app.DialogFragment) call.getSupportFragmentManager().findFragmentByTag("giftsDialog"))
                .getDialog().findViewById(R.id.dialog_gifts_send_view));
        // The refusal opens coinsPayDialog, the coins stay at 5 and no row is added.
        Flow.waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("coinsPayDialog") != null);
        assertEquals(5, coinsOf(server, ann));
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    @Test
    public void sendTextInCallPaysPerMessage() throws Exception {
        // 300 coins, which drop to 240 once the first minute is charged.
        coins(server, ann, 300);
        LocalCallActivity call = (LocalCallActivity) connectedCall();
        // the refresh at second 5 charges the first minute (60); then each message costs msgCostGold (10)
        Flow.waitFor(() -> "240".equals(((TextView) call.findViewById(R.id.activity_local_call_coins_tv)).getText().toString()));
        assertEquals(240, coinsOf(server, ann));
        // what the chat kit hands on to Bob, and whether it was delivered
        List<Message> sent = new ArrayList<>();
        // The listener sees each message the chat kit sends, and onSent keeps only those delivered
        // without an error.
        io.rong.imkit.RongIM.getInstance().setSendMessageListener(new io.rong.imkit.RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                return message;
            }

            @Override
            public boolean onSent(Message message, io.rong.imkit.RongIM.SentMessageErrorCode error) {
                if (error == null) sent.add(message);
                return false;
            }
        });
        ListView list = call.findViewById(R.id.activity_local_call_msg_list);
        int before = list.getAdapter().getCount();
        click(call.findViewById(R.id.activity_local_call_msg_content_tv));
        // The dialog is found by tag and used only once its view exists.
        Flow.waitFor(() -> call.getSupportFragmentManager().findFragmentByTag("inputMethodDialog") != null
                && call.getSupportFragmentManager().findFragmentByTag("inputMethodDialog").getView() != null);
        View input = call.getSupportFragmentManager().findFragmentByTag("inputMethodDialog").getView();
        ((android.widget.EditText) input.findViewById(R.id.dialog_call_input_method_content_et)).setText("Hi Bob");
        // Sends through the dialog's button, as the user would.
        input.findViewById(R.id.dialog_call_input_method_send_ib).performClick();
        Flow.waitFor(() -> list.getAdapter().getCount() == before + 1);
        assertEquals(1, sent.size());
        assertEquals(bob.get("userId").getAsString(), sent.get(0).getTargetId());
        // The text goes to Bob's id as command type 3.
        assertEquals(3, ((GeneralCallMessage) sent.get(0).getContent()).getCmdType());
        assertEquals("Hi Bob", ((GeneralCallMessage) sent.get(0).getContent()).getContent());
        // One message costs 10 coins: 240 − 10 = 230.
        assertEquals(230, coinsOf(server, ann));
        // The listener is removed, so later tests see the kit without it.
        io.rong.imkit.RongIM.getInstance().setSendMessageListener(null);
    }

    /** The member's gift package, read as the app reads it: "name count" of each gift. */
    String packageOf(JsonObject user) throws Exception {
        List<String> gifts = new ArrayList<>();
        // The package request returns its list as a JSON string in "data", which is decoded into
        // GiftInfo entries.
        for (com.zentafen.library.entity.GiftInfo g : new Gson().<List<com.zentafen.library.entity.GiftInfo>>fromJson(post(server, user, "find_package_gift", "{}")
                .get("data").getAsString(), new com.google.gson.reflect.TypeToken<List<com.zentafen.library.entity.GiftInfo>>() {}.getType()))
            gifts.add(g.getGiftName() + " " + g.getNum());
        // List.toString gives the asserted form, e.g. "[Rose 2]".
        return gifts.toString();
    }

    static boolean giftsShown(LocalCallActivity call) {
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) call.getSupportFragmentManager().findFragmentByTag("giftsDialog");
        // A missing dialog, or one whose Dialog is not yet created, counts as not shown.
        if (d == null || d.getDialog() == null) return false;
        androidx.recyclerview.widget.RecyclerView rv = ((com.zentafen.library.view.GeneralRefreshView) d.getDialog()
                .findViewById(R.id.dialog_gifts_grid_view)).getAppRecyclerView();
        // The gift grid's adapter must exist and hold at least one item.
        return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
    }

    @Test
    public void receivedGiftIsCachedAndPlayed() throws Exception {
        coins(server, ann, 120);
        connectedCall();
        // Bob reads the first page of 20 gifts, and the first entry of dataList is the one sent.
        JsonObject gifts = post(server, bob, "find_gifts", "{\"page\":{\"page\":1,\"size\":20}}");
        JsonObject rose = new Gson().fromJson(gifts.get("data").getAsString(), JsonObject.class).getAsJsonArray("dataList").get(0).getAsJsonObject();
        // Command type 4 carries the gift JSON with "GiftMsg", and on Ann's side it opens
        // GiftPlayActivity.
        fromBob(bob, ann, new GeneralCallMessage(4, rose.toString(), "GiftMsg"));
        Activity play = open();
        assertEquals(com.zentafen.interact.activity.GiftPlayActivity.class, play.getClass());
        // The play screen closes itself when done.
        Flow.waitFor(play::isFinishing);
        java.io.File cache = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "svga");
        // The played gift leaves exactly one file in the cache's "svga" folder.
        assertEquals(1, cache.list().length);
    }
}
