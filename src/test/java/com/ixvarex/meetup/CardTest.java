/*
 * Drives the app under Robolectric from the launcher into the card tab and into a member's profile
 * screen, then checks what the AppServer's store recorded. Each test seeds members with member(),
 * which leaves the last one created as the device's stored user; use() switches that user before
 * openCards() rebuilds the launcher. Swipes go through swipe(), which catches the MatchService
 * intent the app starts and, when asked, runs that service and waits until the store's
 * like-and-pass total grows. Every read or write of server.store holds its lock. Each test gets
 * its own server, created in setUp and stopped in tearDown.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.LikeEachOtherActivity;
import com.ixvarex.meetup.activity.UploadAvatarActivity;
import com.ixvarex.meetup.fragment.CardFragment;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.service.MatchService;
import com.zentafen.library.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

import server.AppServer;

/**
 * The card tab and a member's profile, from the launcher, against the
 * server stand-in, with location on and granted.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Replaced in every setUp, so no store contents carry over between tests.
     */
    private AppServer server;
    /**
     * main and root are set by openCards; root is the view of the first fragment in main's
     * fragment manager, which every helper treats as the card tab.
     */
    private FragmentActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        // Location mode is set to high accuracy and both location permissions are granted before
        // each test, so the app finds location switched on and allowed.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the tabs' shared request value lives on the enum constant, across tests in one JVM
        MainTabType.Card.setValue(null);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp starts from a new server.
        server.stop();
    }

    /** A registered member with an avatar who gave a location, Berlin by default. */
    private JsonObject member(String name, int gender) {
        JsonObject user = Flow.signIn(server, name, gender);
        // Held under the store's lock, as is every other access to server.store in this class.
        synchronized (server.store) {
            user.addProperty("avatar", server.address() + name + ".jpg");
            user.addProperty("latitude", 52.52);
            user.addProperty("longitude", 13.40);
            user.addProperty("cityName", "Berlin");
        }
        // The member written last becomes the device's stored user; in swipeCards, Carl is created
        // last, so the deck is seen as Carl.
        Tools.updateDataSp("userInfo", user.toString());
        return user;
    }

    /** The device signs in as another member: the session the app keeps is replaced. */
    private static void use(JsonObject member) {
        // The manager's user info is cleared before the shared-preference entry is overwritten, so
        // the next launch reads the new member.
        AppUserManager.Instance().clearUserInfo();
        Tools.updateDataSp("userInfo", member.toString());
    }

    private static String id(JsonObject member) {
        return member.get("userId").getAsString();
    }

    /**
     * Copied inside the lock, so callers can compare the set after the lock is released.
     */
    private Set<String> of(java.util.Map<String, Set<String>> relation, JsonObject member) {
        synchronized (server.store) {
            return new java.util.HashSet<>(server.store.of(relation, id(member)));
        }
    }

    /** Launcher → main screen; waits until the card tab shows cards, its empty state or the cap. */
    private void openCards() throws Exception {
        // The launcher is set up first; Flow.open then returns the activity it started, which is
        // expected to be the main screen.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        main = (FragmentActivity) Flow.open();
        root = main.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits for whichever of the three states the tab reaches: cards, the empty button or the
        // premium layout.
        Flow.waitFor(() -> shown(R.id.fragment_card_content_card_slide_layout) || shown(R.id.fragment_card_content_empty_bt)
                || shown(R.id.fragment_card_content_match_premium_layout));
    }

    private boolean shown(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String topName() {
        return ((TextView) root.findViewById(R.id.match_card_item_name_tv)).getText().toString();
    }

    private void click(View view) {
        // Advances the main looper by one second before the tap so tasks posted with up to a
        // second's delay run first; idle() afterwards runs what the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps like or pass on the top card; runs the like service the app starts, when asked to. */
    private Intent swipe(boolean like, boolean runService) {
        click(root.findViewById(like ? R.id.fragment_card_content_like_ib : R.id.fragment_card_content_pass_ib));
        // A one-slot array, because the lambda below can only capture effectively final locals.
        Intent[] started = new Intent[1];
        // Started services are taken one at a time until one targets MatchService; any others
        // pulled on the way are dropped.
        Flow.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(MatchService.class.getName()));
        // Without running it, the caller gets the intent and starts the service itself, as
        // likeWithoutAvatarAsksForOne does.
        if (!runService) return started[0];
        // The total is read before the service runs and awaited to rise; with an empty store, one
        // pass takes it from 0 to 1.
        int before = choices();
        Robolectric.buildService(MatchService.class, started[0]).create().startCommand(0, 1);
        Flow.waitFor(() -> choices() > before);
        return started[0];
    }

    /**
     * Sums the sizes of every member's like and pass sets, so any new choice by anyone raises it.
     */
    private int choices() {
        synchronized (server.store) {
            int n = 0;
            for (Set<String> s : server.store.likes.values()) n += s.size();
            for (Set<String> s : server.store.passes.values()) n += s.size();
            return n;
        }
    }

    /** Opens an activity the app started by a link, as the manifest resolves it. */
    private static Activity openLink(Intent next) {
        // The manifest's intent filters decide the component; if nothing resolves, the null result
        // fails this line.
        next.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.getComponentName());
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class becomes an AssertionError so the test fails rather than needing a
            // checked exception.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog latestAlert() {
        // Waits until the most recent dialog is an AlertDialog that is showing, since earlier
        // dialogs may still be the latest.
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog fragment the activity shows under this tag, once its views exist. */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment[] shown = new DialogFragment[1];
        // Waits for both the fragment under the tag and its view, so callers can look up its
        // children right away.
        Flow.waitFor(() -> (shown[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getView() != null);
        return shown[0];
    }

    /** Cards of the other members; one passed, one liked; the card shows the details and the map. */
    @Test
    public void swipeCards() throws Exception {
        // Two women and Carl (gender 1); Carl is created last, so the deck is his.
        JsonObject anna = member("Anna", 2);
        JsonObject bea = member("Bea", 2);
        JsonObject carl = member("Carl", 1);
        openCards();
        assertTrue(shown(R.id.fragment_card_content_card_slide_layout));
        // The deck's order is not fixed, so the first name is recorded and the passed and liked
        // members are worked out from it below.
        String first = topName();
        View map = root.findViewById(R.id.match_card_item_near_map_layout);
        assertTrue(map.isShown());
        assertEquals(first, ((TextView) map.findViewById(R.id.card_map_item_nick_tv)).getText().toString());
        swipe(false, true);
        String second = topName();
        assertFalse(first.equals(second));
        swipe(true, true);
        // If Anna was on top, the pass went to Anna and the like to Bea; otherwise the reverse.
        JsonObject passed = first.equals("Anna") ? anna : bea;
        JsonObject liked = first.equals("Anna") ? bea : anna;
        assertEquals(Set.of(id(passed)), of(server.store.passes, carl));
        assertEquals(Set.of(id(liked)), of(server.store.likes, carl));
        // Two cards, two swipes: the deck is used up and the next-round layout shows.
        assertTrue(shown(R.id.fragment_card_content_next_round_layout));
        // a new round has neither of them
        use(carl);
        openCards();
        assertTrue(shown(R.id.fragment_card_content_empty_bt));
    }

    /** Report one card and block the next from the card's menu; both leave the deck and the block stays. */
    @Test
    public void reportAndBlockFromCard() throws Exception {
        member("Anna", 2);
        member("Bea", 2);
        JsonObject carl = member("Carl", 1);
        openCards();
        String reported = topName();
        // The card's right view opens a list dialog; item 1 leads to the "reportDialog" fragment.
        click(root.findViewById(R.id.match_card_item_right_view));
        latestAlert().getListView().performItemClick(null, 1, 1);
        DialogFragment report = dialog(main, "reportDialog");
        // Reason option 2 plus the typed text; the stored violation must end with "--fake photos",
        // as checked below.
        click(report.getView().findViewById(R.id.dialog_repost_reason_rb2));
        ((EditText) report.getView().findViewById(R.id.dialog_repost_content_et)).setText("fake photos");
        click(report.getView().findViewById(R.id.dialog_repost_confirm_bt));
        // The reported card leaves the top once the report goes through.
        Flow.waitFor(() -> !topName().equals(reported));
        synchronized (server.store) {
            assertEquals(1, server.store.reports.size());
            JsonObject r = server.store.reports.get(0);
            assertEquals(id(carl), r.get("reporter").getAsString());
            assertTrue(r.get("violation").getAsString().endsWith("--fake photos"));
        }
        String blocked = topName();
        click(root.findViewById(R.id.match_card_item_right_view));
        // Item 0 of the same list leads to "userRelatedDialog", whose first button confirms the
        // block.
        latestAlert().getListView().performItemClick(null, 0, 0);
        DialogFragment block = dialog(main, "userRelatedDialog");
        click(block.getView().findViewById(R.id.dialog_user_related_bt1));
        // With both cards removed, the next-round layout shows.
        Flow.waitFor(() -> shown(R.id.fragment_card_content_next_round_layout));
        assertEquals(1, of(server.store.blocks, carl).size());
        // the reported member comes back (the pass was never sent); the blocked one does not
        use(carl);
        openCards();
        assertEquals(reported, topName());
        // Confirms the report and the block hit different members, so the reload check above is
        // meaningful.
        assertFalse(blocked.equals(reported));
    }

    /** From the cards: a like from a member without an avatar is refused (9001) and opens the avatar screen. */
    @Test
    public void likeWithoutAvatarAsksForOne() throws Exception {
        member("Anna", 2);
        JsonObject carl = member("Carl", 1);
        // The avatar is removed under the lock, then use() rewrites the stored session, which
        // member() had saved with the avatar.
        synchronized (server.store) {
            carl.remove("avatar");
        }
        use(carl);
        openCards();
        // The test runs the service itself, since swipe(true, true) would wait for a choice count
        // that a refused like never raises.
        Robolectric.buildService(MatchService.class, swipe(true, false)).create().startCommand(0, 1);
        // The next activity the app started must be the avatar upload screen.
        assertEquals(UploadAvatarActivity.class.getName(), Flow.nextStarted().getComponent().getClassName());
        assertTrue(of(server.store.likes, carl).isEmpty());
    }

    /** Anna likes Carl; Carl likes Anna back: the match screen, an empty greeting refused, then one sent. */
    @Test
    public void mutualLikeOpensMatchAndSaysHi() throws Exception {
        JsonObject anna = member("Anna", 2);
        JsonObject carl = member("Carl", 1);
        use(anna);
        openCards();
        assertEquals("Carl", topName());
        swipe(true, true);
        // A one-sided like starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        use(carl);
        openCards();
        assertEquals("Anna", topName());
        swipe(true, true);
        // The match screen is started by a link intent, so openLink resolves and builds it.
        Activity match = openLink(Flow.nextStarted());
        assertTrue(match instanceof LikeEachOtherActivity);
        assertEquals("Anna likes you too!", ((TextView) match.findViewById(R.id.activity_mutual_match_name_tv)).getText().toString());
        View send = match.findViewById(R.id.activity_mutual_match_send_view);
        click(send);
        // Tapping send with no text only shows this toast.
        assertEquals("Please fill this in first", ShadowToast.getTextOfLatestToast());
        click(match.findViewById(R.id.activity_mutual_match_content_tv));
        DialogFragment input = dialog((FragmentActivity) match, "inputMethodDialog");
        ((EditText) input.getView().findViewById(R.id.dialog_input_method_content_et)).setText("Hi Anna!");
        click(input.getView().findViewById(R.id.dialog_input_method_send_ib));
        // The screen finishes once the greeting is sent.
        Flow.waitFor(match::isFinishing);
        assertEquals(Set.of(id(anna)), of(server.store.greeted, carl));
    }

    /** Swipes the deck to its end and taps "Next round": the app checks the member's own profile. */
    private Activity nextRound() throws Exception {
        // The service is not run: only the tap on "Next round" matters here, and in
        // profilePromptsAfterCards one pass empties the one-card deck.
        swipe(false, false);
        Flow.waitFor(() -> shown(R.id.fragment_card_content_next_round_layout));
        click(root.findViewById(R.id.fragment_card_content_next_round_bt));
        // Returns the prompt activity the tap started.
        return Flow.open();
    }

    private JsonObject own(JsonObject member, String part) {
        synchronized (server.store) {
            // A deep copy, so assertions can read it after the lock is released.
            return server.store.users.get(id(member)).getAsJsonObject(part).deepCopy();
        }
    }

    /**
     * After the cards, the prompts in order: interests, contacts, the details (five at a
     * time until none is left), then the three texts (one first left empty); each is saved on the
     * member's record.
     */
    @Test
    public void profilePromptsAfterCards() throws Exception {
        // Only one other member, so each nextRound() pass empties the deck.
        member("Anna", 2);
        JsonObject carl = member("Carl", 1);
        openCards();
        Activity interests = nextRound();
        android.view.ViewGroup labels = interests.findViewById(R.id.activity_edit_interests_label_view);
        // Labels 0 and 2 select two interests, saved comma-separated, which is why the split gives
        // 2.
        click(labels.getChildAt(0));
        click(labels.getChildAt(2));
        click(interests.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(interests::isFinishing);
        assertEquals(2, own(carl, "extraDetailInfo").get("interest").getAsString().split(",").length);

        // After each prompt closes, the card tab reloads; the next pass waits for those cards
        // first.
        Flow.waitFor(() -> shown(R.id.fragment_card_content_card_slide_layout));
        Activity contacts = nextRound();
        assertTrue(contacts instanceof com.zentafen.main.activity.EditContactActivity);
        android.view.ViewGroup rows = contacts.findViewById(R.id.activity_edit_contact_content_layout);
        ((EditText) rows.getChildAt(2).findViewById(R.id.edit_config_item_value_et)).setText("+49 151 000000");
        click(contacts.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(contacts::isFinishing);
        synchronized (server.store) {
            assertTrue(server.store.users.get(id(carl)).get("contactDetailList").toString().contains("+49 151 000000"));
        }

        // Four rounds of the detail prompt.
        for (int round = 0; round < 4; round++) {
            Flow.waitFor(() -> shown(R.id.fragment_card_content_card_slide_layout));
            Activity extra = nextRound();
            assertTrue(extra instanceof com.ixvarex.meetup.activity.PerfectExtraActivity);
            android.view.ViewGroup list = extra.findViewById(R.id.activity_perfect_extra_content_layout);
            // Visits the children at even indices, 0, 2, 4 and so on, opening each one's edit
            // view.
            for (int row = 0; row < list.getChildCount(); row += 2) {
                click(list.getChildAt(row).findViewById(R.id.edit_user_item_edit_view));
                AlertDialog pick = latestAlert();
                // Picks the first option and confirms it, then idles so the choice is applied
                // before the next row.
                pick.getListView().performItemClick(pick.getListView().getChildAt(0), 0, 0);
                pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            click(extra.findViewById(R.id.header_layout_right_operate_view));
            Flow.waitFor(extra::isFinishing);
        }
        // The interest key saved earlier plus five answers from each of four rounds gives 21 keys.
        assertEquals(21, own(carl, "extraDetailInfo").size());

        // The keys in the order the three text prompts appear.
        String[] keys = {"headLine", "aboutMe", "aboutMyMatch"};
        for (int step = 0; step < 3; step++) {
            Flow.waitFor(() -> shown(R.id.fragment_card_content_card_slide_layout));
            Activity text = nextRound();
            assertTrue(text instanceof com.ixvarex.meetup.activity.PerfectDateActivity);
            View save = text.findViewById(R.id.header_layout_right_operate_view);
            // Only the first text prompt is first saved empty; it must stay open and show the
            // toast.
            if (step == 0) {
                click(save);
                assertFalse(text.isFinishing());
                assertEquals("Please fill this in first", ShadowToast.getTextOfLatestToast());
            }
            ((EditText) text.findViewById(R.id.activity_perfect_date_content_et)).setText("Text " + step);
            click(save);
            Flow.waitFor(text::isFinishing);
            assertEquals("Text " + step, own(carl, "extraIntroduceInfo").get(keys[step]).getAsString());
        }
        // with everything filled, "Next round" reloads the cards
        Flow.waitFor(() -> shown(R.id.fragment_card_content_card_slide_layout));
        // With every field filled, "Next round" reloads the cards and starts no activity.
        swipe(false, false);
        click(root.findViewById(R.id.fragment_card_content_next_round_bt));
        Flow.waitFor(() -> shown(R.id.fragment_card_content_card_slide_layout));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A member's profile through its link (as search and chat build it): name, texts, a visit counted. */
    @Test
    public void viewMemberProfile() throws Exception {
        JsonObject anna = member("Anna", 2);
        JsonObject carl = member("Carl", 1);
        synchronized (server.store) {
            // A headline is added to the member's record under the lock before the launcher
            // starts, so the profile screen can show it.
            JsonObject intro = new JsonObject();
            intro.addProperty("headLine", "Coffee first");
            server.store.users.get(id(anna)).add("extraIntroduceInfo", intro);
        }
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Flow.open();
        // The link carries the path UserDetail/params and the nickName and userId query
        // parameters.
        Uri link = Uri.parse("stis://com.ixvarex.meetup").buildUpon().appendPath("UserDetail").appendPath("params")
                .appendQueryParameter("nickName", "Anna").appendQueryParameter("userId", id(anna)).build();
        Activity profile = openLink(new Intent(Intent.ACTION_VIEW, link));
        assertTrue(profile instanceof com.ixvarex.meetup.activity.UserVisitingCardActivity);
        View content = profile.findViewById(R.id.activity_user_visiting_card_content_layout);
        // Waits until any visible text under the content layout contains the headline.
        Flow.waitFor(() -> text(content).contains("Coffee first"));
        assertEquals("Anna", ((TextView) profile.findViewById(R.id.header_layout_content_tv)).getText().toString());
        // Opening the profile records Carl as the one visitor of Anna.
        assertEquals(Set.of(id(carl)), of(server.store.visitors, anna));
    }

    /** All the texts shown under a view. */
    private static String text(View v) {
        // A hidden view contributes nothing, even if its children are visible; a TextView gives
        // its text and a newline, and a ViewGroup concatenates its children recursively.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    /** The daily cap: a member who is not VIP gets 20 cards a day, then the premium offer (6100). */
    @Test
    public void dailyCardCap() throws Exception {
        // 21 women, one more than the cap, so the adapter count shows the cap rather than the
        // number of members.
        for (int i = 0; i < 21; i++) member("M" + i, 2);
        member("Carl", 1);
        openCards();
        CardFragment card = (CardFragment) main.getSupportFragmentManager().getFragments().get(0);
        // readField reads the adapter through reflection.
        assertEquals(20, ((com.zentafen.card.adapter.template.CardAdapter<?>) readField(card, "cardAdapter")).getCount());
        // a reload of the tab (as after a saved prompt) finds the day's cards used up
        com.zentafen.library.manager.EventBusManager.Instance().post(new MainTabType[]{MainTabType.Card});
        Flow.waitFor(() -> shown(R.id.fragment_card_content_match_premium_layout));
    }

    /** The cards follow the member's stored preference: "show me" women (dictionary gender 1) gives only women. */
    @Test
    public void cardsFollowPreference() throws Exception {
        // Anna and Cleo have gender 1, Ben 2; Dan is the viewer with preference gender "1", so two
        // cards are expected.
        member("Anna", 1);
        member("Ben", 2);
        member("Cleo", 1);
        JsonObject dan = member("Dan", 2);
        synchronized (server.store) {
            dan.getAsJsonObject("preference").addProperty("gender", "1");
        }
        openCards();
        CardFragment card = (CardFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(2, ((com.zentafen.card.adapter.template.CardAdapter<?>) readField(card, "cardAdapter")).getCount());
        assertTrue(Set.of("Anna", "Cleo").contains(topName()));
    }

    private static Object readField(Object o, String name) throws Exception {
        // Looked up on the template CardFragment class, because getDeclaredField only searches the
        // class it is called on and the field is declared there.
        java.lang.reflect.Field f = com.zentafen.card.fragment.template.CardFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
