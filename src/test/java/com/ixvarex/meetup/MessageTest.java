package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.LauncherActivity;
import com.ixvarex.meetup.activity.MainActivity;
import com.ixvarex.meetup.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * Jobs 12–16: the Messages tab, the video-call list, the private chat with its paid gate, say hi
 * and flash chat, from the launcher with a stored session, against the server and chat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** Launcher → main screen → Messages tab; returns the tab's fragment once it is shown. */
    static MessageFragment messagesTab() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Activity main = Flow.open();
        assertEquals(MainActivity.class, main.getClass());
        TabLayout tabs = main.findViewById(com.zentafen.main.R.id.activity_main_tab_view);
        tabs.getTabAt(3).select();
        MessageFragment[] tab = new MessageFragment[1];
        Flow.waitFor(() -> {
            for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments())
                if (f instanceof MessageFragment && f.getView() != null) tab[0] = (MessageFragment) f;
            return tab[0] != null;
        });
        return tab[0];
    }

    static void like(AppServer server, JsonObject from, JsonObject to) {
        synchronized (server.store) {
            server.store.of(server.store.likes, from.get("userId").getAsString()).add(to.get("userId").getAsString());
        }
    }

    @Test
    public void messagesTabShowsMatchesAndLikes() throws Exception {
        AppServer server = Flow.server();
        JsonObject bea = Flow.signIn(server, "Bea", 1);
        JsonObject cat = Flow.signIn(server, "Cat", 1);
        JsonObject al = Flow.signIn(server, "Al", 2);
        like(server, al, bea);
        like(server, bea, al);
        like(server, cat, al);
        View root = messagesTab().getView();
        TextView likes = root.findViewById(com.zentafen.message.R.id.fragment_message_like_count_tv);
        Flow.waitFor(() -> "2".equals(likes.getText().toString()));
        RecyclerView matches = root.findViewById(com.zentafen.message.R.id.fragment_message_new_matches_rv);
        Flow.waitFor(() -> matches.getAdapter().getItemCount() == 10
                && !((com.zentafen.message.entity.MatchInfo) ((com.zentafen.library.adapter.GeneralRecyclerAdapter<?, ?>) matches.getAdapter()).getItemObj(0)).isPlaceFlag());
    }
}
