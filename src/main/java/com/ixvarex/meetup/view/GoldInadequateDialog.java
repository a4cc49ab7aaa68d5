/*
 * Registers the library's gold-inadequate dialog under "/app/GoldInadequateDialog" and gives it a
 * one-element array with this app's gender dictionary id.
 */
package com.ixvarex.meetup.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvarex.meetup.data.PMDataID;

@Route(path = "/app/GoldInadequateDialog")
public class GoldInadequateDialog extends com.zentafen.interact.view.GoldInadequateDialog {
    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
