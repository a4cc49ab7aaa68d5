/*
 * Registers the messaging module's video call screen for this app and supplies the app's gender
 * dictionary id as its gender parameter.
 */
package com.ixvarex.meetup.fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvarex.meetup.data.PMDataID;

/**
 * 视讯界面
 */
@Route(path = "/app/VideoCallFragment")
public class VideoCallFragment extends com.zentafen.message.fragment.VideoCallFragment {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
