/*
 * Supplies the gender dictionary id, as a one-element array, to the shared gender registration
 * step.
 */
package com.ixvarex.meetup.fragment;

import com.ixvarex.meetup.data.PMDataID;

public class RegisterGenderFragment extends com.zentafen.sign.fragment.RegisterGenderFragment {
    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
