/*
 * Drives the Contacts tab and the recommended-users screen against an AppServer whose Store the
 * tests fill by hand, then checks what each tab lists and what a tap starts. Each test starts the
 * server and writes likes, visitors and blocks into its Store before it opens the main screen, so
 * the data is in place when the lists first load. tab finds the child fragment for one tab type,
 * list waits until that tab's adapter holds an exact count, and card lays out the recycler so one
 * row's view can be tapped. Flow.nextStarted is how each tap's outcome is read, as the intent of
 * the next started activity.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.RecommendUsersActivity;
import com.ixvarex.meetup.fragment.ContactsChildFragment;
import com.ixvarex.meetup.fragment.ContactsFragment;
import com.zentafen.contacts.R;
import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.ContactsInfo;
import com.zentafen.library.event.StickyRecommendEvent;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.pay.activity.ThreeTryOutVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;

import server.AppServer;
import server.Store;

/**
 * Contacts (who liked me, visitors, my likes) and liking recommended users in one batch, as a
 * signed-in member among registered members.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Throws rather than returning null when the JSON has no "userId".
     */
    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static View tab(FragmentActivity main, ContactsTabType type) {
        // Walks two levels of fragment managers: the main activity's fragments, then the children
        // of each ContactsFragment, matching the "contactsTabType" argument by identity, which is
        // exact for enum constants.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ContactsFragment)
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof ContactsChildFragment && c.getArguments().getSerializable("contactsTabType") == type) return c.getView();
        // Reached only when no child fragment carries the requested type, so a missing tab fails
        // at once instead of returning a null view.
        throw new AssertionError("no contacts tab " + type);
    }

    /** The list of a contacts tab, once loaded with the given number of members. */
    private static GeneralRecyclerAdapter<?, ?> list(View tab, int size) {
        GeneralRecyclerAdapter<?, ?> adapter = SearchTest.list(tab);
        // The count must match exactly. If Dan were wrongly listed in LikedMe, the count would
        // stay at 2 instead of 1 and Flow.waitFor would fail after its 10 s limit.
        Flow.waitFor(() -> adapter.getObjCount() == size);
        return adapter;
    }

    private static String name(GeneralRecyclerAdapter<?, ?> adapter, int i) {
        // Assumes every item is a ContactsInfo; any other item type fails with a
        // ClassCastException.
        return ((ContactsInfo) adapter.getItemObj(i)).getUserInfo().getNickName();
    }

    /** The card view of a contacts list item, laid out. */
    private static View card(View tab, int index) {
        // The screen size is fixed by hand (1080 by 1920) so the recycler binds its rows; without
        // a layout pass, findViewHolderForAdapterPosition returns null.
        androidx.recyclerview.widget.RecyclerView recycler = tab.findViewById(com.zentafen.library.R.id.general_refresh_x_recycler_view);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // Adapter position 0 is skipped: list item 0 is read at position 1, item 2 at position 3.
        return recycler.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    /** Members who liked me, visited me, and whom I liked, made by their own sessions' actions. */
    private static JsonObject[] people(AppServer server) {
        JsonObject anna = SearchTest.member(server, "Anna", 1, 30);
        JsonObject carl = SearchTest.member(server, "Carl", 2, 40);
        JsonObject bea = SearchTest.member(server, "Bea", 1, 28);
        JsonObject dan = SearchTest.member(server, "Dan", 2, 33);
        // Tests reach these members by index: 0 Anna, 1 Carl, 2 Bea, 3 Dan.
        return new JsonObject[]{anna, carl, bea, dan};
    }

    @Test
    public void vipSeesWhoLikedAndVisitedThemAndTheirLikes() throws Exception {
        AppServer server = Flow.server();
        JsonObject[] p = people(server);
        JsonObject me = SearchTest.me(server, true);
        Store store = server.store;
        store.of(store.likes, id(p[0])).add(id(me));
        store.of(store.visitors, id(me)).add(id(p[1]));
        store.of(store.likes, id(me)).add(id(p[2]));
        // Dan liked me, then I blocked him: he is not listed
        store.of(store.likes, id(p[3])).add(id(me));
        // With Dan in my block set, LikedMe must still hold exactly one member, which is what
        // list(likedMe, 1) waits for.
        store.of(store.blocks, id(me)).add(id(p[3]));
        FragmentActivity main = SearchTest.main(2);

        View likedMe = tab(main, ContactsTabType.LikedMe);
        assertEquals("Anna", name(list(likedMe, 1), 0));
        // With me(server, true), the upgrade button is hidden and the liker's name is readable.
        assertFalse(likedMe.findViewById(R.id.fragment_contacts_child_upgrade_bt).isShown());
        assertEquals("Carl", name(list(tab(main, ContactsTabType.Visitors), 1), 0));
        assertEquals("Bea", name(list(tab(main, ContactsTabType.MyLikes), 1), 0));

        // a tap on a card starts a chat with that member
        card(likedMe, 0).performClick();
        // The chat intent names its partner in the "targetId" query parameter of its data URI.
        Intent chat = Flow.nextStarted();
        assertEquals(id(p[0]), chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void nonVipSeesWhoLikedThemOnlyBehindAnUpgrade() throws Exception {
        AppServer server = Flow.server();
        JsonObject[] p = people(server);
        // With false, the same LikedMe row is gated: the upgrade button shows, and a tap opens
        // ThreeTryOutVipActivity instead of a chat.
        JsonObject me = SearchTest.me(server, false);
        Store store = server.store;
        store.of(store.likes, id(p[0])).add(id(me));
        store.of(store.likes, id(me)).add(id(p[2]));
        FragmentActivity main = SearchTest.main(2);

        View likedMe = tab(main, ContactsTabType.LikedMe);
        list(likedMe, 1);
        assertTrue(likedMe.findViewById(R.id.fragment_contacts_child_upgrade_bt).isShown());
        card(likedMe, 0).performClick();
        assertEquals(ThreeTryOutVipActivity.class.getName(), Flow.nextStarted().getComponent().getClassName());

        View myLikes = tab(main, ContactsTabType.MyLikes);
        list(myLikes, 1);
        // This checks the visibility flag rather than isShown, so it passes whether the button is
        // GONE or INVISIBLE.
        assertFalse(myLikes.findViewById(R.id.fragment_contacts_child_upgrade_bt).getVisibility() == View.VISIBLE);
        card(myLikes, 0).performClick();
        assertEquals(id(p[2]), Flow.nextStarted().getData().getQueryParameter("targetId"));
    }

    @Test
    public void recommendedUsersAfterRegisteringAreLikedInOneBatch() throws Exception {
        AppServer server = Flow.server();
        ArrayList<BaseUserInfo> recommended = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            JsonObject member = SearchTest.member(server, "Member" + i, 1, 20 + i);
            // Each member passes through Store.publicView before Gson maps it to BaseUserInfo, so
            // the list holds only that view of the member.
            recommended.add(new Gson().fromJson(Store.publicView(member), BaseUserInfo.class));
        }
        JsonObject me = SearchTest.me(server, false);
        // as registration leaves it for the main screen
        EventBusManager.Instance().postSticky(new StickyRecommendEvent(recommended));
        FragmentActivity main = SearchTest.main(0);
        Intent next;
        // past the card tab's location permission request
        while ((next = Flow.nextStarted()).getComponent() == null) ;
        // The activity is built from the captured intent, so it receives the same extras the main
        // screen put in it.
        Activity screen = org.robolectric.Robolectric.buildActivity(RecommendUsersActivity.class, next).setup().get();
        assertEquals(RecommendUsersActivity.class.getName(), next.getComponent().getClassName());

        // nobody chosen: a hint, no request
        screen.findViewById(com.zentafen.main.R.id.activity_recommend_users_like_bt).performClick();
        // The hint appears and the screen stays open; no like has been stored yet, as the count of
        // 2 later confirms.
        assertEquals(main.getString(com.zentafen.main.R.string.lab_at_least_choose), ShadowToast.getTextOfLatestToast());

        ((CheckBox) screen.findViewById(com.zentafen.main.R.id.activity_recommend_users_check_cb1)).setChecked(true);
        ((CheckBox) screen.findViewById(com.zentafen.main.R.id.activity_recommend_users_check_cb3)).setChecked(true);
        // cb1 and cb3 match recommended items 0 and 2, which the like set is checked against
        // below.
        SearchTest.idle();
        screen.findViewById(com.zentafen.main.R.id.activity_recommend_users_like_bt).performClick();
        Flow.waitFor(screen::isFinishing);
        Set<String> likes = server.store.of(server.store.likes, id(me));
        // Exactly two likes, so the unchecked members were not sent with the batch.
        assertEquals(2, likes.size());
        assertTrue(likes.contains(recommended.get(0).getUserId()));
        assertTrue(likes.contains(recommended.get(2).getUserId()));

        // the main screen shows Contacts, My likes
        assertEquals(2, ((ViewPager) main.findViewById(com.zentafen.main.R.id.activity_main_pager_view)).getCurrentItem());
        // MyLikes must list both new likes before the order of its first row is checked.
        GeneralRecyclerAdapter<?, ?> myLikes = list(tab(main, ContactsTabType.MyLikes), 2);
        assertEquals("Member2", name(myLikes, 0));
    }
}
