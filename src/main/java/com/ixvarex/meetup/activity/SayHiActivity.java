/*
 * Say-hi screen that sets the gender dictionary id, shows a VIP badge and the target's age, and
 * opens chat with a cached messaging user. The base class's appUserInfo must be an AppUserInfo,
 * because both overrides cast it.
 */
package com.ixvarex.meetup.activity;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;
import com.ixvarex.meetup.utils.Tools;

@Route(path = "/app/SayHiActivity")
public class SayHiActivity extends com.zentafen.main.activity.SayHiActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected void initViews() {
        super.initViews();
        AppUserInfo userInfo = (AppUserInfo) appUserInfo;
        // A resource id of 0 clears the image, so non-VIP users show no badge.
        typeIv.setImageResource(userInfo.isVipFlag() ? R.mipmap.icon_vip_medium : 0);
        int age = Tools.getAgeByBirth(userInfo.getBirthday());
        // An age of 0 hides the label, but the "0" text is still set on the hidden view.
        if (age == 0) {
            ageTv.setVisibility(View.GONE);
        }
        ageTv.setText(String.valueOf(age));
    }

    @Override
    protected void startChatActivity() {
        UIHelper.startChatActivity(Tools.getCacheRongUser((AppUserInfo) appUserInfo));
    }

}
