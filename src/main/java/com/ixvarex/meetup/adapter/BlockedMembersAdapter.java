/*
 * Blocked-members list adapter whose only change from the base adapter is passing a one-element
 * array with the gender dictionary id.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;

import com.ixvarex.meetup.data.PMDataID;

public class BlockedMembersAdapter extends com.zentafen.main.adapter.BlockedMembersAdapter {

    public BlockedMembersAdapter(Context context) {
        super(context);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
