/*
 * Supplies the mutual-match screen with the gender dictionary id as its only gender parameter.
 */
package com.ixvarex.meetup.activity;

import com.zentafen.main.activity.MutualMatchActivity;
import com.ixvarex.meetup.data.PMDataID;

public class LikeEachOtherActivity extends MutualMatchActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
