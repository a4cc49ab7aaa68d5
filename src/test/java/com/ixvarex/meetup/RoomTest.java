/*
 * Opens a video room screen through its ARouter route and checks the member list and the join
 * rules. setUp starts an AppServer and signs in Bob, Cid and Ann in that order, Bob and Cid with
 * gender 1 and Ann with gender 2, and keeps Ann's record for requests. openRoom asks the server as
 * Ann for the first page of video rooms and passes the chosen RoomInfo to /app/RoomActivity.
 * tearDown pauses, stops and destroys every controller collected in CallTest.opened, clears that
 * list and stops the server.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixvarex.meetup.activity.LocalCallActivity;
import com.ixvarex.meetup.activity.RoomActivity;
import com.zentafen.library.adapter.GeneralRecyclerAdapter;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.room.R;
import com.zentafen.room.entity.RoomInfo;
import com.zentafen.room.entity.RoomUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.AppServer;

/**
 * A video room, opened on its route (nothing in the app opens the room list), lists the
 * other members; entering needs VIP or the room's price in coins.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    AppServer server;
    /**
     * Ann's record from signIn, used as the sender for every post and coin change.
     */
    JsonObject ann;

    @Before
    public void setUp() throws Exception {
        server = Flow.server();
        Flow.signIn(server, "Bob", 1);
        Flow.signIn(server, "Cid", 1);
        ann = Flow.signIn(server, "Ann", 2);
    }

    @After
    public void tearDown() {
        // Each controller is torn down from pause down to destroy, so no activity from this test
        // is still running when the next one starts.
        for (org.robolectric.android.controller.ActivityController<?> c : CallTest.opened) c.pause().stop().destroy();
        CallTest.opened.clear();
        server.stop();
    }

    /** Opens the room on its route with a room from the server's list. */
    RoomActivity openRoom(int index) throws Exception {
        CallTest.start();
        // Asks for page 1 with size 20; both tests index within that page.
        JsonObject reply = CallTest.post(server, ann, "find_video_rooms", "{\"page\":{\"page\":1,\"size\":20}}");
        // The reply's data member is itself a JSON string, so it is parsed a second time into
        // RoomInfo objects.
        List<RoomInfo> rooms = new Gson().fromJson(reply.get("data").getAsString(), new TypeToken<List<RoomInfo>>() {
        }.getType());
        Bundle bundle = new Bundle();
        bundle.putParcelable("roomInfo", rooms.get(index));
        ARouter.getInstance().build("/app/RoomActivity").with(bundle).navigation();
        // Navigation only records a start; CallTest.open builds and returns the activity that was
        // started.
        return (RoomActivity) CallTest.open();
    }

    @Test
    public void roomListsOtherMembers() throws Exception {
        // Ann is given 30 coins; with room 0 no roomJoinDialog appears.
        CallTest.coins(server, ann, 30);
        RoomActivity room = openRoom(0);
        GeneralRecyclerAdapter<?, ?> list = ((GeneralRefreshView) room.findViewById(R.id.general_refresh_content_view)).getBaseAdapter();
        Flow.waitFor(() -> list.getItemCount() > 0);
        // Bob and Cid are listed and Ann is not, with Bob first.
        assertEquals(2, list.getItemCount());
        assertEquals("Bob", ((RoomUserInfo) list.getItemObj(0)).getNickName());
        assertNull(room.getSupportFragmentManager().findFragmentByTag("roomJoinDialog"));
        // with camera and microphone, the call button on Bob starts the call
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView recycler = room.findViewById(com.zentafen.library.R.id.general_refresh_x_recycler_view);
        // Measuring and laying out at 1080 by 1920 makes the recycler bind rows; without it
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // Recycler position 1 holds adapter item 0, Bob, one past the item index as
        // SearchTest.card also assumes.
        CallTest.click(recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.room_user_item_call_tv));
        assertEquals(LocalCallActivity.class, CallTest.open().getClass());
    }

    @Test
    public void roomAboveMyCoinsAsksToPay() throws Exception {
        // With 99 coins, opening room 1 must still show roomJoinDialog; the wait is the only
        // check, and it fails if the dialog never appears.
        CallTest.coins(server, ann, 99);
        RoomActivity room = openRoom(1);
        Flow.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("roomJoinDialog") != null);
    }
}
