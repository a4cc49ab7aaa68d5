/*
 * Gives the shared recommended-users screen the gender dictionary ID as its only gender parameter
 * and registers it under this app's route.
 */
package com.ixvarex.meetup.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixvarex.meetup.data.PMDataID;

/**
 * 推荐用户页面activity
 */
@Route(path = "/app/RecommendUsersActivity")
public class RecommendUsersActivity extends com.zentafen.main.activity.RecommendUsersActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

}
