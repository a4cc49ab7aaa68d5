/*
 * Avatar upload screen that supplies the gender dictionary id and builds the info object to
 * submit. It writes the new avatar path and face flag onto the current user from AppUserManager.
 */
package com.ixvarex.meetup.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.manager.AppUserManager;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;

@Route(path = "/app/UploadAvatarActivity")
public class UploadAvatarActivity extends com.zentafen.main.activity.UploadAvatarActivity {

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected BasicInfo getBasicInfo(String avatarPath, int faceflag) {
        // The current user must be an AppUserInfo for this cast. The object returned is the one
        // the manager gave, with only the avatar and face flag changed.
        AppUserInfo userInfo = (AppUserInfo) AppUserManager.Instance().getBaseUserInfo();
        userInfo.setAvatar(avatarPath);
        userInfo.setFaceFlag(faceflag);
        return userInfo;
    }

}
