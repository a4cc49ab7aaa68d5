/*
 * Runs the sign-in flows from the launcher under Robolectric against a local AppServer, which each
 * test starts into the server field and stop() shuts down afterwards. Members are either signed in
 * through Flow.signIn or registered by member() straight into the server's store, and every direct
 * read or change of that store here holds its monitor. Screens are driven with click and type,
 * requests are awaited with settle, and refusals are read with dialogMessage. A successful sign-in
 * is checked by assertSignedIn on the intent that follows, both in AppUserManager and in the
 * stored "userInfo".
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.FastLoginActivity;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.LoginActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.sign.R;
import com.zentafen.sign.activity.ForgotPassActivity;
import com.zentafen.sign.activity.UpdateLinkActivity;
import com.zentafen.sign.activity.VerifCodeConfActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.rong.imlib.MD5;
import server.AppServer;

/**
 * From the launcher: restore a session, the splash's sign-in choices (Google and
 * Facebook through the sign-in stand-ins), email login and forgot password, ID login, and the
 * service address.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    private AppServer server;

    @After
    public void stop() {
        // Null when Flow.server() failed before the assignment, in which case there is nothing to
        // stop.
        if (server != null) server.stop();
    }

    /** A member who registered with an email and password. */
    static JsonObject member(AppServer server, String nickName, String email, String password) {
        // identityType 1, with the email as identity and the MD5 of the password as credential, is
        // the record the email-login tests sign in against.
        JsonObject user = new JsonObject();
        user.addProperty("nickName", nickName);
        user.addProperty("gender", 1);
        user.addProperty("birthday", "01-01-1995");
        user.addProperty("identityType", 1);
        user.addProperty("identity", email);
        user.addProperty("credential", MD5.encrypt(password));
        synchronized (server.store) {
            // The JsonObject that addUser returns is the one whose userId the tests later compare
            // with.
            return server.store.addUser(user);
        }
    }

    /** Launcher without a session, then the splash it opens. */
    static Activity splash() throws Exception {
        // With no session stored, the launcher starts the splash, which Flow.open returns as the
        // next activity.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return Flow.open();
    }

    static void click(Activity activity, int id) {
        // Advances the main looper one second before the click, so anything the screen posted with
        // a delay of up to a second has run. It idles after, so the work the click posts has run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the reply of the request the screen sent (its loading dialog closes). */
    static void settle(FragmentActivity activity) {
        // Idling first lets the click's posted work add the loading dialog; if that dialog were
        // not added yet, the wait below would pass at once, before any reply.
        shadowOf(Looper.getMainLooper()).idle();
        Flow.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("loadingDialog") == null);
    }

    /** The message of the dialog a 5003 reply opens, or null. */
    static String dialogMessage(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("generalMsgDialog");
        // requireArguments throws if the dialog has no arguments, so a generalMsgDialog shown
        // without them fails the test here instead of giving null.
        return dialog == null ? null : dialog.requireArguments().getString("descMsg");
    }

    /** The main screen opened, with the session of this member stored. */
    static void assertSignedIn(Intent next, String userId) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, AppUserManager.Instance().getBaseUserInfo().getUserId());
        // Checks the session as saved under "userInfo" as well as the one held by AppUserManager.
        JsonObject stored = com.google.gson.JsonParser.parseString(Tools.getDataParam("userInfo")).getAsJsonObject();
        assertEquals(userId, stored.get("userId").getAsString());
        assertNotNull(stored.get("token").getAsString());
    }

    @Test
    public void launcherWithStoredTokenRestoresSession() throws Exception {
        server = Flow.server();
        JsonObject anna = Flow.signIn(server, "Anna", 1);
        // The launcher is expected to find the session Flow.signIn left and open the main screen
        // with that same token.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = Flow.nextStarted();
        assertSignedIn(next, anna.get("userId").getAsString());
        assertEquals(anna.get("token").getAsString(), AppUserManager.Instance().getToken());
    }

    @Test
    public void launcherWithUnknownTokenOpensSplash() throws Exception {
        server = Flow.server();
        Flow.signIn(server, "Anna", 1);
        synchronized (server.store) {
            // Clearing the server's sessions leaves the app's stored token unknown to the server,
            // so the launcher must fall back to the splash.
            server.store.sessions.clear();
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent next = Flow.nextStarted();
        assertEquals(com.ixvarex.meetup.activity.SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void googleSignInOfKnownAccountOpensMain() throws Exception {
        server = Flow.server();
        JsonObject anna = member(server, "Anna", "anna@example.com", "secret1");
        synchronized (server.store) {
            // The openId set on the member equals the uid of the Firebase user supplied below,
            // which links the Google account to Anna.
            anna.addProperty("openId", "google-uid-anna");
        }
        GoogleSignIn.supplyAccount(new GoogleSignInAccount("google-id-anna"));
        FirebaseAuth.supplyUser("google-id-anna", new FirebaseUser("google-uid-anna", "Anna", "firebase-anna"));
        Activity splash = splash();
        click(splash, R.id.activity_splash_google_login_bt);
        Intent signIn = shadowOf(splash).getNextStartedActivity();
        // The Google sign-in screen the click started is answered with RESULT_OK and an empty
        // intent, which carries the flow on through the supplied account and user.
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertSignedIn(Flow.nextStarted(), anna.get("userId").getAsString());
    }

    @Test
    public void staleChatTokenIsRenewed() throws Exception {
        server = Flow.server();
        // Logging the chat client out first makes CONNECTED below the result of this launch rather
        // than of an earlier test.
        io.rong.imlib.RongIMClient.getInstance().logout();
        JsonObject anna = Flow.signIn(server, "Anna", 1);
        synchronized (server.store) {
            anna.addProperty("ryToken", "ry-stale");
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Flow.nextStarted();
        Flow.waitFor(() -> io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus()
                == io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        synchronized (server.store) {
            // Reaching CONNECTED with a member whose ryToken was stale must leave a different
            // ryToken on her record.
            assertTrue(!anna.get("ryToken").getAsString().equals("ry-stale"));
        }
    }

    @Test
    public void emailLoginRefusesWrongPasswordThenSignsIn() throws Exception {
        server = Flow.server();
        JsonObject cara = member(server, "Cara", "cara@example.com", "secret1");
        Activity splash = splash();
        click(splash, R.id.activity_splash_sign_in_bt);
        FragmentActivity login = (FragmentActivity) Flow.open();
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.activity_login_identity_et, "cara@example.com");
        type(login, R.id.activity_login_credential_et, "secret2");
        click(login, R.id.activity_login_now_bt);
        settle(login);
        // The password "secret2" differs from the registered "secret1", so the server refuses, and
        // the reply opens the message dialog with this text.
        assertEquals("The email or password is incorrect", dialogMessage(login));
        type(login, R.id.activity_login_credential_et, "secret1");
        click(login, R.id.activity_login_now_bt);
        assertSignedIn(Flow.nextStarted(), cara.get("userId").getAsString());
    }

    @Test
    public void emailLoginChecksInputBeforeSending() throws Exception {
        server = Flow.server();
        Activity splash = splash();
        click(splash, R.id.activity_splash_sign_in_bt);
        FragmentActivity login = (FragmentActivity) Flow.open();
        click(login, R.id.activity_login_now_bt);
        // Each press is refused with a hint for one field: first the empty email, then the email
        // "cara@example", then the five-character password.
        assertEquals(login.getString(R.string.email_address_not_null), text(login, R.id.activity_login_identity_hint_tv));
        type(login, R.id.activity_login_identity_et, "cara@example");
        click(login, R.id.activity_login_now_bt);
        assertEquals(login.getString(R.string.email_format_error), text(login, R.id.activity_login_identity_hint_tv));
        type(login, R.id.activity_login_identity_et, "cara@example.com");
        type(login, R.id.activity_login_credential_et, "12345");
        click(login, R.id.activity_login_now_bt);
        assertEquals(login.getString(R.string.password_length_error), text(login, R.id.activity_login_credential_hint_tv));
        // No loading dialog means none of the three presses sent a request.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("loadingDialog"));
    }

    @Test
    public void forgotPasswordResetsWithMailedCode() throws Exception {
        server = Flow.server();
        JsonObject cara = member(server, "Cara", "cara@example.com", "secret1");
        Activity splash = splash();
        click(splash, R.id.activity_splash_sign_in_bt);
        Activity login = Flow.open();
        click(login, R.id.activity_login_forgot_pass_view);
        FragmentActivity forgot = (FragmentActivity) Flow.open();
        assertEquals(ForgotPassActivity.class, forgot.getClass());
        type(forgot, R.id.activity_forget_pass_email_et, "cara@example.com");
        click(forgot, R.id.activity_forget_pass_continue_bt);
        FragmentActivity confirm = (FragmentActivity) Flow.open();
        assertEquals(VerifCodeConfActivity.class, confirm.getClass());
        String mail;
        synchronized (server.store) {
            mail = server.store.mailbox.get("cara@example.com").get(0);
        }
        // Keeps only the digits of the mail, so a mail reading "Your code is 482913" gives
        // "482913"; any other digit in the mail would be joined in as well.
        String code = mail.replaceAll("\\D", "");
        // a code other than the mailed one is refused
        type(confirm, R.id.activity_verif_code_conf_code_et, code.equals("000000") ? "111111" : "000000");
        type(confirm, R.id.activity_verif_code_conf_pass_et, "newpass1");
        click(confirm, R.id.activity_verif_code_conf_submit_bt);
        settle(confirm);
        // The refused code leaves the confirm screen open.
        assertTrue(!confirm.isFinishing());
        type(confirm, R.id.activity_verif_code_conf_code_et, code);
        click(confirm, R.id.activity_verif_code_conf_submit_bt);
        FragmentActivity again = (FragmentActivity) Flow.open();
        assertEquals(LoginActivity.class, again.getClass());
        // After the reset the login screen opens with the email already filled in.
        assertEquals("cara@example.com", text(again, R.id.activity_login_identity_et));
        type(again, R.id.activity_login_credential_et, "newpass1");
        click(again, R.id.activity_login_now_bt);
        assertSignedIn(Flow.nextStarted(), cara.get("userId").getAsString());
    }

    @Test
    public void forgotPasswordForUnknownEmailSendsNoCode() throws Exception {
        server = Flow.server();
        // The forgot-password screen is built directly, skipping splash and login.
        FragmentActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        type(forgot, R.id.activity_forget_pass_email_et, "nobody@example.com");
        click(forgot, R.id.activity_forget_pass_continue_bt);
        settle(forgot);
        // An email that no member has gets no next screen and no mail in the store's mailbox.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        synchronized (server.store) {
            assertTrue(server.store.mailbox.isEmpty());
        }
    }

    @Test
    public void idLoginSignsInByMemberId() throws Exception {
        server = Flow.server();
        JsonObject dan = member(server, "Dan", "dan@example.com", "secret1");
        Activity splash = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A long press on the Google button opens the member-ID login instead of Google sign-in;
        // the idle before it lets the splash's delayed work run.
        splash.findViewById(R.id.activity_splash_google_login_bt).performLongClick();
        FragmentActivity fast = (FragmentActivity) Flow.open();
        assertEquals(FastLoginActivity.class, fast.getClass());
        type(fast, R.id.activity_fast_login_card_id_et, "99999");
        click(fast, R.id.activity_fast_login_confirm_bt);
        settle(fast);
        // "99999" is expected to match no member's userId.
        assertEquals("This member does not exist", dialogMessage(fast));
        type(fast, R.id.activity_fast_login_card_id_et, dan.get("userId").getAsString());
        click(fast, R.id.activity_fast_login_confirm_bt);
        assertSignedIn(Flow.nextStarted(), dan.get("userId").getAsString());
    }

    @Test
    public void serviceAddressIsStoredFromSplash() throws Exception {
        server = Flow.server();
        // Clearing "domainName" first means the value checked at the end can only come from this
        // save.
        Tools.updateDataSp("domainName", null);
        Activity splash = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A long press on the Facebook button opens the screen for the service address.
        splash.findViewById(R.id.activity_splash_fb_login_bt).performLongClick();
        Activity link = Flow.open();
        assertEquals(UpdateLinkActivity.class, link.getClass());
        String address = server.address().substring(0, server.address().length() - "/stis/".length());
        type(link, R.id.activity_update_link_url_et, address);
        click(link, R.id.activity_update_link_save_bt);
        assertEquals(server.address(), Tools.getDataParam("domainName"));
        assertTrue(link.isFinishing());
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, which also covers EditText fields such as the login identity field.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
