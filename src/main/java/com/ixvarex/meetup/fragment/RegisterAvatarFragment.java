/*
 * Supplies the gender dictionary id, as a one-element array, to the shared avatar registration
 * step.
 */
package com.ixvarex.meetup.fragment;

import com.ixvarex.meetup.data.PMDataID;

public class RegisterAvatarFragment extends com.zentafen.sign.fragment.RegisterAvatarFragment {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
