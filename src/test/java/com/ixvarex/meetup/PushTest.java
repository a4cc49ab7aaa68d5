/*
 * Checks how the app handles push messages. Each test signs in two members on a local server and
 * hands a RemoteMessage straight to the app's FirebaseMessagingService. It then reads the posted
 * notification from the shadow NotificationManager and fires its content intent. The intent that
 * starts is resolved through the manifest and created, so each tap's target screen is checked by
 * class. background() and the shadowed task list set what the app sees of its own process and
 * tasks, which decides whether a push opens a screen at once, notifies, or goes through the
 * launcher.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.FlashChatActivity;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.LikeEachOtherActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.ixvarex.meetup.activity.PushCallActivity;
import com.ixvarex.meetup.activity.UserVisitingCardActivity;
import com.ixvarex.meetup.fcm.FirebaseMessagingService;
import com.zentafen.pay.activity.NetWebPayActivity;

import io.rong.push.notification.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.AppServer;
import server.Store;

/**
 * Pushes handed to the app's FirebaseMessagingService as the system hands them, each
 * notification's tap followed to its screen; chat pushes through the chat kit's receiver; the
 * launcher's tap path (UIHelper.notifyClick).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The id the chat receiver's notification is looked up under: the hash code of its arrived
     * action.
     */
    private static final int ARRIVED = PushMessageReceiver.ACTION_ARRIVED.hashCode();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private JsonObject bob;

    @Before
    public void signIn() throws Exception {
        // the device's player plays the app's sounds (the call screens ring)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server = Flow.server();
        bob = Flow.signIn(server, "Bob", 0);
        Flow.signIn(server, "Ann", 1);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A link the server puts in a push, in the form the app's own screens build. */
    private String link(String path, String key, String value) {
        return Uri.parse("stis://com.ixvarex.meetup").buildUpon().appendPath(path).appendPath("params")
                .appendQueryParameter(key, value).build().toString();
    }

    private void deliver(Map<String, String> data, boolean withNotification) {
        // Each push gets a fresh service, created so its onCreate has run. With withNotification
        // false, the message carries only data.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data,
                withNotification ? new RemoteMessage.Notification("Meetup", "Bob", "Bob") : null));
    }

    private Notification posted(int id) {
        // Returns null when nothing has been posted under that id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Creates the screen the system resolves the started intent to (through the manifest). */
    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // Resolves the intent by intent filter, so the deep links carried in pushes reach the
        // screen their link names. The controller is returned so the caller can destroy it.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> c = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup();
    }

    private void background(boolean inBackground) {
        // The app's process is reported with CACHED or FOREGROUND importance, which the call
        // checks below depend on.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void eachPushKeyNotifiesAndItsTapOpensItsScreen() throws Exception {
        // With the process in the background, even the call pushes post a notification.
        background(true);
        String bobId = bob.get("userId").getAsString();
        String profile = link("UserDetail", "userId", bobId);
        String bobJson = Store.publicView(bob).toString();
        // Each row holds the push key, its link, the notification id it posts under, and the
        // screen its tap must open. Several keys share 10017; each is read right after its own
        // push, so the newest notification under that id is the one checked.
        Object[][] pushes = {
                {"fakeCall", link("PushCall", "objUserJson", bobJson), 10017, PushCallActivity.class},
                {"beingLike", profile, 10014, UserVisitingCardActivity.class},
                {"myLike", profile, 10015, UserVisitingCardActivity.class},
                {"beingVisitors", profile, 10016, UserVisitingCardActivity.class},
                {"likeEachOther", link("LikeEachOther", "userId", bobId), 10017, LikeEachOtherActivity.class},
                {"beingCall", link("PushCall", "objUserJson", bobJson), 10018, PushCallActivity.class},
                {"beingSendGift", profile, 10019, UserVisitingCardActivity.class},
                {"web", link("NetWeb", "webInfoJson", "{\"name\":\"News\",\"webUrl\":\"" + server.address() + "\"}"), 10012, NetWebPayActivity.class},
                {"flashChatUser", link("FlashChat", "objectUserJson", bobJson), 10017, FlashChatActivity.class},
        };
        for (Object[] push : pushes) {
            deliver(Collections.singletonMap((String) push[0], (String) push[1]), true);
            Notification n = posted((Integer) push[2]);
            assertEquals(push[0].toString(), "Meetup", n.extras.getString(Notification.EXTRA_TITLE));
            // Sending the content intent starts what a tap would. The started intent must carry
            // the push's link unchanged as its data.
            n.contentIntent.send();
            Intent tapped = Flow.nextStarted();
            assertEquals(push[1], tapped.getDataString());
            ActivityController<? extends Activity> screen = open(tapped);
            assertEquals(push[3], screen.get().getClass());
            // Each screen is destroyed before the next push.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void pushWithoutNotificationIsDroppedAndForegroundCallOpensUnlessInACall() throws Exception {
        // A push without a notification part posts nothing and starts nothing.
        deliver(Collections.singletonMap("beingLike", link("UserDetail", "userId", "1")), false);
        assertNull(posted(10014));
        assertNull(shadowOf(app).getNextStartedActivity());
        // in the foreground a fake call opens at once, without a notification
        Map<String, String> call = Collections.singletonMap("fakeCall", link("PushCall", "objUserJson", Store.publicView(bob).toString()));
        // background() is not called here, so the app counts as in the foreground: the call screen
        // is started directly and nothing is posted under 10017.
        deliver(call, true);
        assertNull(posted(10017));
        ActivityController<? extends Activity> ringing = open(Flow.nextStarted());
        assertEquals(PushCallActivity.class, ringing.get().getClass());
        // while that call screen is up, the next one only notifies
        deliver(call, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(posted(10017) != null);
        // Destroying the call screen ends that call before the two-key push.
        ringing.pause().stop().destroy();
        // a push carrying two keys acts on the first one in the service's order only
        Map<String, String> two = new HashMap<>();
        two.put("web", link("NetWeb", "webInfoJson", "{}"));
        two.put("beingVisitors", link("UserDetail", "userId", "1"));
        // HashMap iteration order plays no part: the beingVisitors notification (10016) is posted
        // and the web one (10012) is not.
        deliver(two, true);
        assertTrue(posted(10016) != null && posted(10012) == null);
    }

    @Test
    public void chatPushTapOpensTheAppThroughTheLauncher() throws Exception {
        Map<String, String> data = Collections.singletonMap("message", "Hi Ann");
        // A "message" key goes to the chat kit's receiver, which posts its notification
        // asynchronously, hence the wait.
        deliver(data, false);
        Flow.waitFor(() -> posted(ARRIVED) != null);
        Notification n = posted(ARRIVED);
        assertEquals("Hi Ann", n.extras.getString(Notification.EXTRA_TEXT));
        // With no task reported, the tap starts the launcher, which then goes on to MainActivity.
        n.contentIntent.send();
        Activity launcher = Flow.open();
        assertEquals(LauncherActivity.class, launcher.getClass());
        assertEquals(MainActivity.class, Flow.open().getClass());
        // with the main screen at the base of a task, the tap goes straight to it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new android.content.ComponentName(app, MainActivity.class);
        // The shadow ActivityManager now reports one task with MainActivity at its base.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        posted(ARRIVED).contentIntent.send();
        // peek waits without consuming the start; the get below takes it and checks that it goes
        // to MainActivity.
        Flow.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherTappedWithPushDataOpensTheLinkOverTheRunningApp() throws Exception {
        String profile = link("UserDetail", "userId", bob.get("userId").getAsString());
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class).putExtra("beingVisitors", profile);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, tap);
        // Set before setup so the starting launcher sees it is not the root of its task, as when
        // the app is already running.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        launcher.setup();
        // The launcher finishes itself and starts the link from its beingVisitors extra, which
        // resolves to Bob's profile screen.
        assertTrue(launcher.get().isFinishing());
        Intent started = Flow.nextStarted();
        assertEquals(profile, started.getDataString());
        assertEquals(UserVisitingCardActivity.class, open(started).get().getClass());
    }
}
