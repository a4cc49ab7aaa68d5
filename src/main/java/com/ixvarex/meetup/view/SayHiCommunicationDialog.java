/*
 * Gives the library's say-hi dialog a one-element array holding this app's gender dictionary id.
 */
package com.ixvarex.meetup.view;

import com.ixvarex.meetup.data.PMDataID;

public class SayHiCommunicationDialog extends com.zentafen.interact.view.SayHiCommunicationDialog {
    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
