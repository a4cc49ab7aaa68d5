/*
 * Grid-style contacts adapter with the same gender id and upgrade-event mapping as
 * ContactsAdapter. It also turns each ObjectUserInfo into this app's AppUserInfo for the base grid
 * to use.
 */
package com.ixvarex.meetup.adapter;

import android.content.Context;

import com.zentafen.contacts.entity.ContactsTabType;
import com.zentafen.contacts.template.adapter.ContactsGridAdapter;
import com.zentafen.library.entity.BasicInfo;
import com.zentafen.library.entity.ObjectUserInfo;
import com.zentafen.library.entity.PlayEventNameIndex;
import com.ixvarex.meetup.data.PMDataID;
import com.ixvarex.meetup.entity.AppUserInfo;

public class ContactsTwinAdapter extends ContactsGridAdapter {

    public ContactsTwinAdapter(Context context, ContactsTabType contactsTabType) {
        super(context, contactsTabType);
    }

    @Override
    protected int[] getGenderParams() {
        return new int[]{PMDataID.SDItemDictionaryTypeGENDER.getId()};
    }

    @Override
    protected BasicInfo getBasicInfo(ObjectUserInfo userInfo) {
        // A new AppUserInfo is built on every call. Only id, gender, avatar, VIP flag, nickname
        // and birthday are copied, so every other field keeps its default.
        AppUserInfo appUserInfo = new AppUserInfo();
        appUserInfo.setUserId(userInfo.getUserId());
        appUserInfo.setGender(userInfo.getGender());
        appUserInfo.setAvatar(userInfo.getAvatar());
        appUserInfo.setVipFlag(userInfo.isVipFlag());
        appUserInfo.setNickName(userInfo.getNickName());
        appUserInfo.setBirthday(userInfo.getBirthday());
        return appUserInfo;
    }

    @Override
    protected PlayEventNameIndex getPlayEventNameIndex(ContactsTabType tabType) {
        // LikedMe maps to index 4 and every other tab to 5, the same as ContactsAdapter.
        if (tabType == ContactsTabType.LikedMe) {
            return new PlayEventNameIndex(4, "Contacts_likedMe_upgrade_success");
        } else {
            return new PlayEventNameIndex(5, "Contacts_visitors_upgrade_success");
        }
    }

}
