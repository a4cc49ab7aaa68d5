/*
 * Drives the settings screen of a signed-in member under Robolectric against a local AppServer,
 * one flow per test. Each test gets a fresh server from Flow.server() and a member from
 * Flow.signIn. It reaches SettingActivity through settings(), which also fixes that member's
 * password. The screens are then clicked, and the result is checked on the server's store or on
 * the member's JsonObject, which the assertions read as the server's record. The confirm helper
 * answers the latest AlertDialog, and Flow.open or Flow.nextStarted pick up the activity each step
 * starts.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.BlockedMembersActivity;
import com.ixvarex.meetup.activity.SplashActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.main.activity.ChangePassActivity;
import com.zentafen.main.activity.FeedbackActivity;
import com.zentafen.main.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.MD5;
import server.AppServer;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Settings from the Me tab: terms and privacy pages, feedback, password change, blocked
 * members, disabling the account and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A member with the password "secret1", on the settings screen. */
    private static Activity settings(AppServer server, JsonObject user) throws Exception {
        // The credential is stored as the MD5 of the password, so setting it here makes "secret1"
        // the current password that the password-change and disable-account tests type in.
        user.addProperty("credential", MD5.encrypt("secret1"));
        FragmentActivity main = MainTest.start(server, user);
        MeTest.header(main);
        // Fragment 4 of the main screen's fragment manager is used as the Me tab; the settings
        // view in its header is what opens SettingActivity.
        MeTest.click(main.getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.header_layout_setting_view));
        Activity settings = Flow.open();
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Idles the main looper before the click so that a dialog posted by the previous click is
     * showing and is the latest one. It idles again after, so whatever the button's handler posts
     * has run before the test checks. The argument is one of the DialogInterface.BUTTON_
     * constants.
     */
    private static void confirm(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void termsAndPrivacyPages() throws Exception {
        AppServer server = Flow.server();
        Activity settings = settings(server, Flow.signIn(server, "Ann", 2));
        String[] pages = {"terms", "privacy"};
        int[] buttons = {com.zentafen.main.R.id.activity_setting_service_agreement_bt, com.zentafen.main.R.id.activity_setting_privacy_policy_bt};
        // Index i pairs each page name with its button: 0 is terms, 1 is privacy. Each pass checks
        // that the started intent carries the page's address inside its webInfoJson query
        // parameter and resolves to NetWebPayActivity, then fetches that address directly.
        for (int i = 0; i < 2; i++) {
            MeTest.click(settings.findViewById(buttons[i]));
            Intent page = Flow.nextStarted();
            assertTrue(page.getData().getQueryParameter("webInfoJson").contains(server.address() + pages[i]));
            ResolveInfo target = settings.getPackageManager().resolveActivity(page, 0);
            assertTrue(target.activityInfo.name.endsWith("NetWebPayActivity"));
            // the address answers a page, not the service's JSON
            URLConnection connection = new URL(server.address() + pages[i] + "?token=x").openConnection();
            assertTrue(connection.getContentType().startsWith("text/html"));
            assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("<html>"));
        }
    }

    @Test
    public void sendFeedback() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        Activity settings = settings(server, user);
        MeTest.click(settings.findViewById(com.zentafen.main.R.id.activity_setting_send_feedback_bt));
        Activity feedback = Flow.open();
        assertEquals(FeedbackActivity.class, feedback.getClass());
        ((EditText) feedback.findViewById(com.zentafen.main.R.id.activity_feed_back_content_et)).setText("Love the app");
        MeTest.click(feedback.findViewById(com.zentafen.main.R.id.activity_feed_back_send_bt));
        // The feedback screen finishing is the signal that the send reply arrived; only then is
        // the member's record expected to hold the entry.
        Flow.waitFor(feedback::isFinishing);
        assertEquals("Love the app", user.getAsJsonArray("feedback").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        Activity settings = settings(server, user);
        MeTest.click(settings.findViewById(com.zentafen.main.R.id.activity_setting_change_pass_bt));
        Activity change = Flow.open();
        assertEquals(ChangePassActivity.class, change.getClass());
        EditText old = change.findViewById(com.zentafen.main.R.id.activity_change_pass_old_et);
        EditText next = change.findViewById(com.zentafen.main.R.id.activity_change_pass_new_et);
        old.setText("wrong1");
        next.setText("secret2");
        MeTest.clickForToast(change.findViewById(com.zentafen.main.R.id.activity_change_pass_submit_bt));
        // A wrong current password must leave the screen open with this toast; "wrong1" differs
        // from the "secret1" set by settings().
        Flow.waitFor(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        old.setText("secret1");
        MeTest.click(change.findViewById(com.zentafen.main.R.id.activity_change_pass_submit_bt));
        // With the right current password the screen finishes, and the stored credential becomes
        // the MD5 of the new one.
        Flow.waitFor(change::isFinishing);
        assertEquals(MD5.encrypt("secret2"), user.get("credential").getAsString());
    }

    @Test
    public void unblockMember() throws Exception {
        AppServer server = Flow.server();
        JsonObject bob = Flow.signIn(server, "Bob", 1);
        JsonObject ann = Flow.signIn(server, "Ann", 2);
        // The block is put straight into the store's set for Ann, keyed by her userId, so the list
        // has one entry, Bob, before the screen loads.
        server.store.of(server.store.blocks, ann.get("userId").getAsString()).add(bob.get("userId").getAsString());
        Activity settings = settings(server, ann);
        MeTest.click(settings.findViewById(com.zentafen.main.R.id.activity_setting_blocked_members_bt));
        Activity blocked = Flow.open();
        assertEquals(BlockedMembersActivity.class, blocked.getClass());
        // The list fills after its request returns, so the test waits until a row's name view
        // exists; after the unblock it waits until no row remains.
        Flow.waitFor(() -> blocked.findViewById(R.id.blocked_members_item_name_tv) != null);
        assertEquals("Bob", ((TextView) blocked.findViewById(R.id.blocked_members_item_name_tv)).getText().toString());
        MeTest.click(blocked.findViewById(R.id.blocked_members_item_unblock_bt));
        Flow.waitFor(() -> blocked.findViewById(R.id.blocked_members_item_name_tv) == null);
        assertTrue(server.store.of(server.store.blocks, ann.get("userId").getAsString()).isEmpty());
    }

    @Test
    public void disableAccountAsksForPassword() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        Activity settings = settings(server, user);
        String id = user.get("userId").getAsString();
        // Two passes through the same flow: "wrong1" must be refused with a toast while the
        // account stays in the store, then "secret1" goes through and ends the loop.
        for (String password : new String[]{"wrong1", "secret1"}) {
            MeTest.clickForToast(settings.findViewById(com.zentafen.main.R.id.activity_setting_disable_account_bt));
            // In the alert that the disable button opens, the negative button is the one that goes
            // on to the password dialog.
            confirm(DialogInterface.BUTTON_NEGATIVE);
            DialogFragment ask = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("passConfirmDialog");
            ((EditText) ask.getDialog().findViewById(com.zentafen.main.R.id.dialog_pass_confirm_content_et)).setText(password);
            MeTest.click(ask.getDialog().findViewById(com.zentafen.main.R.id.dialog_pass_confirm_confirm_bt));
            if (password.startsWith("wrong")) {
                Flow.waitFor(() -> "The password is wrong".equals(ShadowToast.getTextOfLatestToast()));
                assertTrue(server.store.users.containsKey(id));
            }
        }
        // After the right password the app opens SplashActivity, the account is gone from the
        // store's users, and no session token is left.
        Activity splash = Flow.open();
        assertEquals(SplashActivity.class, splash.getClass());
        assertFalse(server.store.users.containsKey(id));
        assertTrue(StringUtils.isEmpty(AppUserManager.Instance().getToken()));
    }

    @Test
    public void signOutBackToSplash() throws Exception {
        AppServer server = Flow.server();
        Activity settings = settings(server, Flow.signIn(server, "Ann", 2));
        MeTest.click(settings.findViewById(com.zentafen.main.R.id.activity_setting_sign_out_bt));
        // Unlike the disable-account alert, the sign-out alert is confirmed with its positive
        // button.
        confirm(DialogInterface.BUTTON_POSITIVE);
        Activity splash = Flow.open();
        assertEquals(SplashActivity.class, splash.getClass());
        // Signing out finishes the settings screen and clears both the stored token and the member
        // info.
        assertTrue(settings.isFinishing());
        assertTrue(StringUtils.isEmpty(AppUserManager.Instance().getToken()));
        assertNull(AppUserManager.Instance().getBaseUserInfo());
    }
}
