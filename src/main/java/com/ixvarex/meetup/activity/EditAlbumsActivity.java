/*
 * Gives this app's default picture and gender dictionary id to the inherited photo editor, which
 * does all the work.
 */
package com.ixvarex.meetup.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;

/**
 * Photo editor, opened from the Me tab.
 */
@Route(path = "/app/EditAlbumsActivity")
public class EditAlbumsActivity extends com.zentafen.main.activity.EditAlbumsActivity {

    @Override
    protected int placeHolderImgResId() {
        return R.mipmap.app_default_pic;
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }
}
