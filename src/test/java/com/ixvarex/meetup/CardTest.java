package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.fragment.CardFragment;
import com.zentafen.library.service.MatchService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    private View cardTab() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        FragmentActivity main = (FragmentActivity) Flow.open();
        CardFragment card = (CardFragment) main.getSupportFragmentManager().getFragments().get(0);
        View root = card.getView();
        Flow.waitFor(() -> root.findViewById(com.zentafen.card.R.id.fragment_card_content_card_slide_layout).getVisibility() == View.VISIBLE
            || root.findViewById(com.zentafen.card.R.id.fragment_card_content_empty_bt).getVisibility() == View.VISIBLE
            || root.findViewById(com.zentafen.card.R.id.fragment_card_content_match_premium_layout).getVisibility() == View.VISIBLE);
        return root;
    }

    private static String topName(View root) {
        return ((TextView) root.findViewById(com.zentafen.card.R.id.match_card_item_name_tv)).getText().toString();
    }

    /** Runs the service the app started last, as the system would. */
    private static void runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MatchService.class, intent).create().startCommand(0, 1);
    }

    /** Taps like or pass on the top card and runs the like service the app starts. */
    private void swipe(View root, boolean like) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String name = topName(root);
        int before = choices();
        root.findViewById(like ? com.zentafen.card.R.id.fragment_card_content_like_ib : com.zentafen.card.R.id.fragment_card_content_pass_ib).performClick();
        Intent[] started = new Intent[1];
        Flow.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(MatchService.class.getName()));
        Robolectric.buildService(MatchService.class, started[0]).create().startCommand(0, 1);
        Flow.waitFor(() -> choices() > before);
    }

    private int choices() {
        synchronized (server.store) {
            int n = 0;
            for (java.util.Set<String> s : server.store.likes.values()) n += s.size();
            for (java.util.Set<String> s : server.store.passes.values()) n += s.size();
            return n;
        }
    }

    @Test
    public void explore() throws Exception {
        JsonObject anna = Flow.signIn(server, "Anna", 2);
        Flow.signIn(server, "Bea", 2);
        JsonObject carl = Flow.signIn(server, "Carl", 1);
        synchronized (server.store) { server.store.of(server.store.likes, anna.get("userId").getAsString()).add(carl.get("userId").getAsString()); }
        View root = cardTab();
        swipe(root, topName(root).equals("Anna"));
        swipe(root, topName(root).equals("Anna"));
        System.out.println("LIKES " + server.store.likes+ " PASSES " + server.store.passes);
        dump(root, "");
        Intent next = Flow.nextStarted();
        System.out.println("NEXT " + next);
        next.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.getComponentName());
        Activity match = Robolectric.buildActivity(Activity.class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        dump(match.getWindow().getDecorView(), "");
    }
}
