/*
 * Matches list adapter whose only change from the base adapter is passing the gender dictionary id
 * as a one-element array.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;

import com.ixvarex.meetup.data.PMDataID;

public class MatchesAdapter extends com.zentafen.message.adapter.MatchesAdapter {

    public MatchesAdapter(Context context) {
        super(context);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
