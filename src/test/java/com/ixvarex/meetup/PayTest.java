package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.android.billingclient.api.BillingClient;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.main.activity.MainActivity;
import com.zentafen.pay.activity.GooglePayActivity;
import com.zentafen.pay.activity.ThreeTryOutVipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.AppServer;

/**
 * Jobs 37-40: VIP, coins, the beginner offer and web pay, on the billing stand-in (unpaid unless
 * a test arms one purchase) and the server stand-in's purchase checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private AppServer server;
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        me = Flow.signIn(server, "Ann", 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the launcher with the stored session to the main screen. */
    private MainActivity startMain() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity shown;
        do {
            shown = open();
        } while (!(shown instanceof MainActivity));
        return (MainActivity) shown;
    }

    /** The next activity the app starts, found as the system would (links by their intent filter). */
    static Activity open() {
        Intent next = Flow.nextStarted();
        if (next.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, a second after the last one (the app drops quicker repeats). */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(v.performClick());
    }

    /** The Me tab's upgrade button, once the member's profile has loaded. */
    private View upgradeButton(MainActivity main) {
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        tap(tabs.getTabAt(4).view);
        View[] bt = new View[1];
        Flow.waitFor(() -> (bt[0] = main.findViewById(R.id.me_header_item_upgrade_bt)) != null && bt[0].isShown());
        return bt[0];
    }

    private boolean vipOnServer() {
        synchronized (server.store) {
            return me.get("vipFlag").getAsBoolean();
        }
    }

    @Test
    public void upgradeOpensTrialAndArmedTrialMakesVip() throws Exception {
        View upgrade = upgradeButton(startMain());
        tap(upgrade);
        ThreeTryOutVipActivity trial = (ThreeTryOutVipActivity) open();
        View submit = trial.findViewById(com.zentafen.pay.R.id.activity_three_try_out_vip_submit_bt);
        tap(submit);
        Flow.waitFor(() -> "Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vipOnServer());
        assertFalse(AppUserManager.Instance().isVipFlag());

        BillingClient.approveNextPurchase();
        tap(submit);
        Flow.waitFor(trial::isFinishing);
        assertTrue(vipOnServer());
        assertTrue(AppUserManager.Instance().isVipFlag());
    }
}
