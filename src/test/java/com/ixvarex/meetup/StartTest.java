package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.time.Duration;

/**
 * Job 1, start: the manifest's application and launcher, with no stored token, open the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutTokenOpensSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StisApp);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        TextView signIn = splash.findViewById(com.zentafen.sign.R.id.activity_splash_sign_in_bt);
        assertTrue(signIn.isShown());
    }
}
