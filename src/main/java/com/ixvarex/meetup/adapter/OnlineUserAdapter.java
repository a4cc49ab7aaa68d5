/*
 * Points the base online-user adapter at this app's gender dictionary id, returned as a
 * one-element array from the overridden hook.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;

import com.ixvarex.meetup.data.PMDataID;

public class OnlineUserAdapter extends com.zentafen.main.adapter.OnlineUserAdapter {

    public OnlineUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
