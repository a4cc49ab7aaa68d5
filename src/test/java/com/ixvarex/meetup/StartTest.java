/*
 * Starts the app's launcher under Robolectric with no stored session. One test checks that the
 * application is StisApp and that the splash opens with its sign-in button shown; the other checks
 * that a launcher destroyed early starts nothing.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.SplashActivity;
import com.ixvarex.meetup.application.StisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Start: the manifest's application and launcher, with no stored token, open the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutTokenOpensSplash() throws Exception {
        // The application Robolectric creates from the manifest must be StisApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof StisApp);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity splash = Flow.open();
        assertEquals(SplashActivity.class, splash.getClass());
        TextView signIn = splash.findViewById(com.zentafen.sign.R.id.activity_splash_sign_in_bt);
        assertTrue(signIn.isShown());
    }

    @Test
    public void launcherLeftBeforeItsDelayOpensNothing() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher.pause().stop().destroy();
        // After pause, stop and destroy, five seconds of looper time let any delayed start the
        // launcher posted fall due; none may have started an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
