package com.ixvarex.meetup.activity;

import com.ixvarex.meetup.data.PMDataID;

/**
 * Name, birthday and gender editor, opened from the Me tab.
 */
public class EditBasicActivity extends com.zentafen.main.activity.EditBasicActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
