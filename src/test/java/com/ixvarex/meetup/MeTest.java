/*
 * Exercises the Me tab and the screens it opens, reading results from the signed-in user's JSON
 * and from what the app shows. Each test signs a member in through Flow, starts the app from the
 * launcher with MainTest.start, and finds the Me tab's header, which header looks up again on
 * every call so it still finds the current header after a reload. Click helpers first advance the
 * main looper, or sleep in real time, so the app's click and toast throttles let the next action
 * through. deliver and choose copy what the system would do for activity results and choice
 * dialogs, and they must be called after the screen that sets the result or shows the dialog has
 * done so.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.EditAboutActivity;
import com.ixvarex.meetup.activity.EditBasicActivity;
import com.ixvarex.meetup.activity.EditDataActivity;
import com.ixvarex.meetup.activity.EditExtraActivity;
import com.ixvarex.meetup.activity.EditInterestsActivity;
import com.ixvarex.meetup.activity.EditPreferencesActivity;
import com.ixvarex.meetup.fragment.MeFragment;
import com.google.android.material.tabs.TabLayout;
import com.zentafen.interact.activity.SignActivity;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.main.activity.EditContactActivity;
import com.zentafen.main.activity.MyPackageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.AppServer;

/**
 * The Me tab and the screens it opens to edit the own profile, check in and see
 * the gift package.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** The Me tab's header once the own profile has loaded. */
    static View header(FragmentActivity main) {
        // Index 4 of the main activity's fragments is the Me tab; the assertion below catches a
        // change in tab order.
        Fragment me = main.getSupportFragmentManager().getFragments().get(4);
        assertEquals(MeFragment.class, me.getClass());
        GeneralRefreshView refresh = me.getView().findViewById(R.id.general_refresh_content_view);
        // The header is added only once the profile has loaded, so a header count above zero marks
        // the loaded state.
        Flow.waitFor(() -> refresh.getAppRecyclerView().getHeadersCount() > 0);
        return refresh.getAppRecyclerView().getHeaderViews().get(0);
    }

    /** Clicks a view that answers with a toast: the app shows at most one toast in 2 s. */
    static void clickForToast(View v) throws InterruptedException {
        // This is real time, not looper time, and each call adds 2.1 s to the test.
        Thread.sleep(2100);
        click(v);
    }

    /** Clicks a view after the 1 s that NoDoubleClickListener needs between clicks. */
    static void click(View v) {
        // Moves the looper clock forward by 1 s before the click, so two quick calls to click are
        // still accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(v.performClick());
    }

    static String text(View root, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the Me tab shows the given text in the view. */
    static void shows(FragmentActivity main, int id, String part) {
        // The header is fetched on each poll, so a header rebuilt by a reload is still read.
        Flow.waitFor(() -> text(header(main), id).contains(part));
    }

    /** Hands an activity's result to the one that asked for it, as the system does. */
    static void deliver(Activity from, Activity to) {
        // This consumes the request the target started for a result; calling deliver twice for one
        // request finds none and fails with a NullPointerException.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        // Called after the source has set its result and finished, the target's onActivityResult
        // gets that code and data.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void meTabShowsOwnProfile() throws Exception {
        AppServer server = Flow.server();
        Flow.signIn(server, "Ann", 2);
        // start's body uses neither its server nor its user argument, so null is enough here.
        FragmentActivity main = MainTest.start(server, null);
        View header = header(main);
        assertEquals("Ann", text(header, R.id.me_header_item_nick_name_tv));
        // Flow.signIn gives every member the birthday "01-01-1995", so the expected age is
        // computed from that same string.
        assertTrue(text(header, R.id.me_header_item_age_address_tv).startsWith(com.ixvarex.meetup.utils.Tools.getAgeByBirth("01-01-1995") + ", "));
        // A member signed in through Flow carries no vipFlag, so the upgrade view is shown.
        assertEquals(View.VISIBLE, header.findViewById(R.id.me_header_item_upgrade_view).getVisibility());
    }

    @Test
    public void dailyCheckInOncePerDay() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        View checkIn = header(main).findViewById(R.id.me_header_item_vip_become_ib);
        assertTrue(checkIn.isShown());
        click(checkIn);
        Activity sign = Flow.open();
        assertEquals(SignActivity.class, sign.getClass());
        ViewGroup days = sign.findViewById(R.id.activity_sign_days_layout);
        assertEquals(7, days.getChildCount());
        // The first of the seven day rows offers 10 coins, the amount the balance is checked
        // against below.
        assertEquals("Day 1: 10 coins", ((TextView) days.getChildAt(0)).getText().toString());
        click(sign.findViewById(R.id.activity_sign_draw_bt));
        Flow.waitFor(sign::isFinishing);
        // The balance is read from the user JSON's "coinsMinutes" object once the sign screen has
        // closed.
        assertEquals(10, user.getAsJsonObject("coinsMinutes").get("coins").getAsInt());
        // the balance is read again and shown on the Me tab
        Flow.waitFor(() -> "10".equals(text(main.getSupportFragmentManager().getFragments().get(4).getView(), R.id.header_layout_coins_view)));
        // a second check-in on the same day is refused
        click(checkIn);
        // A second SignActivity is opened; its first row now ends with "(checked in)".
        Activity again = Flow.open();
        assertEquals("Day 1: 10 coins (checked in)", ((TextView) ((ViewGroup) again.findViewById(R.id.activity_sign_days_layout)).getChildAt(0)).getText().toString());
        // A toast may already have appeared in the last 2 s, so the slower click is used to make
        // sure the refusal toast can show.
        clickForToast(again.findViewById(R.id.activity_sign_draw_bt));
        Flow.waitFor(() -> "You have checked in today".equals(ShadowToast.getTextOfLatestToast()));
        // The refused check-in leaves the balance at 10.
        assertEquals(10, user.getAsJsonObject("coinsMinutes").get("coins").getAsInt());
    }

    @Test
    public void checkInHiddenWhenSwitchedOff() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        // The flag is set before start, so the app reads it on its first profile load; the user
        // JSON must already hold a "configInfo" object, or this line throws.
        user.getAsJsonObject("configInfo").addProperty("signSwitchFlag", false);
        FragmentActivity main = MainTest.start(server, null);
        assertTrue(!header(main).findViewById(R.id.me_header_item_vip_become_ib).isShown());
    }

    @Test
    public void editNameForVipOnly() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        // not VIP: the edit leads to the upgrade page
        click(header(main).findViewById(R.id.me_header_item_basic_edit_view));
        // The same name control is used twice below: before and after the member turns VIP.
        Activity basic = Flow.open();
        assertEquals(EditBasicActivity.class, basic.getClass());
        click(basic.findViewById(com.zentafen.main.R.id.activity_edit_name_view));
        Intent upgrade = Flow.nextStarted();
        assertTrue(upgrade.getComponent().getClassName().contains("TryOutVip"));
        // Closing the basic screen leaves the main activity in front for the reload below.
        basic.finish();
        // a VIP member renames herself; an empty name is refused
        user.addProperty("vipFlag", true);
        // tapping the open Me tab again reloads the profile
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        // Two selects trigger a reselect whether or not tab 4 was already selected, and the
        // reselect is what reloads the profile.
        tabs.getTabAt(4).select();
        tabs.getTabAt(4).select();
        // The next edit depends on the app's own VIP state, so the test waits until the reloaded
        // profile has set it.
        Flow.waitFor(() -> AppUserManager.Instance().isVipFlag());
        click(header(main).findViewById(R.id.me_header_item_basic_edit_view));
        basic = Flow.open();
        click(basic.findViewById(com.zentafen.main.R.id.activity_edit_name_view));
        Activity data = Flow.open();
        assertEquals(EditDataActivity.class, data.getClass());
        EditText name = data.findViewById(R.id.activity_edit_data_content_et);
        assertEquals("Ann", name.getText().toString());
        // An empty name is refused with a toast; "Annabel" (7 characters, within 4 to 20) passes.
        name.setText("");
        clickForToast(data.findViewById(R.id.header_layout_right_operate_view));
        assertEquals("Enter 4 to 20 characters.", ShadowToast.getTextOfLatestToast());
        name.setText("Annabel");
        click(data.findViewById(R.id.header_layout_right_operate_view));
        // This asserts at once, without waiting, so accepting the name involves no server reply.
        assertTrue(data.isFinishing());
        // The new name travels back to the basic screen as an activity result, and only the basic
        // screen's save sends it.
        deliver(data, basic);
        click(basic.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(() -> "Annabel".equals(user.get("nickName").getAsString()));
        // Gender 2 and the signIn birthday are unchanged, so saving the name leaves the other
        // basic fields intact.
        assertEquals(2, user.get("gender").getAsInt());
        assertEquals("01-01-1995", user.get("birthday").getAsString());
    }

    @Test
    public void answerAboutQuestion() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        click(header(main).findViewById(R.id.me_header_item_about_one_operate_bt));
        Activity about = Flow.open();
        assertEquals(EditAboutActivity.class, about.getClass());
        ListView questions = about.findViewById(R.id.activity_edit_about_list_view);
        // The list holds four questions; position 1 is the one titled with R.string.lab_headline.
        assertEquals(4, questions.getAdapter().getCount());
        questions.performItemClick(null, 1, 1);
        assertEquals(main.getString(R.string.lab_headline), text(about.getWindow().getDecorView(), R.id.activity_edit_about_title_tv));
        clickForToast(about.findViewById(R.id.header_layout_right_operate_view));
        // Submitting with no text is refused, and nothing is stored.
        assertEquals(main.getString(R.string.not_submit_content), ShadowToast.getTextOfLatestToast());
        ((EditText) about.findViewById(R.id.activity_edit_about_content_et)).setText("Coffee first");
        click(about.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(about::isFinishing);
        // The answer is stored under "headLine" in the user JSON's "extraIntroduceInfo" object.
        assertEquals("Coffee first", user.getAsJsonObject("extraIntroduceInfo").get("headLine").getAsString());
        shows(main, R.id.me_header_item_about_one_value_tv, "Coffee first");
    }

    @Test
    public void editDetails() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        click(header(main).findViewById(R.id.me_header_item_extra_edit_view));
        Activity extra = Flow.open();
        assertEquals(EditExtraActivity.class, extra.getClass());
        ViewGroup rows = extra.findViewById(R.id.activity_edit_extra_content_layout);
        click(rows.getChildAt(0).findViewById(R.id.edit_user_item_edit_view));
        choose(0);
        String chosen = text(rows.getChildAt(0), R.id.edit_user_item_value_tv);
        // Only a non-empty value is required, so the test does not depend on the dialog's wording.
        assertTrue(!chosen.isEmpty());
        click(extra.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(extra::isFinishing);
        // The JSON is the assertion message, so a failure shows what was stored.
        assertTrue(user.getAsJsonObject("extraDetailInfo").toString(), user.getAsJsonObject("extraDetailInfo").size() > 0);
    }

    /** Picks an item of the choice dialog shown last and confirms. */
    static void choose(int item) {
        // Idling first runs any pending work, so the dialog opened by the previous click exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Only an androidx AlertDialog is expected; a different dialog class fails with a
        // ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        // A real row view from the adapter is passed in, so listeners that read the clicked view
        // get one.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs the callbacks the positive button queued, so the screen shows the
        // chosen value on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editContacts() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        click(header(main).findViewById(R.id.me_header_item_contact_edit_view));
        Activity contacts = Flow.open();
        assertEquals(EditContactActivity.class, contacts.getClass());
        ViewGroup rows = contacts.findViewById(com.zentafen.main.R.id.activity_edit_contact_content_layout);
        ((EditText) rows.getChildAt(0).findViewById(com.zentafen.main.R.id.edit_config_item_value_et)).setText("ann.fb");
        // Saving closes the screen once the server has answered; the test waits for that before
        // reading the JSON.
        click(contacts.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(contacts::isFinishing);
        // Only the presence of "ann.fb" in the stored list is checked, not the list's structure.
        assertTrue(user.get("contactDetailList").toString().contains("ann.fb"));
    }

    @Test
    public void giftPackage() throws Exception {
        AppServer server = Flow.server();
        Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        click(header(main).findViewById(R.id.me_header_item_package_ib));
        Activity pack = Flow.open();
        // A new member's package is empty, so the list settles on its empty-content view.
        assertEquals(MyPackageActivity.class, pack.getClass());
        GeneralRefreshView list = pack.findViewById(R.id.general_refresh_content_view);
        // nothing in the package yet: the empty state
        Flow.waitFor(() -> list.findViewById(R.id.general_refresh_empty_content_view).isShown());
    }

    @Test
    public void editInterests() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        click(header(main).findViewById(R.id.me_header_item_interests_edit_view));
        Activity interests = Flow.open();
        assertEquals(EditInterestsActivity.class, interests.getClass());
        // nothing picked: refused
        clickForToast(interests.findViewById(R.id.header_layout_right_operate_view));
        // An empty selection is refused with the same not_submit_content message as an empty about
        // answer.
        assertEquals(main.getString(R.string.not_submit_content), ShadowToast.getTextOfLatestToast());
        ViewGroup labels = interests.findViewById(R.id.activity_edit_interests_label_view);
        TextView first = (TextView) labels.getChildAt(0);
        // Tapping a label selects it, and its text is compared with the first label on the Me tab
        // below.
        click(first);
        clickForToast(interests.findViewById(R.id.header_layout_right_operate_view));
        // The save button is clicked with the slower helper so the earlier toast's 2 s window has
        // passed.
        Flow.waitFor(interests::isFinishing);
        assertTrue(user.getAsJsonObject("extraDetailInfo").get("interest").getAsString().length() > 0);
        Flow.waitFor(() -> header(main).findViewById(R.id.me_header_item_interests_labels_view).isShown());
        // The header is fetched again, since the save rebuilds it with the chosen interest.
        assertEquals(first.getText().toString(), ((TextView) ((ViewGroup) header(main).findViewById(R.id.me_header_item_interests_labels_view)).getChildAt(0)).getText().toString());
    }

    /** The preference row with the given title. */
    static View row(Activity screen, int titleId) {
        ViewGroup rows = screen.findViewById(R.id.activity_edit_preferences_content_layout);
        // Only even-indexed children are checked; odd-indexed children are never compared as rows.
        for (int i = 0; i < rows.getChildCount(); i += 2)
            if (screen.getString(titleId).equals(text(rows.getChildAt(i), R.id.edit_user_item_title_tv)))
                return rows.getChildAt(i);
        // Fails with the title text, so a renamed or missing row is easy to spot.
        throw new AssertionError("no row " + screen.getString(titleId));
    }

    @Test
    public void preferencesVipRowsGated() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, null);
        click(header(main).findViewById(R.id.me_header_item_preference_edit_view));
        Activity prefs = Flow.open();
        assertEquals(EditPreferencesActivity.class, prefs.getClass());
        // a VIP row leads a non-VIP member to the upgrade page
        click(row(prefs, R.string.lab_religion).findViewById(R.id.edit_user_item_edit_view));
        // A non-VIP member tapping a VIP row gets the upgrade page, and the row stays unset.
        Intent upgrade = Flow.nextStarted();
        assertTrue(upgrade.getComponent().getClassName().contains("TryOutVip"));
        // "show me" is open to all
        View showMe = row(prefs, R.string.lab_show_me);
        // Unlike the religion row, the "show me" row opens a choice dialog directly for a non-VIP
        // member.
        click(showMe.findViewById(R.id.edit_user_item_edit_view));
        choose(0);
        click(prefs.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(prefs::isFinishing);
        assertTrue(user.getAsJsonObject("preference").get("gender").getAsString().length() > 0);
        // No "religion" key shows that the gated row added nothing to the saved preference.
        assertTrue(!user.getAsJsonObject("preference").has("religion"));
    }
}
