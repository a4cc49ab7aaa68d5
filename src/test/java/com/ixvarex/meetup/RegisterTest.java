/*
 * Drives the register screen under Robolectric against an AppServer that each test starts and
 * stop() shuts down. Small helpers act on whichever step fragment getCurrPageFragment returns:
 * they type into its field, read its hint and press the activity's single submit view.
 * profileSteps and pickAvatar walk the later steps in screen order, so they only work once the
 * nickname step has been accepted. Each test then reads the stored user from server.store while
 * holding its lock and compares the fields with what was entered.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.entity.DistBasicInfo;
import com.ixvarex.meetup.activity.RegisterActivity;
import com.ixvarex.meetup.fragment.RegisterLiveWithFragment;
import com.yalantis.ucrop.UCropActivity;
import com.zentafen.sign.R;
import com.zentafen.sign.fragment.RegisterEmailFragment;
import com.zentafen.sign.fragment.RegisterNickFragment;
import com.zentafen.sign.fragment.RegisterPassFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;

import io.rong.imlib.MD5;
import server.AppServer;

/**
 * From the splash: register with an email (email → password → nickname → living-with →
 * birthday → gender → location → avatar), and after a Google or Facebook sign-in the server
 * does not know; the rules the steps check.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Gives each test a fresh directory for the avatar picture; the rule deletes it after the
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null if a test throws before Flow.server() returns, which is why stop() checks it.
     */
    private AppServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The splash's email sign-up, opening the register screen. */
    private RegisterActivity openRegister() throws Exception {
        // Clicking email sign-up on the splash starts the register screen, which Flow.open
        // returns; the cast fails if any other activity opened.
        Activity splash = SignTest.splash();
        SignTest.click(splash, R.id.activity_splash_email_sign_up_bt);
        return (RegisterActivity) Flow.open();
    }

    /**
     * Resolved again on every call, so each helper acts on whatever step is showing at that
     * moment, not the step that was current when the test began.
     */
    private static Fragment step(RegisterActivity register) {
        return register.getCurrPageFragment();
    }

    /**
     * requireView throws if the current step has no view yet, so this must run after the step has
     * been shown.
     */
    private static void type(RegisterActivity register, int id, String text) {
        ((EditText) step(register).requireView().findViewById(id)).setText(text);
    }

    /**
     * Validation messages appear in this hint view; stepsRefuseEmptyAndTakenValues compares it
     * with email_address_not_null and password_length_error.
     */
    private static String hint(RegisterActivity register) {
        return ((TextView) step(register).requireView().findViewById(R.id.fragment_register_hint_tv)).getText().toString();
    }

    /**
     * One submit view on the activity serves every step; the current fragment decides what a press
     * does.
     */
    private static void submit(RegisterActivity register) {
        SignTest.click(register, R.id.activity_register_submit_view);
    }

    /** Submits a step that asks the server, and waits for its reply. */
    private static void submitChecked(RegisterActivity register) {
        submit(register);
        SignTest.settle(register);
    }

    /** Confirms an AlertDialog-based dialog fragment, after picking the first item of a list. */
    private static void confirm(RegisterActivity register, String tag, boolean pickFirst) {
        // Idling first lets the dialog fragment shown by the previous click attach, otherwise
        // findFragmentByTag returns null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag(tag);
        // requireDialog throws if the fragment was shown without a dialog.
        AlertDialog alert = (AlertDialog) dialog.requireDialog();
        if (pickFirst) {
            ListView list = alert.getListView();
            // Clicks the adapter's row-0 view at position 0, as a tap would; for living-with this
            // is "Alone", which the email test later finds in the Me tab.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        // The second idle delivers the choice to the step before the caller presses submit.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps after the nickname: living-with, birthday, gender (confirmed), location. */
    private void profileSteps(RegisterActivity register) {
        // Fails early if the nickname step was not accepted, instead of failing later in a dialog
        // lookup.
        assertEquals(RegisterLiveWithFragment.class, step(register).getClass());
        confirm(register, "dataSelectDialog", true);
        submit(register);
        SignTest.click(register, R.id.fragment_register_birthday_bt);
        // The date picker is confirmed without picking, so the birthday is whatever date it shows;
        // the email test only checks its dd-dd-dddd shape.
        confirm(register, "datePickerDialog", false);
        submit(register);
        RadioGroup genders = step(register).requireView().findViewById(R.id.fragment_register_gender_rg);
        // Child 0 of the radio group picks a gender; the email test asserts the stored gender is
        // above 0.
        genders.getChildAt(0).performClick();
        // Submitting gender opens confirmGenderDialog instead of moving on; its own confirm button
        // must be pressed and the looper idled before the next step.
        submit(register);
        DialogFragment confirmGender = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("confirmGenderDialog");
        confirmGender.requireView().findViewById(R.id.dialog_confirm_gender_confirm_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submits the location step unchanged, leaving the avatar step showing.
        submit(register);
    }

    /** The avatar step: a picture from the gallery, cropped, uploaded to the OSS stand-in. */
    private String pickAvatar(RegisterActivity register) throws Exception {
        // A real 40 by 30 PNG is written so the gallery result points to a file that uCrop can
        // actually read and crop.
        File picture = folder.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignTest.click(register, R.id.fragment_register_avatar_bt);
        DialogFragment select = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("resourceSelectDialog");
        // The library view of the resource-select dialog starts the gallery pick.
        select.requireView().findViewById(com.zentafen.library.R.id.dialog_resource_select_lib_view).performClick();
        ShadowActivity shadow = shadowOf(register);
        Intent gallery = shadow.getNextStartedActivity();
        // Answers the gallery intent with RESULT_OK and the file URI, which the activity passes on
        // to a crop intent.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivity();
        // The crop runs in a real UCropActivity, and its own result code and intent are fed back,
        // so the cropped file comes from uCrop.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        View submitView = register.findViewById(R.id.activity_register_submit_view);
        // The avatar URL is read only once the submit view turns enabled; reading it earlier can
        // return an unset value.
        Flow.waitFor(submitView::isEnabled);
        return ((com.zentafen.sign.fragment.RegisterAvatarFragment) step(register)).getBasicInfo().getAvatar();
    }

    @Test
    public void registerWithEmailThroughAllSteps() throws Exception {
        server = Flow.server();
        RegisterActivity register = openRegister();
        type(register, R.id.fragment_register_email_et, "erin@example.com");
        // The email is checked with the server, so the test waits for the reply before typing the
        // password.
        submitChecked(register);
        type(register, R.id.fragment_register_pass_et, "secret1");
        // The password step needs no server reply, so a plain submit is enough.
        submit(register);
        type(register, R.id.fragment_register_nick_et, "Erin");
        submitChecked(register);
        profileSteps(register);
        String avatar = pickAvatar(register);
        assertTrue(avatar.startsWith("http"));
        // The final submit registers the user and starts the main screen, which Flow.nextStarted
        // returns.
        submit(register);
        Intent main = Flow.nextStarted();
        JsonObject erin;
        // Reads are made while locked on the store, as in every other test that reads it.
        synchronized (server.store) {
            erin = server.store.userByField("identity", "erin@example.com");
        }
        SignTest.assertSignedIn(main, erin.get("userId").getAsString());
        assertTrue(main.getBooleanExtra("firstSession", false));
        // The server stores the MD5 of the password as credential, not the password itself.
        assertEquals(MD5.encrypt("secret1"), erin.get("credential").getAsString());
        assertEquals("Erin", erin.get("nickName").getAsString());
        assertEquals(avatar, erin.get("avatar").getAsString());
        assertTrue(erin.get("gender").getAsInt() > 0);
        // Two digits, two digits, four digits, e.g. 01-01-1990.
        assertTrue(erin.get("birthday").getAsString().matches("\\d\\d-\\d\\d-\\d{4}"));
        // the living-with chosen at sign-up (the first, "Alone") is one of the details the Me tab shows
        String details = MeTest.text(MeTest.header(MainTest.start(server, null)), R.id.me_header_item_extra_type1_tv);
        assertTrue(details, details.startsWith("Alone"));
    }

    @Test
    public void stepsRefuseEmptyAndTakenValues() throws Exception {
        server = Flow.server();
        SignTest.member(server, "Cara", "cara@example.com", "secret1");
        RegisterActivity register = openRegister();
        // An empty email is refused locally, with no server call.
        submit(register);
        assertEquals(register.getString(R.string.email_address_not_null), hint(register));
        // The upper-case variant is still refused and the email step stays, so the taken check
        // ignores letter case.
        type(register, R.id.fragment_register_email_et, "CARA@example.com");
        submitChecked(register);
        assertEquals(RegisterEmailFragment.class, step(register).getClass());
        type(register, R.id.fragment_register_email_et, "erin@example.com");
        submitChecked(register);
        // An empty password keeps the password step and shows password_length_error.
        submit(register);
        assertEquals(RegisterPassFragment.class, step(register).getClass());
        assertEquals(register.getString(R.string.password_length_error), hint(register));
        type(register, R.id.fragment_register_pass_et, "secret1");
        submit(register);
        // "cara" clashes with the existing "Cara", again regardless of case, so the nickname step
        // stays.
        type(register, R.id.fragment_register_nick_et, "cara");
        submitChecked(register);
        assertEquals(RegisterNickFragment.class, step(register).getClass());
        type(register, R.id.fragment_register_nick_et, "Erin");
        submitChecked(register);
        assertEquals(RegisterLiveWithFragment.class, step(register).getClass());
        synchronized (server.store) {
            // Only Cara is stored: steps that pass their checks create no user before the final
            // submit.
            assertEquals(1, server.store.users.size());
        }
    }

    @Test
    public void emailTakenBeforeSubmitIsRefusedByServer() throws Exception {
        server = Flow.server();
        RegisterActivity register = openRegister();
        type(register, R.id.fragment_register_email_et, "erin@example.com");
        submitChecked(register);
        type(register, R.id.fragment_register_pass_et, "secret1");
        submit(register);
        type(register, R.id.fragment_register_nick_et, "Erin");
        submitChecked(register);
        profileSteps(register);
        // Another member takes the email after the email step passed but before the final submit.
        SignTest.member(server, "Other", "erin@example.com", "secret2");
        // The avatar step is submitted without a picture; the server's refusal appears as a dialog
        // message and the register screen stays open.
        submitChecked(register);
        assertEquals("This email is already registered", SignTest.dialogMessage(register));
        assertTrue(!register.isFinishing());
    }

    @Test
    public void facebookAccountRegistersThenSignsInAgain() throws Exception {
        server = Flow.server();
        // The access token expires 3,600,000 ms (one hour) from now; the Firebase user supplied
        // for the same token id "fb-ben" has uid fb-uid-ben and display name Ben Fox.
        LoginManager.supplyAccessToken(new AccessToken("fb-ben", Collections.singleton("public_profile"), new Date(System.currentTimeMillis() + 3_600_000)));
        FirebaseAuth.supplyUser("fb-ben", new FirebaseUser("fb-uid-ben", "Ben Fox", "firebase-ben"));
        Activity splash = SignTest.splash();
        SignTest.click(splash, R.id.activity_splash_fb_login_bt);
        Intent login = shadowOf(splash).getNextStartedActivity();
        // The login activity started by the Facebook button is answered RESULT_OK with an empty
        // intent.
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, new Intent());
        RegisterActivity register = (RegisterActivity) Flow.open();
        DistBasicInfo basicInfo = register.getIntent().getParcelableExtra("basicInfo");
        // An unknown Facebook account reaches register with identity type 2 and starts at the
        // nickname step, skipping email and password, with the Firebase display name filled in.
        assertEquals(2, basicInfo.getIdentityType());
        assertEquals(RegisterNickFragment.class, step(register).getClass());
        assertEquals("Ben Fox", ((EditText) step(register).requireView().findViewById(R.id.fragment_register_nick_et)).getText().toString());
        submitChecked(register);
        profileSteps(register);
        // Submits the avatar step without a picture to finish registering.
        submit(register);
        Intent main = Flow.nextStarted();
        JsonObject ben;
        synchronized (server.store) {
            // The Facebook user is stored with the Firebase uid as openId.
            ben = server.store.userByField("openId", "fb-uid-ben");
        }
        SignTest.assertSignedIn(main, ben.get("userId").getAsString());
        // Clearing the local user sends the next launch back to the splash.
        com.zentafen.library.manager.AppUserManager.Instance().clearUserInfo();
        Activity again = SignTest.splash();
        SignTest.click(again, R.id.activity_splash_fb_login_bt);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // The second sign-in goes straight to the main screen as the same userId, with no register
        // screen.
        SignTest.assertSignedIn(Flow.nextStarted(), ben.get("userId").getAsString());
    }
}
