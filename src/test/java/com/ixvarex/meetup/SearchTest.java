/*
 * Searches members and browses online users under Robolectric, against an AppServer filled with
 * members of chosen gender, age, living-with and VIP flag. me() signs in the device member and
 * writes its JSON to shared preferences as userInfo; main() then launches LauncherActivity and
 * selects a main tab, which every test sets to 1. Helpers find the SearchFragment and each
 * SearchChildFragment by its SearchTabType, work the filter drawer's multiple-choice and
 * number-picker dialogs, and open SearchActivity with the confirmed filters. Results are read from
 * the GeneralRefreshView adapter, and card() lays out the recycler so a single result can be
 * tapped.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.OnlineUserActivity;
import com.ixvarex.meetup.activity.SearchActivity;
import com.ixvarex.meetup.fragment.SearchChildFragment;
import com.ixvarex.meetup.fragment.SearchFragment;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.pay.activity.ThreeTryOutVipActivity;
import com.zentafen.search.R;
import com.zentafen.search.entity.SearchTabType;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import server.AppServer;

/**
 * Searching members with filters and browsing online users, as a signed-in member
 * among registered members of both genders and several ages.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private AppServer server;

    /** A registered member born the given number of years ago (on 1 January). */
    static JsonObject member(AppServer server, String name, int gender, int age) {
        JsonObject user = Flow.signIn(server, name, gender);
        // Birthday is dd-MM-yyyy; in year Y, age 30 gives "01-01-" + (Y - 30).
        user.addProperty("birthday", "01-01-" + (LocalDate.now().getYear() - age));
        return user;
    }

    /** The member's living-with, among the details (where the app keeps it). */
    static JsonObject livingWith(JsonObject member, String ids) {
        JsonObject extra = new JsonObject();
        // ids is a comma-separated list such as "1,3"; vipFiltersByMemberLevelAndLivingWith
        // matches members by one id in it.
        extra.addProperty("livingWith", ids);
        member.add("extraDetailInfo", extra);
        return member;
    }

    /** The device's member; VIP as the server says. */
    static JsonObject me(AppServer server, boolean vip) {
        JsonObject me = Flow.signIn(server, "Me", 2);
        // The flag is set on the server record and, through me.toString(), also in the userInfo
        // preference.
        me.addProperty("vipFlag", vip);
        Tools.updateDataSp("userInfo", me.toString());
        return me;
    }

    /** From the launcher to the main screen with the given main tab selected. */
    static FragmentActivity main(int tab) throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // setup runs the launcher through resume; the main screen it starts is whatever Flow.open
        // returns.
        FragmentActivity main = (FragmentActivity) Flow.open();
        ((TabLayout) main.findViewById(com.zentafen.main.R.id.activity_main_tab_view)).getTabAt(tab).select();
        return main;
    }

    static void idle() {
        // Runs main-looper tasks due within one second of virtual time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static GeneralRecyclerAdapter<?, ?> list(View root) {
        return ((GeneralRefreshView) root.findViewById(R.id.general_refresh_content_view)).getBaseAdapter();
    }

    /** The view of a search card (index in the results): the recycler is scrolled to it first. */
    static View card(View root, int index) {
        RecyclerView recycler = root.findViewById(com.zentafen.library.R.id.general_refresh_x_recycler_view);
        // Two cards share a row and row 0 holds no card: index 12 gives row 7, left half; index 11
        // gives row 6, right half.
        int row = index / 2 + 1;
        // Scrolling before measure and layout makes the target row bound, so its view holder is
        // not null.
        recycler.scrollToPosition(row);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View item = recycler.findViewHolderForAdapterPosition(row).itemView;
        View half = item.findViewById(index % 2 == 0 ? com.ixvarex.meetup.R.id.search_twin_item_left_view
                : com.ixvarex.meetup.R.id.search_twin_item_right_view);
        // The click target is the content view inside the chosen half.
        return half.findViewById(com.ixvarex.meetup.R.id.search_item_content_view);
    }

    static String name(GeneralRecyclerAdapter<?, ?> adapter, int i) {
        // The cast holds only while the adapter's items are BaseUserInfo.
        return ((com.zentafen.library.entity.BaseUserInfo) adapter.getItemObj(i)).getNickName();
    }

    private static SearchFragment searchFragment(FragmentActivity main) {
        // Returns the first SearchFragment attached to the main screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment) return (SearchFragment) f;
        throw new AssertionError("no search tab");
    }

    private static View tab(SearchFragment search, SearchTabType type) {
        for (Fragment f : search.getChildFragmentManager().getFragments())
            if (f instanceof SearchChildFragment && f.getArguments().getSerializable("searchTabType") == type) return f.getView();
        throw new AssertionError("no tab " + type);
    }

    private static AlertDialog dialog() {
        idle();
        // Idling first makes the dialog opened by the last click the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Ticks or unticks one row of the open multiple-choice dialog, as a tap does. */
    static void check(AlertDialog dialog, int row, boolean on) {
        android.widget.ListView rows = dialog.getListView();
        // performItemClick toggles a multiple-choice row, so it runs only when the state differs;
        // calling it with the current state does nothing.
        if (rows.isItemChecked(row) != on) rows.performItemClick(null, row, row);
    }

    /** Picks the range of the open age/height picker by its shown values and confirms. */
    private static void pickRange(String from, String to) {
        AlertDialog dialog = dialog();
        // The first NumberPicker in the dialog is found; its parent holds the minimum picker at
        // child 0 and the maximum at child 1.
        ViewGroup pickers = (ViewGroup) ((NumberPicker) find(dialog.getWindow().getDecorView(), NumberPicker.class)).getParent();
        NumberPicker min = (NumberPicker) pickers.getChildAt(0), max = (NumberPicker) pickers.getChildAt(1);
        // The index of the shown text is used as the picker value, which matches only when the
        // picker's minimum value is 0.
        min.setValue(java.util.Arrays.asList(min.getDisplayedValues()).indexOf(from));
        max.setValue(java.util.Arrays.asList(max.getDisplayedValues()).indexOf(to));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View find(View v, Class<?> c) {
        // Depth-first, parent before children; returns the first match or null.
        if (c.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        return null;
    }

    /** Opens the filter drawer of the search tab. */
    private static void openFilter(SearchFragment search) {
        search.getView().findViewById(R.id.header_layout_right_operate_view).performClick();
        // Two seconds of virtual time let the drawer finish opening before its views are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Confirms the filters and shows the search results screen. */
    private static SearchActivity submit(SearchFragment search) throws Exception {
        search.getView().findViewById(R.id.search_filter_item_confirm_bt).performClick();
        SearchActivity results = (SearchActivity) Flow.open();
        View root = results.getWindow().getDecorView();
        View empty = root.findViewById(com.zentafen.library.R.id.general_refresh_empty_content_view);
        // Returns once results arrive or the empty view shows, so both filled and empty searches
        // finish.
        Flow.waitFor(() -> list(root).getObjCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return results;
    }

    @Test
    public void searchTabShowsMembersFiltersThemAndOpensAProfile() throws Exception {
        server = Flow.server();
        member(server, "Anna", 1, 30);
        member(server, "Bea", 1, 55);
        member(server, "Carl", 2, 30);
        member(server, "Dora", 1, 25);
        me(server, false);
        SearchFragment search = searchFragment(main(1));
        View popular = tab(search, SearchTabType.Popular);
        // Anna, Bea, Carl and Dora make 4; Me is not listed.
        Flow.waitFor(() -> list(popular).getObjCount() == 4);
        // a new member; tapping the open Popular tab again refreshes it
        member(server, "Ed", 2, 30);
        ((TabLayout) search.getView().findViewById(R.id.fragment_search_tab_view)).getTabAt(0).select();
        Flow.waitFor(() -> list(popular).getObjCount() == 5);

        // show me: women only; age range 20 to 40
        openFilter(search);
        search.getView().findViewById(R.id.search_filter_item_show_me_view).performClick();
        AlertDialog showMe = dialog();
        // Unticking rows 1 and 2 leaves row 0 as the only choice.
        check(showMe, 1, false);
        check(showMe, 2, false);
        showMe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        search.getView().findViewById(R.id.search_filter_item_age_range_view).performClick();
        // From 20 to 40 keeps Anna (30) and Dora (25) and drops Bea (55); Carl and Ed are excluded
        // by gender, giving 2 results.
        pickRange("20", "40");
        SearchActivity results = submit(search);
        View root = results.getWindow().getDecorView();
        GeneralRecyclerAdapter<?, ?> found = list(root);
        assertEquals(2, found.getObjCount());
        assertEquals("Anna", name(found, 0));
        assertEquals("Dora", name(found, 1));
        // Confirmed filters are kept in preferences under searchFilterKey, here with gender "1".
        assertTrue(Tools.getDataParam("searchFilterKey", "").contains("\"gender\":\"1\""));

        // Index 1 is Dora, the right half of row 1.
        card(root, 1).performClick();
        Intent profile = Flow.nextStarted();
        assertEquals("/UserDetail/params", profile.getData().getPath());
        // The profile route carries the member's userId as a query parameter.
        assertEquals(server.store.userByField("nickName", "Dora").get("userId").getAsString(), profile.getData().getQueryParameter("userId"));
    }

    @Test
    public void filterMatchingNobodyGivesAnEmptyPageAndIsKeptForNextTime() throws Exception {
        server = Flow.server();
        member(server, "Anna", 1, 30);
        member(server, "Carl", 2, 45);
        me(server, false);
        SearchFragment search = searchFragment(main(1));
        openFilter(search);
        search.getView().findViewById(R.id.search_filter_item_age_range_view).performClick();
        // Nobody is between 70 and 80, since Anna is 30 and Carl 45.
        pickRange("70", "80");
        SearchActivity results = submit(search);
        View root = results.getWindow().getDecorView();
        assertEquals(0, list(root).getObjCount());
        assertTrue(root.findViewById(com.zentafen.library.R.id.general_refresh_empty_content_view).isShown());

        // the drawer reopens with the kept filter
        results.finish();
        openFilter(search);
        openFilter(search);
        assertEquals("70 - 80", ((android.widget.TextView) search.getView().findViewById(R.id.search_filter_item_age_range_tv)).getText().toString());
    }

    @Test
    public void nonVipSeesTwelveClearResultsAndNoAdvancedFilters() throws Exception {
        server = Flow.server();
        // 24 members with gender alternating 1, 2 and ages 20 to 43.
        for (int i = 0; i < 24; i++) member(server, "Member" + i, i % 2 + 1, 20 + i);
        server.store.userByField("nickName", "Member3").addProperty("vipFlag", true);
        me(server, false);
        SearchFragment search = searchFragment(main(1));
        View popular = tab(search, SearchTabType.Popular);
        GeneralRecyclerAdapter<?, ?> adapter = list(popular);
        // The first page holds 20 of the 24.
        Flow.waitFor(() -> adapter.getObjCount() == 20);

        // paging: see more loads the second page
        popular.findViewById(R.id.fragment_search_child_see_more_layout).performClick();
        // See more loads the remaining 4.
        Flow.waitFor(() -> adapter.getObjCount() == 24);

        // the 13th card is blurred: no profile
        card(popular, 12).performClick();
        idle();
        // Index 12 starts nothing while index 11, the 12th card, opens a profile, so a non-VIP
        // member sees the first 12 cards clear.
        assertNull(shadowOf(search.getActivity()).getNextStartedActivity());
        card(popular, 11).performClick();
        assertEquals("/UserDetail/params", Flow.nextStarted().getData().getPath());

        // the VIP tab lists only VIP members, all blurred
        View vipTab = tab(search, SearchTabType.Vip);
        // Member3 is the only VIP member.
        Flow.waitFor(() -> list(vipTab).getObjCount() == 1);
        idle();
        card(vipTab, 0).performClick();
        idle();
        assertNull(shadowOf(search.getActivity()).getNextStartedActivity());

        // advanced filters and distance open the upgrade offer
        openFilter(search);
        search.getView().findViewById(R.id.search_filter_item_living_with_view).performClick();
        // For a non-VIP member, living-with starts ThreeTryOutVipActivity instead of its dialog.
        assertEquals(ThreeTryOutVipActivity.class.getName(), Flow.nextStarted().getComponent().getClassName());
        ((android.widget.RadioButton) search.getView().findViewById(R.id.search_filter_item_distance_rb1)).setChecked(true);
        // The distance choice is cleared back to -1 and the upgrade offer starts again.
        assertEquals(-1, ((android.widget.RadioGroup) search.getView().findViewById(R.id.search_filter_item_distance_view)).getCheckedRadioButtonId());
        assertEquals(ThreeTryOutVipActivity.class.getName(), Flow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void vipFiltersByMemberLevelAndLivingWith() throws Exception {
        server = Flow.server();
        // Anna has ids 1 and 3, Bea 2, and Cleo 3 and VIP.
        livingWith(member(server, "Anna", 1, 30), "1,3");
        livingWith(member(server, "Bea", 1, 35), "2");
        JsonObject cleo = livingWith(member(server, "Cleo", 1, 28), "3");
        cleo.addProperty("vipFlag", true);
        me(server, true);
        SearchFragment search = searchFragment(main(1));
        openFilter(search);
        search.getView().findViewById(R.id.search_filter_item_living_with_view).performClick();
        AlertDialog livingWith = dialog();
        // Ticking row 2 returns Anna and Cleo, the two whose ids include 3, while Bea has only 2.
        check(livingWith, 2, true);
        livingWith.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SearchActivity results = submit(search);
        GeneralRecyclerAdapter<?, ?> found = list(results.getWindow().getDecorView());
        assertEquals(2, found.getObjCount());

        results.finish();
        openFilter(search);
        openFilter(search);
        search.getView().findViewById(R.id.search_filter_item_member_level_view).performClick();
        AlertDialog level = dialog();
        // Unticking level row 1 leaves only VIP members, so Cleo alone is found.
        check(level, 1, false);
        level.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        found = list(submit(search).getWindow().getDecorView());
        assertEquals(1, found.getObjCount());
        assertEquals("Cleo", name(found, 0));
    }

    @Test
    public void onlineUsersListsMembersWithASession() throws Exception {
        server = Flow.server();
        member(server, "Anna", 1, 30);
        JsonObject gone = member(server, "Bea", 1, 35);
        // Removes the first session mapped to Bea's userId, so Bea has no session and only Anna
        // counts as online.
        server.store.sessions.values().remove(gone.get("userId").getAsString());
        me(server, false);
        // the search tab's Online list
        View onlineTab = tab(searchFragment(main(1)), SearchTabType.Online);
        Flow.waitFor(() -> list(onlineTab).getObjCount() > 0);
        assertEquals(1, list(onlineTab).getObjCount());

        // the online users screen, from its route
        ARouter.getInstance().build("/app/OnlineUserActivity").navigation();
        Intent next;
        while ((next = Flow.nextStarted()).getComponent() == null) ;
        // The online users screen is built from that intent directly.
        Activity online = Robolectric.buildActivity(OnlineUserActivity.class, next).setup().get();
        View root = online.getWindow().getDecorView();
        Flow.waitFor(() -> list(root).getObjCount() > 0);
        assertEquals(1, list(root).getObjCount());
        assertEquals("Anna", name(list(root), 0));
        RecyclerView recycler = root.findViewById(com.zentafen.library.R.id.general_refresh_x_recycler_view);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // Holder position 1 is item 0, Anna, whose nickName the started intent carries.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Anna", Flow.nextStarted().getData().getQueryParameter("nickName"));
    }
}
