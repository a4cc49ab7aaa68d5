/*
 * Redraws the chat partner's avatar after the base setup, loading the 150 crop URL cut to a circle
 * with a gender-based placeholder.
 */
package com.ixvarex.meetup.activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.utils.Tools;
import com.ixvarex.meetup.data.PMDataID;

public class FlashChatActivity extends com.zentafen.main.activity.FlashChatActivity {
    @Override
    protected void initViews() {
        super.initViews();
        // The placeholder is picked from the partner's gender, checked against the gender
        // dictionary id.
        int userGenderAvatarSvgCircleImg = Tools.getUserGenderAvatarSvgCircleImg(objectUserInfo.getGender(), new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()});
        RequestOptions requestOptions = new RequestOptions().
                placeholder(userGenderAvatarSvgCircleImg).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(objectUserInfo.getCropUrl(150)).
                apply(requestOptions).into(avatarIv);
    }

    @Override
    protected Class getObjectUserClass() {
        return ObjectUserInfo.class;
    }
}
