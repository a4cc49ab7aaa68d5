/*
 * Room participant adapter that passes the room id and room number to the base adapter unchanged
 * and supplies the gender dictionary id as a one-element array.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;

import com.ixvarex.meetup.data.PMDataID;

public class RoomUserAdapter extends com.zentafen.room.adapter.RoomUserAdapter {

    public RoomUserAdapter(Context context, String callRoomId, int callRoom) {
        super(context, callRoomId, callRoom);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
