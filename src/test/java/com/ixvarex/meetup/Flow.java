package com.ixvarex.meetup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zentafen.library.utils.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * Test support: the server stand-in set as the app's service address, waiting for replies that
 * arrive on other threads, and following the activities the app starts.
 */
public final class Flow {

    private Flow() {
    }

    /** Starts the server stand-in and points the app at it through its "domainName" setting. */
    public static AppServer server() throws Exception {
        AppServer server = new AppServer(0);
        Tools.updateDataSp("domainName", server.address());
        return server;
    }

    /**
     * A member registered on the server stand-in and signed in on this device, the way the app
     * keeps a session (its user JSON, with the token, under "userInfo").
     */
    public static JsonObject signIn(AppServer server, String nickName, int gender) {
        JsonObject user = new JsonObject();
        user.addProperty("nickName", nickName);
        user.addProperty("gender", gender);
        user.addProperty("birthday", "01-01-1995");
        user.addProperty("identityType", 1);
        user.addProperty("identity", nickName.toLowerCase() + "@example.com");
        synchronized (server.store) {
            server.store.addUser(user);
            server.store.signIn(user);
        }
        Tools.updateDataSp("userInfo", user.toString());
        return user;
    }

    /** Runs the main looper (and its timers) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts, and creates and shows it. */
    public static Activity open() throws Exception {
        Intent next = nextStarted();
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, next).setup().get();
    }
}
